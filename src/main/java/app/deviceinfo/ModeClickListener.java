/*
 * Opens a relation list for a profile when clicked; mode chooses both the list kind and which
 * LimitSettings limit caps it, and the activity, profile and label pass through unchanged.
 */
package app.deviceinfo;

import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.model.LimitSettings;
import com.mobile.eris.model.Order;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseActivity activity;
    public final Order profile;
    public final String label;
    public final LimitSettings settings;

    public ModeClickListener(BaseActivity activity, Order profile, String label, LimitSettings settings, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.profile = profile;
        this.label = label;
        this.settings = settings;
    }

    @Override
    public final void onClick(View v) {
        // Mode 1 uses limit B with kind 1; mode 0 falls through past the switch to limit C with
        // kind 0; any other mode uses limit A with kind 2.
        switch (this.mode) {
            default: {
                int limit = this.settings.getLimitA();
                ViewHelper.openRelationList(this.activity, this.profile, this.label, 2, limit);
                return;
            }
            case 1: {
                int limit = this.settings.getLimitB();
                ViewHelper.openRelationList(this.activity, this.profile, this.label, 1, limit);
                return;
            }
            case 0: 
        }
        // Only the mode-0 path sits inside this try, so its exceptions are logged, while the other
        // modes let theirs reach the caller.
        try {
            int limit = this.settings.getLimitC();
            ViewHelper.openRelationList(this.activity, this.profile, this.label, 0, limit);
            return;
        }
        catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
            return;
        }
    }
}
