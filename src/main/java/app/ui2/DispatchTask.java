/*
 * Runnable that performs one of several small UI updates chosen by kind; each branch casts target
 * to the type that kind expects and applies value. Kind 0 sets a ProgressDialogHelper's progress
 * out of 100. Kind 2 adds value to it, and kinds 3 and 4 add ten times value. Kind 1 positions a
 * percentage label over a RoundedProgressBar. Any other kind writes the label text and then posts
 * a kind-1 task, so positioning runs later on the UI thread.
 */
package app.ui2;

import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.custom.ProgressBarAnimation;
import com.mobile.eris.custom.RoundedProgressBar;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.SyncManager;
import app.gifts.GameHandler;
import app.callback.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui3.ActionRunnable;
import app.ui3.UiUpdateTask;
import app.ui4.ProgressDialogHelper;
import app.candy.CandyCellAnimator;
import app.ui3.JBlockView;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; the type that target must have depends on it.
     */
    public final int kind;
    public final Object target;
    public final float value;

    public DispatchTask(Object target, float value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // value is read as a percentage, since the maximum passed is a fixed 100.
                try {
                    ((ProgressDialogHelper) ((SyncManager) ((app.storage.ImageLoader) this.target).syncManager).singleCls).setProgress(this.value, 100);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // The offset is measured from the bar's left (the label's index).
            case 1: {
                // Moves the percentage label to the end of the filled part of the bar
                CandyCellAnimator label = (CandyCellAnimator) this.target;
                float value1;
                int left;
                try {
                    // Fraction of the bar that is filled, for example value 30 with a max of 120
                    // gives 0.25.
                    value1 = this.value / ((RoundedProgressBar) ((UiUpdateTask) label.data).extra).getMax();
                    left = label.index;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                UiUpdateTask holder = (UiUpdateTask) label.data;
                try {
                    // Centres the label on the fill edge: with left 20, a 400 px bar at 0.25 and
                    // an 80 px label, x = 20 + 100 - 40 = 80.
                    int x = left + Math.round(value1 * ((RoundedProgressBar) holder.extra).getWidth())
                            - ((TextView) holder.target).getWidth() / 2;
                    // label.price is used as the vertical origin, the way index is for x, and the
                    // label is centred on the bar's middle.
                    int y = label.price + ((RoundedProgressBar) holder.extra).getHeight() / 2 - ((TextView) holder.target).getHeight() / 2;
                    Point origLocation = new Point();
                    Point nLocation = new Point();
                    origLocation.x = (int) ((TextView) holder.target).getX();
                    origLocation.y = (int) ((TextView) holder.target).getY();
                    nLocation.x = x;
                    nLocation.y = y;
                    ((TextView) holder.target).setX(x);
                    ((TextView) holder.target).setY(y);
                    ((TextView) holder.target).post(new ActionRunnable(this, 2));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 2:
                ((ProgressDialogHelper)((GameHandler)this.target).secondary).addProgress(this.value);
                return;

            // Kinds 3 and 4 behave identically: value is scaled by ten before being added, so 0.5
            // adds 5.
            case 3:
                ((ProgressDialogHelper)((TaskHandler)this.target).source).addProgress(this.value * 10.0f);
                return;

            case 4:
                ((ProgressDialogHelper)((TaskHandler)this.target).source).addProgress(this.value * 10.0f);
                return;

            default: {
                CandyCellAnimator progressLabel = ((ProgressBarAnimation) this.target).callback;
                float value = this.value;
                UiUpdateTask holder = (UiUpdateTask) progressLabel.data;
                int progress;
                try {
                    progress = holder.value;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
                final TextView progressText = (TextView) holder.target;
                // The percentage is progress times 100, divided by the number of choices and
                // rounded; 2 of 3 choices shows "%67", with the sign before the number.
                float percent = progress * 100;
                try {
                    progressText.setText("%" + String.valueOf(Math.round(percent / ((JBlockView) holder.owner).state.choices.size())));
                    // A GONE label is switched to INVISIBLE so it takes part in layout and gets a
                    // real width for the positioning step, while staying hidden here.
                    if (progressText.getVisibility() == View.GONE) {
                        progressText.setVisibility(View.INVISIBLE);
                    }
                    // Positioning is posted rather than run now, so it uses the label's size after
                    // this text change.
                    progressText.post(new DispatchTask(progressLabel, value, 1));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
