/*
 * Makes a delayed change to views when run, picked by mode: resizing a grid and its container,
 * applying given layout params to a view, animating a battle label into place, showing a pulse at
 * a point, or showing a toast. The three constructors share the same generic fields, whose meaning
 * depends on mode; the first leaves mode to its caller, while the others fix it at 1 and 3. Modes
 * 0 and 1 read measured sizes, which stay zero until the views have been measured, so running
 * before layout would place things using zero sizes.
 */
package app.deviceinfo;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import app.dialog.TaskRunnable;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.CirclePulsator;
import com.mobile.eris.custom.ViewAnimatorBuilder;

import R.BattleOverlay;
import R.CountdownToastTimer;

public final class DelayedViewAction implements Runnable {
    public final int mode;
    public final Object target;
    public final int amount;
    public final Object subject;
    public final int position;

    /**
     * Used for mode 0, mode 2 and the default branch: amount is a width or x, position a height or
     * y, and subject and target are the views or params involved.
     */
    public DelayedViewAction(Object subject, int width, int span, View target, int mode) {
        this.mode = mode;
        this.subject = subject;
        this.amount = width;
        this.position = span;
        this.target = target;
    }

    /**
     * Mode 1: dialog becomes amount, which is subtracted from the battle view's height, and
     * relationship becomes position, an offset added to the left margin.
     */
    public DelayedViewAction(BattleOverlay target, int dialog, TextView subject, int relationship) {
        this.mode = 1;
        this.target = target;
        this.amount = dialog;
        this.subject = subject;
        this.position = relationship;
    }

    /**
     * Mode 3: duration is the Toast length, or a longer time that a timer handles, and style is
     * the gravity, where 0 means the default.
     */
    public DelayedViewAction(BaseActivity target, String shareQuestionBuilder, int duration, int style) {
        this.mode = 3;
        this.target = target;
        this.subject = shareQuestionBuilder;
        this.amount = duration;
        this.position = style;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Any mode other than 0-3 ends up here; the grid and its container both get amount as
            // their width and position as their height.
            default: {
                int height = this.position;
                int width = this.amount;
                View container = (View) this.target;
                GridView grid = (GridView) this.subject;
                try {
                    grid.getLayoutParams().width = width;
                    grid.getLayoutParams().height = height;
                    // Setting the params again makes the view apply the new size; changing the
                    // fields alone would not request a new layout.
                    grid.setLayoutParams(grid.getLayoutParams());
                    container.getLayoutParams().width = width;
                    container.getLayoutParams().height = height;
                    container.setLayoutParams(container.getLayoutParams());
                    return;
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            }
            case 2: {
                try {
                    // Unlike the default branch, subject here is a LayoutParams object that is
                    // changed in place and then set on target.
                    ViewGroup.LayoutParams layoutParams = (ViewGroup.LayoutParams) this.subject;
                    layoutParams.width = this.amount;
                    layoutParams.height = this.position;
                    ((View) this.target).setLayoutParams(layoutParams);
                    return;
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            }
            case 1: {
                BattleOverlay overlay = (BattleOverlay) this.target;
                TextView label = (TextView) this.subject;
                try {
                    // With battle height 600, amount 100 and label height 40, top is (600 - 100) /
                    // 2 - 40 = 210.
                    int top = Math.round((overlay.battleView.getMeasuredHeight() - this.amount) / 2 - label.getMeasuredHeight());
                    // With battle width 800 and label width 100, left is position + (400 - 100) /
                    // 2 = position + 150.
                    int left = this.position + (overlay.battleView.getMeasuredWidth() / 2 - label.getMeasuredWidth()) / 2;
                    // Left and top margins animate in two separate 300 ms builders; only the
                    // vertical one carries ActionListener(this, 7), so only its events reach that
                    // listener.
                    ViewAnimatorBuilder horizontal = new ViewAnimatorBuilder((View) label);
                    horizontal.setLeftMargin(left);
                    horizontal.setDuration(300L);
                    horizontal.start();
                    ViewAnimatorBuilder vertical = new ViewAnimatorBuilder((View) label);
                    vertical.setTopMargin(top);
                    vertical.setDuration(300L);
                    vertical.addListener(new ActionListener(this, 7));
                    vertical.start();
                    return;
                }
                catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            }
            case 0: {
                CirclePulsator pulsator = (CirclePulsator) this.subject;
                // Subtracting half the measured size centres the pulsator on (amount, position);
                // for example, a view 100 px wide at amount 300 gets x 250.
                int halfWidth = pulsator.getMeasuredWidth() / 2;
                pulsator.setX(this.amount - halfWidth);
                int halfHeight = pulsator.getMeasuredHeight() / 2;
                pulsator.setY(this.position - halfHeight);
                pulsator.setVisibility(View.VISIBLE);
                // The TaskRunnable with selector 8 runs 500 ms later; new Handler() uses this
                // thread's Looper and throws if the thread has none.
                new Handler().postDelayed(new TaskRunnable(this, 8), 500L);
                pulsator.start();
                return;
            }
            case 3: {
                int duration = this.amount;
                try {
                    // If ensureReady(147) throws, the error is logged and no toast is shown.
                    AppUtils.ensureReady(147);
                }
                catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                    return;
                }
                Activity activity = (BaseActivity) this.target;
                try {
                    // A toast for a finishing or destroyed activity is skipped without any log.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        Toast toast = Toast.makeText(activity, (String) this.subject, duration);
                        int gravity = this.position;
                        if (gravity != 0) {
                            // Offsets are zero, and gravity 0 keeps the system's default
                            // placement.
                            toast.setGravity(gravity, 0, 0);
                        }
                        // values above Toast.LENGTH_LONG are driven by a countdown timer
                        if (duration > Toast.LENGTH_LONG) {
                            try {
                                // Toast.LENGTH_LONG is 1, so any duration of 2 or more, such as
                                // 5000, takes this path: the toast is shown, then the timer built
                                // with that duration starts.
                                CountDownTimer timer = new CountdownToastTimer(duration, toast);
                                toast.show();
                                timer.start();
                                return;
                            }
                            catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                                return;
                            }
                        }
                        // LENGTH_SHORT or LENGTH_LONG: the toast is shown once, with no timer.
                        toast.show();
                    }
                    return;
                }
                catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                    return;
                }
            }
        }
    }
}
