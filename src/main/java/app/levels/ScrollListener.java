/*
 * A scroll callback bound to a DragController that returns at once while no drag is in progress;
 * any exception is logged rather than thrown.
 */
package app.levels;

import app.deviceinfo.CrashReporter;

import android.view.View;

public final class ScrollListener implements View.OnScrollChangeListener {

    public final DragController owner;

    public ScrollListener(DragController dragController) {
        this.owner = dragController;
    }

    @Override
    public final void onScrollChange(View scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        try {
            if (this.owner.dragState == null) {
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
