/*
 * Every mode runs the same code: the clicked view is ignored and performClick is invoked on the
 * stored checkbox. Any exception is logged and swallowed.
 */
package app.ui2;

import android.view.View;
import android.widget.CheckBox;

import app.deviceinfo.CrashReporter;

// Forwards a click on a label to its checkbox.
public final class CheckBoxProxyListener implements View.OnClickListener {

    /**
     * Only picks a switch branch; all branches behave alike.
     */
    public final int mode;
    public final CheckBox checkBox;

    public CheckBoxProxyListener(CheckBox checkBox, int mode) {
        this.mode = mode;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                try {
                    // CheckBox.performClick toggles the checked state and then runs the box's own
                    // click listener, so the click has the same effect as tapping the box itself.
                    this.checkBox.performClick();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 1: {
                try {
                    this.checkBox.performClick();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            case 2: {
                try {
                    this.checkBox.performClick();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            default: {
                try {
                    this.checkBox.performClick();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
        }
    }
}
