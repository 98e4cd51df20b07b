/*
 * Dispatches one view click by an integer action code to the object it was built with: code 0
 * opens the coin top-up screen from a reaction overlay, code 1 finishes a progress dialog helper,
 * and any other code copies the selected items of a multi-select controller.
 */
package app.ui4;

import android.content.Intent;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.TopUpCoinsActivity;

public final class ActionClickListener implements View.OnClickListener {

    public final int action;
    public final Object target;

    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0:
                // The target must be a ReactionOverlay, and its host must be a BaseActivity; this
                // cast runs before the try, so a mismatched target is not reported through
                // CrashReporter.
                final ReactionOverlay overlay = (ReactionOverlay) target;
                try {

                    // The static field is set before the launch, so it holds this overlay even if
                    // startActivity throws.
                    ReactionOverlay.lastClicked = overlay;
                    Intent intent = new Intent((BaseActivity) overlay.host, TopUpCoinsActivity.class);
                    ((BaseActivity) overlay.host).startActivity(intent);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                try {
                    ((ProgressDialogHelper) target).finishAndNotify();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try {
                    MultiSelectController.copySelectedItems((MultiSelectController) target);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
    
}
