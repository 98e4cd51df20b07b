/*
 * One RadioGroup listener shared by three dialogs, where the variant picks the owner's type: 0 is
 * CoinDialogController, 1 is CustomLevelDialog and any other value is GameSetupDialog. In each
 * case the owner's settings get paused set to true only when one specific radio id is checked, and
 * false for every other id. Errors while setting the flag are logged, not thrown.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.widget.RadioGroup;

import app.customgame.CustomLevelDialog;
import app.live.ui.GameSetupDialog;

import com.mobile.eris.R;

public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final int variant;
    public final Object owner;

    public CheckedChangeListener(Object owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (variant) {
            case 0:
                // The cast sits outside the try, so an owner of the wrong type throws to the
                // caller instead of being logged.
                CoinDialogController controller = (CoinDialogController) owner;
                try {
                    // Only the first choice selects. Any other id, including -1 when the group is
                    // cleared, deselects.
                    if (checkedId == R.id.radio_selection_one) {
                        controller.initialSettings.paused = true;
                    } else {
                        controller.initialSettings.paused = false;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 1:
                CustomLevelDialog dialog = (CustomLevelDialog) owner;
                try {
                    // Only radioPause sets the flag; any other id, including -1 on a cleared
                    // group, clears it.
                    if (checkedId == R.id.radioPause) {
                        dialog.settings.paused = true;
                    } else {
                        dialog.settings.paused = false;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            default:
                // Every variant other than 0 and 1 lands here, so its owner must be a
                // GameSetupDialog.
                GameSetupDialog setupDialog = (GameSetupDialog) owner;
                try {
                    // Only the rbBoy id sets the flag; any other id clears it.
                    if (checkedId == R.id.rbBoy) {
                        setupDialog.settings.paused = true;
                    } else {
                        setupDialog.settings.paused = false;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
