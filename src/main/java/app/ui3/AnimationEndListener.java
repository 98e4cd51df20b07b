/*
 * Reacts to animation events for one board effect. When an animation ends, it bumps a counter kept
 * on the BoardEffects held in the AppTask's first slot. On the end that brings the count to 2, it
 * hides that effect's flexbox and shows the view in the task's second slot. Cancel, repeat and
 * start events do nothing.
 */
package app.ui3;

import android.animation.Animator;
import android.view.View;

import com.google.android.flexbox.FlexboxLayout;

import app.dialog.AppTask;
import app.deviceinfo.CrashReporter;

public final class AnimationEndListener implements Animator.AnimatorListener {

    /**
     * Chooses the branch in onAnimationEnd, but case 0 and default run the same steps, so every
     * index value behaves alike.
     */
    public final int index;
    /**
     * Its first must hold a BoardEffects and its second a View; any other content makes the casts
     * throw, which is caught and logged.
     */
    public final AppTask host;

    public AnimationEndListener(AppTask host, int index) {
        this.index = index;
        this.host = host;
    }

    private final void cancelFirst(Animator animator) {}

    private final void cancelSecond(Animator animator) {}

    private final void repeatFirst(Animator animator) {}

    private final void repeatSecond(Animator animator) {}

    private final void startFirst(Animator animator) {}

    private final void startSecond(Animator animator) {}

    @Override
    public final void onAnimationCancel(Animator kk) {
        switch (index) {
        }
    }

    @Override
    public final void onAnimationEnd(Animator kk) {

        switch (index) {
            default:

                AppTask task
                        = host;

                try {

                    BoardEffects effectsEx
                            = (BoardEffects) task.first;

                    // swap the views once both animations have ended
                    boolean canIncreaseCount
                            = ++effectsEx.cellSize == 2;
                    // cellSize acts as a shared end counter and is incremented before the compare.
                    // If it starts at 0, the first ending listener sees 1 and skips, the second
                    // sees 2 and swaps, and any later end sees 3 or more and skips.
                    if (canIncreaseCount) {

                        FlexboxLayout hint
                                = (FlexboxLayout) effectsEx.flexLayout;
                        hint.setVisibility(View.GONE);

                        View menuView
                                = (View) task.second;
                        menuView.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    // Failures are logged rather than thrown, so the exception does not leave the
                    // animator callback.
                    CrashReporter
                        .instance.logError(e, true);
                }

                break;
            case 0:

                task
                        = host;

                try {

                    BoardEffects effectsEx
                            = (BoardEffects) task.first;

                    // swap the views once both animations have ended
                    boolean canIncreaseCount
                            = ++effectsEx.cellSize == 2;
                    if (canIncreaseCount) {

                        FlexboxLayout hint
                                = (FlexboxLayout) effectsEx.flexLayout;
                        hint.setVisibility(View.GONE);

                        View menuView
                                = (View) task.second;
                        menuView.setVisibility(View.VISIBLE);

                    }

                } catch (Exception e) {
                    CrashReporter
                        .instance.logError(e, true);
                }

                break;
        }
    }

    @Override
    public final void onAnimationRepeat(Animator kk) {
        switch (index) {
        }
    }

    @Override
    public final void onAnimationStart(Animator kk) {
        switch (index) {
        }
    }

}
