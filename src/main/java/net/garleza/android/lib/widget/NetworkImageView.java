/*
 * Extends Volley's NetworkImageView so that bitmaps passing through setImageBitmap can be blurred,
 * given rounded corners or cropped by ImageUtil before they are shown. The setImageUrlWith methods
 * set one flag and then load the URL through the image loader held by BaseApplication. The flags
 * stay set for later loads.
 */
package net.garleza.android.lib.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.ImageUtil;
import net.garleza.android.lib.util.Logger;

public class NetworkImageView extends com.android.volley.toolbox.NetworkImageView {

    private boolean blurred;
    private boolean cropped;
    private boolean rounded;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * At most one transform runs: blur first, then rounding, then cropping. If a transform throws
     * OutOfMemoryError, the error is logged and the unprocessed bitmap is shown instead.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm != null) {
            try {
                if (blurred) {
                    bm = ImageUtil.fastblur(bm, 10);
                } else if (rounded) {
                    bm = ImageUtil.getRoundedCornerBitmap(bm, 15);
                } else if (cropped) {
                    bm = ImageUtil.getCroppedBitmap(bm);
                }
            } catch (OutOfMemoryError e) {
                Logger.e(e);
            }

            // The background resource is cleared in both branches, so it is removed once any
            // result arrives, even a null one.
            setBackgroundResource(0);
            super.setImageBitmap(bm);
        } else {
            setBackgroundResource(0);
            super.setImageBitmap(null);
        }
    }

    /**
     * Single-argument shortcut that uses the application-wide image loader.
     */
    public void setImageUrl(String url) {
        super.setImageUrl(url, BaseApplication.getBaseApplicationContext().getImageLoader());
    }

    /**
     * 处理图片之后再显示
     * @param url
     * @param blured
     */
    public void setImageUrlWithBlur(String url, boolean blured) {
        blurred = blured;
        setImageUrl(url);
    }

    /**
     * 处理图片之后再显示
     * @param url
     * @param cropped
     */
    public void setImageUrlWithCrop(String url, boolean cropped) {
        this.cropped = cropped;
        setImageUrl(url);
    }

    public void setImageUrlWithRound(String url, boolean rounded) {
        this.rounded = rounded;
        setImageUrl(url);
    }

}
