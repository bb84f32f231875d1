/*
 * Runs a two-frame image animation for an ad-showing controller and reports the layout's class
 * name as the screen for tracking. Subclasses put ImageViews into the list from getImageViews(),
 * and each view's tag holds an int[] of drawable ids. Lifecycle callbacks post messages to an
 * inner Handler that owns the animation state. onViewCreated hands the list over, onResume turns
 * the loop on, onPause stops it, and onDestroy empties the list and the monster resource map.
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

import net.garleza.android.lib.mvc.BaseAdController;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.mvc.BaseLayout;

public abstract class StarMonAnimationAdFragment<M extends BaseDataProvider,
        V extends BaseLayout<M>> extends BaseAdController<M, V> {
    /**
     * Created in onCreate and shared by reference with the handler, so views added after
     * onViewCreated are animated too. The destroy message empties this same list.
     */
    private LinkedList<ImageView> imageViews;
    private StarMonAnimationAdFragment<M,V>.AnimationHandler handler;

    /**
     * Returns null before onCreate. Each view added here needs an int[] tag with at least two
     * entries.
     */
    public LinkedList<ImageView> getImageViews() {
        return imageViews;
    }

    @Override
    public String getAdUnitId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is reported here, when getLayout() already works at this point, and again in
        // onViewCreated.
        if (getLayout() != null) onSendScreenName();
        // The no-argument constructor binds the handler to the looper of the thread running
        // onCreate, and each message below is handled there one at a time.
        handler = new StarMonAnimationAdFragment.AnimationHandler();
        imageViews = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MonsterManager.getManager().clearResourceMap();
        handler.sendMessage(Message.obtain(handler, StarMonAnimationAdFragment.AnimationHandler.CONTROLLER_DESTROY));
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the queued frame and clears the flag, which ends the loop; onResume starts the
        // only new one.
        handler.removeMessages(StarMonAnimationAdFragment.AnimationHandler.PLAY_ANIMATION);
        handler.sendMessage(Message.obtain(handler, StarMonAnimationAdFragment.AnimationHandler.CONTROLLER_PAUSE));
    }

    @Override
    public void onResume() {
        super.onResume();

        // RESUME is queued ahead of PLAY_ANIMATION, so the flag is already true when the first
        // frame runs.
        handler.sendMessage(Message.obtain(handler, StarMonAnimationAdFragment.AnimationHandler.CONTROLLER_RESUME));
        handler.sendMessage(Message.obtain(handler, StarMonAnimationAdFragment.AnimationHandler.PLAY_ANIMATION));
    }

    public void onSendScreenName() {
        TrackingDelegator.sendScreen(getLayout().getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onSendScreenName();
        handler.sendMessage(Message.obtain(handler, StarMonAnimationAdFragment.AnimationHandler.CONTROLLER_VIEW_CREATED, imageViews));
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
         * Index into each view's tag array; it only takes the values 0 and 1.
         */
        private int animationPosition = 0;

        private void delayAnimation(long delayTimes) {
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_ANIMATION), delayTimes);
        }

        private void playAnimation() {
            // With no list yet, or while paused, nothing is drawn and no next frame is scheduled,
            // which ends the loop.
            if (imageViews != null && resume) {
                for (ImageView imageView: imageViews) {
                    // A 0 entry leaves that view's current image unchanged for this frame.
                    int rid = ((int[])imageView.getTag())[animationPosition];
                    if (rid != 0) {
                        imageView.setImageResource(rid);
                    }
                }

                animationPosition ++;

                // Example: 0 shows tag[0] and becomes 1, then 1 shows tag[1] and becomes 2, which
                // wraps back to 0.
                if (animationPosition > 1) {
                    animationPosition = 0;
                }

                // Each frame schedules the next one 500 ms later, so images alternate twice a
                // second while resumed.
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
