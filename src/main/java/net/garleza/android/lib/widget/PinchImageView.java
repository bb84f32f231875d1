/*
 * Image view that lets the user pan with one finger, pinch to zoom and double-tap to toggle a 2x
 * zoom, all by editing the image matrix under the MATRIX scale type. onTouch rebuilds the matrix
 * from a snapshot taken when each gesture starts. matrixTurning then clamps it so that edges stay
 * flush, the scale stays at or under 10 and small content is centred, and it stores the result as
 * the last accepted matrix. setImagePit fits and centres the whole image. init resets the
 * matrices, fits the image and rebuilds the double-tap detector; it runs on the first layout and
 * after every new image.
 */
package net.garleza.android.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import net.garleza.android.lib.util.Logger;
import net.garleza.android.lib.util.ScreenUtil;

public class PinchImageView extends NetworkImageView implements View.OnTouchListener {

    /**
     * Matrix currently applied to the image; gestures edit this one before matrixTurning clamps it
     * and it is applied.
     */
    protected Matrix matrix = new Matrix();
    /**动作模式 NONE:无 DRAG:拖拽. ZOOM:缩放*/
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Set after a double tap so that moves in the rest of that touch neither drag nor zoom; the
     * next ACTION_DOWN sets mode back to NONE.
     */
    private static final int CANCELLED = 3;

    private static final int WIDTH = 0;
    private static final int HEIGHT = 1;

    /**
     * Snapshot taken at ACTION_DOWN or when a pinch starts; each move rebuilds matrix from it, so
     * offsets do not pile up.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Last matrix that passed matrixTurning; used to roll back when a zoom would exceed 10x.
     */
    private Matrix acceptedMatrix = new Matrix();
    private GestureDetector gd;//侦听双击操作

    /**
     * Only ACTION_DOWN resets this, so after a drag or pinch the ACTION_UP is not forwarded to the
     * view's own onTouchEvent.
     */
    int mode = NONE;
    /**
     * Finger position at ACTION_DOWN, or the midpoint of both fingers when a pinch starts; drag
     * offsets and the pinch pivot are measured from it.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    private float oldDist = 1f;
    /**
     * When true, matrixTurning passes true to ScreenUtil.setScreenLock while the image is scaled,
     * and false otherwise.
     */
    protected boolean swipe = false;
    /**
     * Cleared by each new image so that the next onLayout runs init again.
     */
    private boolean isInit = false;
    private boolean isDraggable = true;
    /**
     * Listener supplied through setOnTouchListener; it sees each event first and can consume it.
     */
    private OnTouchListener onTouchListener;

