/*
 * Ties an Animator's lifecycle to a FlyingObjectController. When the animation starts, the
 * controller's lastFlyTime is set to the wall-clock time. When it ends, the pending state, view
 * state and callback captured at construction are handed to finishFlight. Cancel and repeat have
 * no handling of their own.
 */
package app.capture;

import android.animation.Animator;

import payment.ui.NoOpCallback;

public final class AnimationTimingListener implements Animator.AnimatorListener {
    public final FlyingObjectController owner;
    public final PendingState state;
    public final ViewState view;
    public final NoOpCallback callback;

    public AnimationTimingListener(FlyingObjectController controller, PendingState pendingState,
                                   ViewState viewState, NoOpCallback callback) {
        this.owner = controller;
        this.state = pendingState;
        this.view = viewState;
        this.callback = callback;
    }

    @Override
    public void onAnimationCancel(Animator animation) {}

    @Override
    public void onAnimationEnd(Animator animation) {
        // The state, view and callback passed here are fixed at construction, so each flight needs
        // its own listener instance.
        owner.finishFlight(state, view, callback);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationStart(Animator animation) {
        FlyingObjectController controller = this.owner;
        controller.lastFlyTime = System.currentTimeMillis();
    }
}
