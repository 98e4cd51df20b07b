/*
 * Completes one step of an avatar animation chain. Kind 0 takes a UiActionTask from an
 * ActionRunnable3, stops the inbox avatar animation inside the task's view, hands the view to
 * BoardEffects.runOnMainThread, records the view's BoardState tag as sent in the session's media
 * cache, and then calls trySend with this callback wrapped in GameCallbacks code 22. Any other
 * kind starts the ValueAnimator held by the AnimatorEndListener in the runnable's third slot.
 */
package app.ui3;

import android.animation.ValueAnimator;
import android.view.View;

import com.mobile.eris.R;

import xyz.schwaab.avvylib.AvatarView;

import R.GameCallbacks;
import app.deviceinfo.CrashReporter;
import app.dispatch.UiActionTask;
import app.ui.AnimatorEndListener;

public final class AvatarAnimationEndCallback implements AnimationEndCallback2 {
    public final int kind;
    public final Runnable action;

    public AvatarAnimationEndCallback(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onAnimationEnd() {
        switch (kind) {
            case 0: {
                // arg3 must be the view that holds the avatar and a BoardState tag, and arg4 the
                // BoardEffects whose host leads to the SessionController.
                UiActionTask task = (UiActionTask) ((ActionRunnable3) this.action).third;
                try {
                    View view = (View) task.arg3;
                    AvatarView avatar = view.findViewById(R.id.inbox_avatar_image);
                    avatar.setAnimating(false);
                    BoardEffects helper = (BoardEffects) task.arg4;
                    View actionView = (View) task.arg3;
                    BoardEffects.runOnMainThread(helper, actionView);
                    SessionController session = ((SessionController) ((JBlockView) ((BoardEffects) task.arg4).host).host.session);
                    Object state = ((View) task.arg3).getTag();
                    // The view's tag must be a BoardState; any other tag throws
                    // ClassCastException, which is logged, and nothing is sent.
                    BoardState input = (BoardState) state;
                    session.panel.mediaCache.addSent(input, true);
                    SessionController controller = ((SessionController) ((JBlockView) ((BoardEffects) task.arg4).host).host.session);
                    GameCallbacks callback = new
                            GameCallbacks(this, 22);
                    // trySend gets 0, true, a value of 5000 and a GameCallbacks that wraps this
                    // object, so the outcome is reported back through it.
                    controller.panel.mediaCache.trySend(0, true, 5000, callback);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                ActionRunnable3 runnable = (ActionRunnable3) this.action;
                AnimatorEndListener next = (AnimatorEndListener) runnable.third;
                ValueAnimator animator = (ValueAnimator) next.target;
                // The next animator starts only once the previous animation has ended, which
                // chains the two in sequence.
                animator.start();
                return;
            }
        }
    }
}
