/*
 * Handles a click tied to a checkbox and stores the resulting checked state in the static
 * ReactionOverlay.checkedByDefault, so one value is shared by every overlay rather than kept per
 * fragment.
 */
package app.ui4;

import android.view.View;
import android.widget.CheckBox;

import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;

public final class CheckBoxToggleListener implements View.OnClickListener {

    public final int action;
    public final ReactionOverlay fragment;
    public final CheckBox checkBox;

    public CheckBoxToggleListener(ReactionOverlay fragment, CheckBox checkBox, int action) {
        this.action = action;
        this.fragment = fragment;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // Code 0 copies the checkbox's current state unchanged into the shared default.
                try {
                    boolean checked = checkBox.isChecked();
                    checkBox.setChecked(checked);
                    ReactionOverlay.checkedByDefault = checked;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                // Any other code flips the checkbox first, so unchecked becomes checked, and then
                // stores the new value.
                try {
                    boolean checked = !checkBox.isChecked();
                    checkBox.setChecked(checked);
                    ReactionOverlay.checkedByDefault = checked;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
