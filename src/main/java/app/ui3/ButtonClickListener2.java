package app.ui3;

import android.view.View;

/**
 * Action 0 dismisses the BB game dialog (validationDialog), action 1 opens its settings dialog, and
 * any other action dismisses the settings dialog.
 */
public final class ButtonClickListener2 implements View.OnClickListener {
    public final int action;
    public final BroadcastSettingsDialog dialog;

    public ButtonClickListener2(BroadcastSettingsDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.dialog.validationDialog.dismiss();
                return;
            case 1:
                this.dialog.showSettingsDialog();
                return;
            default:
                this.dialog.settingsDialog.dismiss();
                return;
        }
    }
}
