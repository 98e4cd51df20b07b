package app.ui3;

import android.view.View;

/**
 * Action 0 dismisses the main dialog, action 1 applies the changes, and any other action dismisses
 * the secondary dialog.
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
                this.dialog.mainDialog.dismiss();
                return;
            case 1:
                this.dialog.applyChanges();
                return;
            default:
                this.dialog.secondaryDialog.dismiss();
                return;
        }
    }
}
