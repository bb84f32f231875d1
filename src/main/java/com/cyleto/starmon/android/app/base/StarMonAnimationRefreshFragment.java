/*
 * Adds a two-frame ImageView animation and screen tracking to a pull-to-refresh controller.
 * Subclasses register views through getImageViews(); each view's tag is an int[] of drawable ids,
 * read at index 0 or 1. The controller forwards lifecycle events as messages to an inner Handler,
 * which keeps the flag, the list and the frame index and redraws every 500 ms while resumed.
 * Destroy empties the shared list and clears the monster resource map.
 */
package com.cyleto.starmon.android.app.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.common.TrackingDelegator;

import java.util.LinkedList;

import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.mvc.BaseRefreshController;
import net.garleza.android.lib.mvc.BaseRefreshLayout;

public abstract class StarMonAnimationRefreshFragment<M extends BaseDataProvider,
        V extends BaseRefreshLayout<M>> extends BaseRefreshController<M, V> {
    /**
     * One list object shared with the handler; it is created in onCreate and is null before that.
     */
    private LinkedList<ImageView> imageViews;
    private StarMonAnimationRefreshFragment<M,V>.AnimationHandler handler;

    public LinkedList<ImageView> getImageViews() {
        return imageViews;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent here only when getLayout() is already usable. The name is sent again in onViewCreated.
        if (getLayout() != null) onSendScreenName();
        // Uses the creating thread's looper; the lifecycle messages and frame messages are
        // processed in sequence there.
        handler = new StarMonAnimationRefreshFragment.AnimationHandler();
        imageViews = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MonsterManager.getManager().clearResourceMap();
        // The list is cleared through the handler, so this runs after anything already queued.
        handler.sendMessage(Message.obtain(handler, StarMonAnimationRefreshFragment.AnimationHandler.CONTROLLER_DESTROY));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the queued frame, so the loop stops here and onResume starts the only one.
        handler.removeMessages(StarMonAnimationRefreshFragment.AnimationHandler.PLAY_ANIMATION);
        handler.sendMessage(Message.obtain(handler, StarMonAnimationRefreshFragment.AnimationHandler.CONTROLLER_PAUSE));
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.sendMessage(Message.obtain(handler, StarMonAnimationRefreshFragment.AnimationHandler.CONTROLLER_RESUME));
        // Sent after RESUME, so the first frame sees the flag set and starts the 500 ms cycle.
        handler.sendMessage(Message.obtain(handler, StarMonAnimationRefreshFragment.AnimationHandler.PLAY_ANIMATION));
    }

    public void onSendScreenName() {
        TrackingDelegator.sendScreen(getLayout().getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onSendScreenName();
        // Passes the list by reference; views added to it later are picked up on the next frame.
        handler.sendMessage(Message.obtain(handler, StarMonAnimationRefreshFragment.AnimationHandler.CONTROLLER_VIEW_CREATED, imageViews));
    }

    class AnimationHandler extends Handler {
        static final int CONTROLLER_VIEW_CREATED = 1;
        static final int CONTROLLER_RESUME = 2;
        static final int CONTROLLER_PAUSE = 3;
        static final int CONTROLLER_DESTROY = 4;
        static final int PLAY_ANIMATION = 5;

        private LinkedList<ImageView> imageViews;
        private boolean resume = false;
        /**
         * Current frame, used as the index into each tag array; stays within 0..1.
         */
        private int animationPosition = 0;

        private void delayAnimation(long delayTimes) {
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_ANIMATION), delayTimes);
        }

        private void playAnimation() {
            // Returning here without scheduling another frame is how pause and destroy stop the
            // loop.
            if (imageViews != null && resume) {
                for (ImageView imageView: imageViews) {
                    // The tag must be an int[] of length two or more; an entry of 0 keeps the
                    // existing image.
                    int rid = ((int[])imageView.getTag())[animationPosition];
                    if (rid != 0) {
                        imageView.setImageResource(rid);
                    }
                }

                animationPosition ++;

                // Example: after frame 1 the index becomes 2 and is reset to 0, so frames
                // alternate.
                if (animationPosition > 1) {
                    animationPosition = 0;
                }

                // The next frame is posted 500 ms out, and onPause removes it if still pending.
                delayAnimation(500);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONTROLLER_VIEW_CREATED:
                    imageViews = (LinkedList<ImageView>)msg.obj;
                    break;
                case CONTROLLER_RESUME:
                    resume = true;
                    break;
                case CONTROLLER_PAUSE:
                    resume = false;
                    break;
                case CONTROLLER_DESTROY:
                    if (imageViews != null) imageViews.clear();
                    imageViews = null;
                    break;
                case PLAY_ANIMATION:
                    playAnimation();
                    break;
            }
        }
    }
}
