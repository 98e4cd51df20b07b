/*
 * Chains the wandering animation of InviteNotifier.animateStep: each time an animation ends, it
 * starts the next step with the stored container height. The height is passed along so that
 * animateStep only resets the container's layout height when it changes. The start, cancel and
 * repeat callbacks do nothing.
 */
package app.invite;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

public final class RemoveViewListener implements Animator.AnimatorListener {
    public final InviteNotifier owner;
    public final ViewGroup container;
    public final View view;
    public final int height;

    public RemoveViewListener(InviteNotifier owner, ViewGroup container, View view, int height) {
        this.owner = owner;
        this.container = container;
        this.view = view;
        this.height = height;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        InviteNotifier.animateStep(this.owner, this.container, this.view, this.height);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
