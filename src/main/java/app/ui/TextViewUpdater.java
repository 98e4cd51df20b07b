/*
 * Runnable that, for action 0, waits briefly and then copies a TextView's tag into its text, and
 * for any other action turns on marquee scrolling; errors are logged instead of thrown.
 */
package app.ui;

import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

public final class TextViewUpdater implements Runnable {

    public final int action;
    public final TextView view;

    public TextViewUpdater(TextView view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TextView textView = this.view;

                try {
                    // The tag is read only after this pause, so a tag changed during the wait is
                    // the one shown; a null tag leaves the text unchanged.
                    AppUtils.sleep(268);

                    if (textView.getTag() != null) {
                        textView.setText(textView.getTag().toString());
                    }

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            case 1:
                try {
                    ViewHelper.enableMarquee(this.view);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            // Does the same as case 1, so any action code other than 0 enables the marquee.
            default:
                try {
                    ViewHelper.enableMarquee(this.view);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }
}
