/*
 * Runs MonsterHeadService through a ServiceController and watches the window manager. The service
 * adds one ViewFlipper window, flips to its second child once the window is shown and time passes,
 * and moves the window with a drag. It keeps a single window on a repeated start and removes it
 * when destroyed.
 */
package com.cyleto.starmon.android.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.app.head.MonsterHeadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

/** J30: the floating monster head. */
public class MonsterHeadTest extends AppTest {

    @Test
    public void headFlipsFollowsTheFingerAndGoesWhenStopped() {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, MonsterHeadService.class);
        // The service must be declared in the manifest for the intent to resolve.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        ServiceController<MonsterHeadService> head = Robolectric.buildService(MonsterHeadService.class, start)
                .create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        assertEquals(1, windows.getViews().size());
        ViewFlipper flipper = (ViewFlipper) windows.getViews().get(0);

        flipper.getViewRootImpl().dispatchAppVisibility(true); // the system shows the added window
        // Runs the work posted when the window became visible, then 500 ms of timed work.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(1, flipper.getDisplayedChild());
        // The finger moves 40 right and 60 down; the window ends at x 40, y 160.
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0));
        flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 340, 560, 0));
        WindowManager.LayoutParams at = (WindowManager.LayoutParams) flipper.getLayoutParams();
        assertEquals(40, at.x);
        assertEquals(160, at.y);

        // A second start command does not add another window.
        head.startCommand(0, 2);
        assertEquals(1, windows.getViews().size());
        head.destroy();
        // Destroying the service removes its window.
        assertTrue(windows.getViews().isEmpty());
    }
}
