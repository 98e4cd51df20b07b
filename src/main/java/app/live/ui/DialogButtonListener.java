/*
 * Handles three buttons of the setup dialog by action code. Code 0 closes the main dialog if it is
 * showing and then stops the screen's player. Code 1 calls moveSelection(true) on the level
 * picker, and any other code calls moveSelection(false). Each path logs and swallows its
 * exceptions.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;

import android.app.Dialog;
import android.view.View;

public final class DialogButtonListener implements View.OnClickListener {
    public final int action;
    public final GameSetupDialog dialogs;

    public DialogButtonListener(GameSetupDialog dialogs, int action) {
        this.action = action;
        this.dialogs = dialogs;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                GameSetupDialog gameSetupDialog = this.dialogs;
                // getClass() only dereferences the field, so a null dialogs reference fails here,
                // before the try, and is not logged.
                gameSetupDialog.getClass();
                try {
                    Dialog dialog = gameSetupDialog.dialog;
                    // With both checks in place this also works before the dialog has been created
                    // or after it has closed, and the player is stopped in either case.
                    if (dialog != null && dialog.isShowing()) {
                        gameSetupDialog.dialog.dismiss();
                    }
                    gameSetupDialog.controller.activity.screen.getPlayer().stop();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

            case 1:
                GameSetupDialog gameSetupDialog2 = this.dialogs;
                gameSetupDialog2.getClass();
                try {
                    gameSetupDialog2.holder.moveSelection(true);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

            default:
                GameSetupDialog gameSetupDialog3 = this.dialogs;
                gameSetupDialog3.getClass();
                try {
                    gameSetupDialog3.holder.moveSelection(false);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
