/*
 * Animates tagged ImageViews between two frames for a plain controller and sends the layout's
 * class name to tracking. The controller and its inner Handler share one list of views, which
 * subclasses fill through getImageViews(). Lifecycle callbacks only post messages; the handler
 * turns them into state changes. The expected order is view created (list handed over), then
 * resume (flag set and first frame), then pause (loop halted), then destroy (list emptied and the
 * resource map cleared).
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

import net.garleza.android.lib.mvc.BaseController;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.mvc.BaseLayout;

public abstract class StarMonAnimationFragment<M extends BaseDataProvider,
        V extends BaseLayout<M>> extends BaseController<M, V> {
    /**
     * The handler receives this same object, so clearing it on destroy also empties what
     * getImageViews() returns.
     */
    private LinkedList<ImageView> imageViews;
    private StarMonAnimationFragment<M, V>.AnimationHandler handler;

    public LinkedList<ImageView> getImageViews() {
        return imageViews;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sent here only when getLayout() is already available. The screen is sent again from
        // onViewCreated.
        if (getLayout() != null) onSendScreenName();
        // Bound to the current thread's looper, so every state change and frame runs sequentially
        // on that thread.
        handler = new StarMonAnimationFragment.AnimationHandler();
        imageViews = new LinkedList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MonsterManager.getManager().clearResourceMap();
        // Queued behind any pending messages, so frames already waiting run before the list is
        // cleared.
        handler.sendMessage(Message.obtain(handler, StarMonAnimationFragment.AnimationHandler.CONTROLLER_DESTROY));
    }

    @Override
    public void onPause() {
        super.onPause();

        // The pending delayed frame is removed, so the loop stops and onResume starts the only one.
        handler.removeMessages(StarMonAnimationFragment.AnimationHandler.PLAY_ANIMATION);
        handler.sendMessage(Message.obtain(handler, StarMonAnimationFragment.AnimationHandler.CONTROLLER_PAUSE));
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.sendMessage(Message.obtain(handler, StarMonAnimationFragment.AnimationHandler.CONTROLLER_RESUME));
        // The flag message goes first, so this initial frame is not skipped.
        handler.sendMessage(Message.obtain(handler, StarMonAnimationFragment.AnimationHandler.PLAY_ANIMATION));
    }

    public void onSendScreenName() {
        TrackingDelegator.sendScreen(getLayout().getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onSendScreenName();
        handler.sendMessage(Message.obtain(handler, StarMonAnimationFragment.AnimationHandler.CONTROLLER_VIEW_CREATED, imageViews));
    }

    /**
     * Holds the list, the resume flag and the frame index; only handleMessage and its helpers
     * touch them.
     */
    class AnimationHandler extends Handler {
        static final int CONTROLLER_VIEW_CREATED = 1;
        static final int CONTROLLER_RESUME = 2;
        static final int CONTROLLER_PAUSE = 3;
        static final int CONTROLLER_DESTROY = 4;
        static final int PLAY_ANIMATION = 5;

        private LinkedList<ImageView> imageViews;
        private boolean resume = false;
        private int animationPosition = 0;

        private void delayAnimation(long delayTimes) {
            handler.sendMessageDelayed(Message.obtain(handler, PLAY_ANIMATION), delayTimes);
        }

        private void playAnimation() {
            // Once paused or destroyed, the method returns without rescheduling, so the chain of
            // delayed messages ends.
            if (imageViews != null && resume) {
                for (ImageView imageView: imageViews) {
                    // Each tag must be an int[] with at least two ids. A zero id skips that view
                    // for this frame.
                    int rid = ((int[])imageView.getTag())[animationPosition];
                    if (rid != 0) {
                        imageView.setImageResource(rid);
                    }
                }

                animationPosition ++;

                // Wraps the index so it cycles 0, 1, 0, 1, one step per frame.
                if (animationPosition > 1) {
                    animationPosition = 0;
                }

                // Reposts itself every 500 ms for as long as the flag stays true.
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
