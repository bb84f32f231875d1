/*
 * Runs an overlay window above other apps that alternates two monster-head images every 500 ms.
 * The window starts near the top-left corner and the user can drag it by touch. onStartCommand
 * builds the ViewFlipper once, adds it to the WindowManager, and attaches a touch listener that
 * moves the window by rewriting the shared LayoutParams. onDestroy removes the view again, and it
 * relies on the two fields set during the first start.
 */
package com.cyleto.starmon.android.app.head;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.util.ScreenUtil;

/*
    다른 앱 위에 떠서 드래그로 옮길 수 있는 몬스터 머리를 보여주는 서비스
*/
public class MonsterHeadService extends Service {

    /**
     * Both fields stay null until the first start. onDestroy checks both before removing the view,
     * so destroying a service that never started does nothing.
     */
    WindowManager windowManager;
    ViewFlipper viewFlipper;

    @Override
    public IBinder onBind(Intent intent) {
        // The service cannot be bound; it is only used through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (viewFlipper != null && windowManager != null) {
            windowManager.removeView(viewFlipper);
        }
    }

    /**
     * Adds a draggable two-frame head overlay that stays above other apps; a later start while it
     * is shown adds none.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This guard works because viewFlipper is never reset to null once set.
        if (viewFlipper != null) return super.onStartCommand(intent, flags, startId);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE puts the window above normal apps, and drawing it needs the overlay
        // permission. FLAG_NOT_FOCUSABLE leaves key input with the app underneath, and TRANSLUCENT
        // keeps transparent image pixels see-through.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        viewFlipper = new ViewFlipper(getApplicationContext());
        viewFlipper.setLayoutParams(params);
        ImageView head1 = new ImageView(this);
        ImageView head2 = new ImageView(this);
        // Each head is a 100 dp square, converted to pixels with ScreenUtil.dpToPx.
        head1.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100))));
        head2.setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(100), ScreenUtil.dpToPx(100))));
        head1.setImageResource(R.drawable.img_mon_001_10_1);
        head2.setImageResource(R.drawable.img_mon_001_10_2);
        // Flipping starts when the view is attached. At a 500 ms interval with two children, each
        // head shows for half a second and a full cycle takes one second.
        viewFlipper.setAutoStart(true);
        viewFlipper.setFlipInterval(500);
        viewFlipper.addView(head1);
        viewFlipper.addView(head2);

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, so the head starts
        // at the left edge, 100 px down.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;
        windowManager.addView(viewFlipper, params);

        viewFlipper.setOnTouchListener(new View.OnTouchListener() {

            // These hold a snapshot taken at ACTION_DOWN, which each move in the same gesture
            // measures from.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        // Raw screen coordinates are used because the view moves under the finger,
                        // which would shift view-relative coordinates.
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // If a touch goes down with the window at (0,100) and the finger at raw
                        // (50,150), then moving to raw (80,200) places the window at (30,150).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(viewFlipper, params);
                        return true;
                }
                // Other actions, such as cancel, are not consumed.
                return false;
            }
        });

        return super.onStartCommand(intent, flags, startId);
    }

}
