/*
 * Opens a Spinner's dropdown from another view's click by calling performClick on it. Every
 * selector value does the same; only values outside 0 to 2 catch and log an exception.
 */
package app.gifts;

import android.view.View;
import android.widget.Spinner;

import app.deviceinfo.CrashReporter;

public final class SpinnerOpenListener implements View.OnClickListener {
    public final int $r8$classId;
    /**
     * The spinner receives the click; the view passed to onClick is ignored.
     */
    public final Spinner val$spinner;

    public /* synthetic */ SpinnerOpenListener(Spinner spinner, int i) {
        this.$r8$classId = i;
        this.val$spinner = spinner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.$r8$classId) {
            case 0:
                this.val$spinner.performClick();
                return;
            case 1:
                this.val$spinner.performClick();
                return;
            case 2:
                this.val$spinner.performClick();
                return;
            default:
                try {
                    this.val$spinner.performClick();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
