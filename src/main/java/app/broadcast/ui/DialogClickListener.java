/*
 * One click listener for CoinDialogController buttons, where the variant picks the action: 0
 * closes the dialog and the game, 1 calls navigate(true) on the scene view, and any other value
 * calls navigate(false). Errors are logged, not thrown.
 */
package app.broadcast.ui;

import app.deviceinfo.CrashReporter;

import android.app.Dialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int variant;
    public final CoinDialogController owner;

    public DialogClickListener(CoinDialogController owner, int variant) {
        this.variant = variant;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (variant) {
            case 0: {
                CoinDialogController owner = this.owner;
                try {
                    Dialog dialog = owner.dialog;
                    // Dismissed only if showing, so a closed or never-created dialog is skipped.
                    if (dialog != null && dialog.isShowing()) {
                        owner.dialog.dismiss();
                    }
                    // The game is closed even when there was no dialog to dismiss.
                    owner.session.activity.screen.getGameController().closeGame();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            case 1: {
                CoinDialogController owner = this.owner;
                try {
                    // True and false select the two navigation directions, shared with the default
                    // case below.
                    owner.sceneView.navigate(true);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default: {
                CoinDialogController owner = this.owner;
                try {
                    owner.sceneView.navigate(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
