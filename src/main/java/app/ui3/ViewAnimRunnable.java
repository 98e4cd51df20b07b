/*
 * Performs one of two actions on a view linked to a BoardEffects. Kind 0 removes the view from the
 * session panel's controls container. Any other kind makes the view visible and plays a grow
 * animation from 0.3 to 1.5 over 300 ms, whose AnimatorEndListener holds a shrink animation from
 * 1.5 to 0.1. Each animator reports its values to a ScaleAnimatorListener (codes 1 and 0), and the
 * end of the shrink goes to an ActionListener with code 18.
 */
package app.ui3;

import android.animation.ValueAnimator;
import android.view.View;

import app.deviceinfo.ActionListener;
import app.deviceinfo.CrashReporter;
import app.ui.AnimatorEndListener;

public final class ViewAnimRunnable implements Runnable {
    public final int kind;
    public final BoardEffects owner;
    public final View view;

    public ViewAnimRunnable(BoardEffects owner, View view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        View view = this.view;
        switch (kind) {
            case 0: {
                try {
                    SessionController controller = ((SessionController) ((JBlockView) owner.host).host.session);
                    controller.panel.getControlsContainer().removeView(view);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                try {
                    // The shrink animation is built first but not started here; it is handed to
                    // the grow animation's end listener instead.
                    ValueAnimator shrink = ValueAnimator.ofFloat(1.5f, 0.1f);
                    shrink.setDuration(300L);
                    ScaleAnimatorListener strongListener = new
                            ScaleAnimatorListener(this, 0);
                    shrink.addUpdateListener(strongListener);
                    ActionListener endListener = new ActionListener(this,
                            18);
                    shrink.addListener(endListener);

                    ValueAnimator grow = ValueAnimator.ofFloat(0.3f, 1.5f);
                    grow.setDuration(300L);
                    ScaleAnimatorListener growListener = new
                            ScaleAnimatorListener(this, 1);
                    grow.addUpdateListener(growListener);
                    AnimatorEndListener next = new
                            AnimatorEndListener(this, shrink, 3);
                    grow.addListener(next);
                    // The view is made visible before grow.start(), so the animation plays on a
                    // shown view.
                    view.setVisibility(android.view.View.VISIBLE);
                    grow.start();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
