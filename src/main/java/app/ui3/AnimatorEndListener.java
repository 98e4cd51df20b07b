/*
 * Animator listener whose end handler advances a counter on the BoardEffects reached through the
 * owner's AppTask. When that counter reaches 2, the flex layout is hidden, the AppTask's second
 * view is shown and the optional third callback runs, so two animations sharing the same
 * BoardEffects must both end before the swap happens. Start, repeat and cancel events dispatch by
 * kind to private step methods with empty bodies, so only the end event changes anything. Every
 * kind runs the same end logic.
 */
package app.ui3;

import android.animation.Animator;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import app.capture.ActionRunnable;
import app.dialog.AppTask;
import app.deviceinfo.CrashReporter;

public final class AnimatorEndListener implements Animator.AnimatorListener {

    /**
     * kind only chooses among the step methods for start, repeat and cancel; onAnimationEnd treats
     * all kinds alike.
     */
    public final int kind;
    /**
     * Its owner field must hold an AppTask whose first, second and third are the BoardEffects, the
     * view to reveal and an optional AnimationEndCallback2.
     */
    public final ActionRunnable owner;

    public AnimatorEndListener(ActionRunnable owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        int kind = this.kind;
        // Kinds outside 0 to 5 do nothing.
        switch (kind) {
            case 0: {
                onStepA(animator);
                break;
            }
            case 1: {
                onStepB(animator);
                break;
            }
            case 2: {
                onStepC(animator);
                break;
            }
            case 3: {
                onStepD(animator);
                break;
            }
            case 4: {
                onStepE(animator);
                break;
            }
            case 5: {
                onStepF(animator);
                break;
            }
        }
        return;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (kind) {
            case 0: {
                ActionRunnable runnable = this.owner;
                try {
                    // owner.owner must be an AppTask of (BoardEffects, View,
                    // AnimationEndCallback2 or null). Any other shape throws and is logged.
                    BoardEffects helper = (BoardEffects) ((AppTask) runnable.owner).first;
                    // The counter is shared with other listeners on the same BoardEffects and
                    // triggers only on equality: the end that raises it from 1 to 2 swaps the
                    // views, and an end that raises it to 3 does nothing.
                    ++helper.cellSize;
                    int count = helper.cellSize;
                    if (count == 2) {
                        ((FlexboxLayout) helper.flexLayout).setVisibility(View.GONE);
                        ((View) ((AppTask) runnable.owner).second).setVisibility(View.VISIBLE);
                        AnimationEndCallback2 callback = (AnimationEndCallback2) ((AppTask) runnable.owner).third;
                        // When third is null the views are still swapped, just with no follow-up
                        // step.
                        if (callback != null) {
                            callback.onAnimationEnd();
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            // Same counting and swap as kind 0.
            default: {
                ActionRunnable runnable = this.owner;
                try {
                    BoardEffects helper = (BoardEffects) ((AppTask) runnable.owner).first;
                    ++helper.cellSize;
                    int count = helper.cellSize;
                    if (count == 2) {
                        ((FlexboxLayout) helper.flexLayout).setVisibility(View.GONE);
                        ((View) ((AppTask) runnable.owner).second).setVisibility(View.VISIBLE);
                        AnimationEndCallback2 callback = (AnimationEndCallback2) ((AppTask) runnable.owner).third;
                        if (callback != null) {
                            callback.onAnimationEnd();
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                onStepA(animator);
                break;
            }
            case 1: {
                onStepB(animator);
                break;
            }
            case 2: {
                onStepC(animator);
                break;
            }
            case 3: {
                onStepD(animator);
                break;
            }
            case 4: {
                onStepE(animator);
                break;
            }
            case 5: {
                onStepF(animator);
                break;
            }
        }
        return;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        int kind = this.kind;
        switch (kind) {
            case 0: {
                onStepA(animator);
                break;
            }
            case 1: {
                onStepB(animator);
                break;
            }
            case 2: {
                onStepC(animator);
                break;
            }
            case 3: {
                onStepD(animator);
                break;
            }
            case 4: {
                onStepE(animator);
                break;
            }
            case 5: {
                onStepF(animator);
                break;
            }
        }
    }

    /**
     * Empty, like the other step methods, so start, repeat and cancel events have no effect for
     * any kind.
     */
    private void onStepA(Animator animator) {
    }

    private void onStepB(Animator animator) {
    }

    private void onStepC(Animator animator) {
    }

    private void onStepD(Animator animator) {
    }

    private void onStepE(Animator animator) {
    }

    private void onStepF(Animator animator) {
    }
}
