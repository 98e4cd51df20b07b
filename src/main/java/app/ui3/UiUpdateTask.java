/*
 * Runs one of three UI steps chosen by kind, which each constructor fixes: 0 for a BoardEffects
 * explosion and score display, 1 for a JBlockView progress bar animation, 2 for a WordGameBase
 * answer step. The untyped owner and extra fields are cast back per branch, and each branch logs
 * failures to CrashReporter. In branch 1 this task passes itself to the CandyCellAnimator it
 * creates, which is how ActionRunnable branch 2 later reaches the TextView stored in target.
 */
package app.ui3;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.candy.CandyCellAnimator;
import app.capture.ActionRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui.PhotoTask;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.custom.ProgressBarAnimation;
import com.mobile.eris.custom.RoundedProgressBar;

public final class UiUpdateTask implements Runnable {
    public final int kind;
    /**
     * Holds a PhotoTask, RoundedProgressBar or AnswerCallback, depending on kind.
     */
    public final Object extra;
    public final View target;
    /**
     * Explosion argument for kind 0, animation start value for kind 1, and for kind 2 a switch
     * where only 0 triggers the cancel-button change.
     */
    public final int value;
    public final Object owner;

    public UiUpdateTask(BoardEffects boardEffects, int value, PhotoTask photoTask, FlexboxLayout flexboxLayout) {
        this.kind = 0;
        this.owner = boardEffects;
        this.value = value;
        this.extra = photoTask;
        this.target = flexboxLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object owner = this.owner;
        View view = this.target;
        switch (i) {
            case 0:
                BoardEffects boardEffects = (BoardEffects) owner;
                PhotoTask photoTask = (PhotoTask) this.extra;
                // The explosion flag is true only when the photo task has a positive width; the
                // score bitmap is shown after playExplosion returns.
                try {
                    ((SoundPlayer) boardEffects.eventSink).playExplosion(this.value, photoTask.width > 0);
                    BoardEffects.showScoreBitmap(boardEffects, (FlexboxLayout) view, photoTask);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            case 1:
                JBlockView jBlockView = (JBlockView) owner;
                RoundedProgressBar roundedProgressBar = (RoundedProgressBar) this.extra;
                try {
                    // Each offset is the bar's on-screen position minus the root view's, giving
                    // the bar's position inside rootView for the animator.
                    int offsetX = AppUtils.getLocation(roundedProgressBar).x - AppUtils.getLocation(jBlockView.rootView).x;
                    int offsetY = AppUtils.getLocation(roundedProgressBar).y - AppUtils.getLocation(jBlockView.rootView).y;
                    int progress = roundedProgressBar.getProgress();
                    int targetValue = this.value;
                    CandyCellAnimator candyCellAnimator = new CandyCellAnimator(this, offsetX, offsetY);
                    ProgressBarAnimation progressBarAnimation = new ProgressBarAnimation();
                    progressBarAnimation.progressBar = roundedProgressBar;
                    progressBarAnimation.callback = candyCellAnimator;
                    // The animation starts at this.value and ends at the bar's current progress
                    // over 500 ms.
                    progressBarAnimation.endValue = progress;
                    progressBarAnimation.startValue = targetValue;
                    progressBarAnimation.setDuration(500);
                    roundedProgressBar.startAnimation(progressBarAnimation);
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
            default:
                WordGameBase wordGameBase = (WordGameBase) owner;
                try {
                    AppUtils.logAction(221);
                    // If the callback throws, the error is logged and the break skips the
                    // cancel-button change and the post below.
                    if (((AnswerCallback) this.extra) != null) {
                        try {
                            ((AnswerCallback) this.extra).onSuccesfull();
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                            break;
                        }
                    }
                    if (view != null) {
                        if (this.value == 0) {
                            View cancelButton = wordGameBase.rootLayout.findViewById(R.id.cancel_button);
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cancelButton.getLayoutParams();
                            layoutParams.leftMargin = layoutParams.leftMargin;
                            // The 15 dp margin is stored under the cancel_button tag key and read
                            // back into leftMargin; setLayoutParams then reapplies the same params
                            // object, which requests a layout so the new margin takes effect.
                            cancelButton.setTag(R.id.cancel_button, Integer.valueOf(AppUtils.dpToPx(wordGameBase.activity, 15)));
                            layoutParams.leftMargin = ((Integer) cancelButton.getTag(R.id.cancel_button)).intValue();
                            cancelButton.setLayoutParams(cancelButton.getLayoutParams());
                            // The follow-up capture ActionRunnable with kind 20 is posted on the
                            // view only when no callback was given.
                            if (((AnswerCallback) this.extra) == null) {
                                view.post(new ActionRunnable(wordGameBase, view, 20));
                                break;
                            }
                        }
                    }
                    break;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    break;
                }
        }
    }

    public UiUpdateTask(WordGameBase wordGameBase, AnswerCallback answerCallback, View view, int value) {
        this.kind = 2;
        this.owner = wordGameBase;
        this.extra = answerCallback;
        this.target = view;
        this.value = value;
    }

    public UiUpdateTask(JBlockView jBlockView, RoundedProgressBar roundedProgressBar, int value, TextView textView) {
        this.kind = 1;
        this.owner = jBlockView;
        this.extra = roundedProgressBar;
        this.value = value;
        this.target = textView;
    }
}
