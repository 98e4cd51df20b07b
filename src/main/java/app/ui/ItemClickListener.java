/*
 * List item click handler whose behavior is fixed by the mode given at construction: modes 0 and 1
 * ignore the click, and every other mode only reads the item at the clicked position, discards it
 * and logs any Throwable that read raises.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.deviceinfo.CrashReporter;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;

    public ItemClickListener(int i) {
        this.mode = i;
    }


    private void ignoreFirst(AdapterView<?> parent, View view, int position, long id) {
        // ignore
    }

    private void ignoreSecond(AdapterView<?> parent, View view, int position, long id) {
        // ignore
    }


    @Override
    public final void onItemClick(AdapterView<?> parent_i, View startedButton_i, int position_i, long itemId_i) {
        switch (this.mode) {
            case 0:
            case 1:
                return;
            default:
                try {
                    parent_i.getItemAtPosition(position_i);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
        }

    }
}