    public PinchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Calls the superclass setter directly, because this class's override only stores the
        // caller's listener; this keeps onTouch as the view's real listener.
        super.setOnTouchListener(this);
        // Under MATRIX the image matrix alone decides the image's position and size.
        setScaleType(ScaleType.MATRIX);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context) {
        this(context, null);
    }

    /**
     * 手势动作区域
     * @param matrix
     * @param imageView
     */
    final void matrixTurning(Matrix matrix, ImageView imageView) {

        // Clamps the given matrix in place in a fixed order: edges first, then the 10x cap, then
        // the minimum size, then centring. The result is also copied into acceptedMatrix, so the
        // rollback target is the last clamped state.
        float[] f = new float[9];
        matrix.getValues(f);

        float[] acceptedValues = new float[9];
        acceptedMatrix.getValues(acceptedValues);

        if (isScaled() && swipe)
            ScreenUtil.setScreenLock(true);
        else
            ScreenUtil.setScreenLock(false);

        // 图片宽度
        int imageWidth = imageView.getWidth();
        // 图片高度
        int imageHeight = imageView.getHeight();

        // 每个条件贴边处理
        Drawable d = imageView.getDrawable();
        if (d != null) {

            // 获取图片初始大小
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();

            // Displayed size of the content under the current scale, truncated to whole pixels.
            int contentWidth = (int) (drawableWidth * f[Matrix.MSCALE_X]);
            int contentHeight = (int) (drawableHeight * f[Matrix.MSCALE_Y]);

            // Example: view width 1080 and content width 2160 put the limit at 1080 - 2160 =
            // -1080, so a translation of -1500 becomes -1080 and the right edge sits on the view
            // edge.
            if (f[Matrix.MTRANS_X] < imageWidth - contentWidth) {// 右侧留空
                f[Matrix.MTRANS_X] = imageWidth - contentWidth;
            }
            if (f[Matrix.MTRANS_Y] < imageHeight - contentHeight) {// 底部留空
                f[Matrix.MTRANS_Y] = imageHeight - contentHeight;
            }

            // A positive translation would leave a gap on the left or top. For content narrower
            // than the view these checks pull it to 0, and the centring step below moves it again.
            if (f[Matrix.MTRANS_X] > 0) {// 左侧留空
                f[Matrix.MTRANS_X] = 0;
            }
            if (f[Matrix.MTRANS_Y] > 0) {// 顶部留空
                f[Matrix.MTRANS_Y] = 0;
            }
            // Past 10x, scale and translation are all restored from acceptedMatrix, so the pinch
            // stops at the last allowed state rather than at exactly 10.
            if (f[Matrix.MSCALE_X] > 10 || f[Matrix.MSCALE_Y] > 10) {// 最大放大倍数
                f[Matrix.MSCALE_X] = acceptedValues[Matrix.MSCALE_X];
                f[Matrix.MSCALE_Y] = acceptedValues[Matrix.MSCALE_Y];
                f[Matrix.MTRANS_X] = acceptedValues[Matrix.MTRANS_X];
                f[Matrix.MTRANS_Y] = acceptedValues[Matrix.MTRANS_Y];
            }

            // 图片小于屏幕大小，则居中显示
            if (drawableWidth <= imageWidth && drawableHeight <= imageHeight) {
                // An image that fits the view at its natural size is not shown below 1x.
                if (f[Matrix.MSCALE_X] < 1) {
                    f[Matrix.MSCALE_X] = 1;
                }
                if (f[Matrix.MSCALE_Y] < 1) {
                    f[Matrix.MSCALE_Y] = 1;
                }
            } else if (contentWidth < imageWidth && contentHeight < imageHeight) {
                boolean fitWidth;
                // 图片宽或高大于屏幕，
                if (drawableWidth < drawableHeight) fitWidth = true;
                else fitWidth = false;

                // 横向或竖向居中
                if (fitWidth == false) {// 横向
                    f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y] = (float) imageWidth / (float) drawableWidth;
                }
                if (fitWidth == true) {// 纵向
                    f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y] = (float) imageHeight / (float) drawableHeight;
                }

                // 计算图片宽高
                int newWidth = (int) (drawableWidth * f[Matrix.MSCALE_X]);
                int newHeight = (int) (drawableHeight * f[Matrix.MSCALE_Y]);

                // If the chosen side made the other side overflow, the image is refitted to that
                // side so all of it stays visible.
                if (newWidth > imageWidth) {
                    f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y] = (float) imageWidth / (float) drawableWidth;
                }

                if (newHeight > imageHeight) {
                    f[Matrix.MSCALE_X] = f[Matrix.MSCALE_Y] = (float) imageHeight / (float) drawableHeight;
                }
            }
            int newWidth = (int) (drawableWidth * f[Matrix.MSCALE_X]);
            int newHeight = (int) (drawableHeight * f[Matrix.MSCALE_Y]);
            // Centring: in the example above, a content height of 540 in a 1920 view gives
            // translate Y 960 - 270 = 690.
            if (newWidth < imageWidth) {
                f[Matrix.MTRANS_X] = imageWidth / 2f - newWidth / 2f;
            }
            if (newHeight < imageHeight) {
                f[Matrix.MTRANS_Y] = imageHeight / 2f - newHeight / 2f;
            }

            matrix.setValues(f);
            acceptedMatrix.set(matrix);
        }
    }

    /**
     * 获取两点间中心坐标
     * @param point
     * @param event
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Uses pointers 0 and 1 only; both call sites run with at least two pointers down.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 获取移动两点间距离
     * @param event
     * @return
     */
    @SuppressLint("FloatMath")
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Euclidean distance between pointers 0 and 1; FloatMath is used only below API level 5.
        return Build.VERSION.SDK_INT < 5 ? FloatMath.sqrt(x * x + y * y) : (float) Math.sqrt(x * x + y * y);
    }

    public void init() {
        // Fresh identity matrices drop any zoom left from the previous image before it is fitted
        // again.
        matrix = new Matrix();
        savedMatrix = new Matrix();
        acceptedMatrix = new Matrix();

        // 限制最大最小缩放比例
        try {
            matrixTurning(matrix, this);
            setImageMatrix(matrix);
            setImagePit();
        } catch (Exception e) {
            Logger.e(e);
            return;
        }

        gd = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            /**双击操作*/
            public boolean onDoubleTap(MotionEvent event) {

                boolean result = false;
                float[] values = new float[9];
                PinchImageView.this.matrix.getValues(values);

                // 图片宽度
                int imageWidth = getWidth();
                // 图片高度
                int imageHeight = getHeight();

                // 每个条件贴边处理
                Drawable d = getDrawable();
                if (d != null) {

                    // 获取图片初始大小
                    int drawableWidth = d.getIntrinsicWidth();
                    int drawableHeight = d.getIntrinsicHeight();

                    int contentWidth = (int) (drawableWidth * values[Matrix.MSCALE_X]);
                    int contentHeight = (int) (drawableHeight * values[Matrix.MSCALE_Y]);

                    // True in the fitted state, where the image fills exactly one side and falls
                    // short on the other. Only then does a tap zoom in; otherwise setImagePit
                    // returns the image to the fit. Example: a 500x250 drawable at scale 2 in a
                    // 1000x2000 view is 1000x500, so the tap zooms.
                    if (contentWidth == imageWidth && contentHeight < imageHeight || contentHeight == imageHeight && contentWidth < imageWidth) {
                        int centerX = getWidth() / 2;
                        int centerY = getHeight() / 2;
                        float zoomX = 2;
                        float zoomY = 2;

                        // Moves the tapped point to the view centre and then scales 2x about that
                        // centre, so the tapped spot ends up centred and enlarged.
                        PinchImageView.this.matrix.postTranslate(centerX - event.getX(), centerY - event.getY());

                        PinchImageView.this.matrix.postScale(zoomX, zoomY, centerX, centerY);

                        // 以初始化的比例为最小缩放比例
                        matrixTurning(PinchImageView.this.matrix, PinchImageView.this);
                        setImageMatrix(PinchImageView.this.matrix);
                    } else {
                        setImagePit();
                    }

                    // Marks the touch as handled so that later moves in this touch do not pan.
                    mode = CANCELLED;
                    result = true;
                }
                return result;
            }
        });
    }

    public boolean isDraggable() {
        return isDraggable;
    }

    /**
     * 是否处于缩放状态
     * @return
     */
    public boolean isScaled() {
        // Compares against the screen size from ScreenUtil, not the view size. The result is true
        // when content is larger than the screen in some direction and is also shown above its
        // intrinsic size.
        boolean result = false;
        Drawable d = getDrawable();
        if (d != null) {
            int imageWidth = d.getIntrinsicWidth();
            int imageHeight = d.getIntrinsicHeight();
            float[] values = new float[9];
            matrix.getValues(values);

            int contentWidth = (int) (imageWidth * values[Matrix.MSCALE_X]);
            int contentHeight = (int) (imageHeight * values[Matrix.MSCALE_Y]);
            int screenWidth = ScreenUtil.getScreenWidth();
            int screenHeight = ScreenUtil.getScreenHeight();

            if ((contentWidth > screenWidth || contentHeight > screenHeight)
                    && (imageWidth < contentWidth || imageHeight < contentHeight)) {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.d("onLayout");
        super.onLayout(changed, left, top, right, bottom);

        // init needs the view size, which layout provides; setting a new image clears isInit so
        // the fit is redone.
        if (!isInit) {
            init();
            isInit = true;
        }

        // 重设图片比例, 以初始化的比例为最小缩放比例
        matrixTurning(matrix, this);
        // Every layout re-clamps the current zoom to the view's possibly new size.
        setImageMatrix(matrix);
    }

    public boolean onTouch(View v, MotionEvent event) {

        // A supplied listener that returns true takes the event, and none of the handling below
        // runs.
        if (onTouchListener != null && onTouchListener.onTouch(v, event)) {
            return true;
        }

        ImageView imageView = (ImageView) v;

        // Outside a drag or pinch, the view's own onTouchEvent also receives the event; during one
        // it does not.
        if (mode != ZOOM && mode != DRAG) {
            imageView.onTouchEvent(event);
        }

        // Events the double-tap detector consumes skip the switch and the clamping below.
        if (gd.onTouchEvent(event)) {
            // 双击屏蔽单击全屏下ACTION_UP
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 10 px apart, which keeps the
                // divisor in the scale step away from zero.
                if ((oldDist = spacing(event)) > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(start, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With dragging disabled, mode stays NONE and a single finger does nothing.
                if (isDraggable && mode == NONE) {
                    mode = DRAG;
                }
                if (mode == DRAG) {
                    // The offset is applied to the snapshot, so the total movement from the down
                    // point is used, not the step since the last event.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    midPoint(mid, event);
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Example: fingers moving from 200 to 300 px apart give scale 1.5. The
                        // midpoint shift is divided by the scale before the scale about start, so
                        // on screen it comes out as exactly the midpoint's movement.
                        float scale = (newDist / oldDist);
                        matrix.postTranslate((mid.x - start.x) / scale, (mid.y - start.y) / scale);
                        matrix.postScale(scale, scale, start.x, start.y);
                    }
                }
                break;
            }

            // 限制最大最小缩放比例
            matrixTurning(matrix, imageView);

            imageView.setImageMatrix(matrix);
        }
        // Returns true, consuming every event that reaches this listener.
        return true;
    }

    public void setDraggable(boolean draggable) {
        isDraggable = draggable;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Logger.d("setImageBitmap");
        // A new image drops the old zoom now, and again on the next layout because isInit is
        // false.
        super.setImageBitmap(bm);
        isInit = false;
        init();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        Logger.d("setImageDrawable");
        super.setImageDrawable(drawable);
        isInit = false;
        init();
    }

    public void setImagePit() {

        // Fits the whole image into the view and centres it, discarding any translation; unlike
        // matrixTurning, it leaves acceptedMatrix unchanged.
        float[] p = new float[9];
        matrix.getValues(p);

        // 图片宽度
        int imageWidth = getWidth();
        // 图片高度
        int imageHeight = getHeight();

        // 每个条件贴边处理
        Drawable d = getDrawable();
        if (d != null) {

            // 获取图片初始大小
            int drawableWidth = d.getIntrinsicWidth();
            int drawableHeight = d.getIntrinsicHeight();

            int contentWidth = (int) (drawableWidth * p[Matrix.MSCALE_X]);
            int contentHeight = (int) (drawableHeight * p[Matrix.MSCALE_Y]);

            p[Matrix.MTRANS_X] = 0f;
            p[Matrix.MTRANS_Y] = 0f;

            // 大于屏幕，溢出留白部分处理
            if (contentWidth > imageWidth || contentHeight > imageHeight) {

                boolean fitWidth;
                // 图片宽或高大于屏幕，
                if (contentWidth < contentHeight) fitWidth = true;
                else fitWidth = false;

                // 横向或竖向居中
                if (fitWidth == false) {// 横向
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageWidth / (float) drawableWidth;
                }
                if (fitWidth == true) {// 纵向
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageHeight / (float) drawableHeight;
                }

                int newWidth = (int) (drawableWidth * p[Matrix.MSCALE_X]);
                int newHeight = (int) (drawableHeight * p[Matrix.MSCALE_Y]);

                if (newWidth > imageWidth) {
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageWidth / (float) drawableWidth;
                }

                if (newHeight > imageHeight) {
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageHeight / (float) drawableHeight;
                }
            }

            // 图片小于屏幕大小，则居中显示
            if (drawableWidth < imageWidth && drawableHeight < imageHeight) {

                boolean fitWidth;
                // 比较图片与控件的宽高比（整数除法）
                if ((float) (drawableWidth / drawableHeight) < imageWidth / imageHeight) fitWidth = true;
                else fitWidth = false;

                // 横向或竖向居中
                if (fitWidth == false) {// 横向
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageWidth / (float) drawableWidth;
                }
                if (fitWidth == true) {// 纵向
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageHeight / (float) drawableHeight;
                }

                // 计算图片宽高
                int newWidth = (int) (drawableWidth * p[Matrix.MSCALE_X]);
                int newHeight = (int) (drawableHeight * p[Matrix.MSCALE_Y]);

                if (newWidth > imageWidth) {
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageWidth / (float) drawableWidth;
                }

                if (newHeight > imageHeight) {
                    p[Matrix.MSCALE_X] = p[Matrix.MSCALE_Y] = (float) imageHeight / (float) drawableHeight;
                }
            }

            int newWidth = (int) (drawableWidth * p[Matrix.MSCALE_X]);
            int newHeight = (int) (drawableHeight * p[Matrix.MSCALE_Y]);
            if (newWidth < imageWidth) {
                p[Matrix.MTRANS_X] = imageWidth / 2f - newWidth / 2f;
            }

            if (newHeight < imageHeight) {
                p[Matrix.MTRANS_Y] = imageHeight / 2f - newHeight / 2f;
            }

            matrix.setValues(p);
            // Applied directly without matrixTurning, so the fitted state becomes the new starting
            // point for gestures.
            setImageMatrix(matrix);
        }
    }

    @Override
    public void setImageResource(int resId) {
        Logger.d("setImageResource");
        super.setImageResource(resId);
        isInit = false;
        init();
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Stores the listener instead of replacing this view's own touch handling; onTouch offers
        // it each event first.
        this.onTouchListener = onTouchListener;
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }
}
