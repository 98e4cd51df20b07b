package app.ui3;

import android.view.View;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.custom.CheckValidator;

/**
 * The BB settings dialog's fill box (kind 1): the choice is kept in
 * BroadcastSettingsDialog.sharedSettings.filled, and the lock box and the status row are shown
 * only while it is checked, as the setup dialogs of the other modes do with their toggles.
 */
public final class VisibilityToggleListener implements CheckValidator {
    public final View toggledView;
    public final View statusView;
    public final int kind;

    public VisibilityToggleListener(View toggledView, View statusView, int kind) {
        this.toggledView = toggledView;
        this.statusView = statusView;
        this.kind = kind;
    }

    @Override
    public boolean onValueChanged(String key, boolean checked) {
        try {
            BroadcastSettingsDialog.sharedSettings.filled = checked;
            int visibility = checked ? View.VISIBLE : View.GONE;
            this.toggledView.setVisibility(visibility);
            ((ViewGroup) this.statusView.getParent()).setVisibility(visibility);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        // Returns false whether the box was checked or cleared.
        return false;
    }
}
