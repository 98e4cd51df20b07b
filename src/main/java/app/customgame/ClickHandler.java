/*
 * Handles clicks for a GameDialogController: kind 0 dismisses its dialog, and any other kind opens
 * the popup menu anchored on the clicked view. Exceptions from either action are logged, not
 * thrown to the view.
 */
package app.customgame;

import app.deviceinfo.CrashReporter;

import android.view.View;
import android.widget.ImageView;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final GameDialogController owner;

    public ClickHandler(GameDialogController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                try {
                    this.owner.dialog.dismiss();
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            default: {
                try {
                    // The clicked view must be an ImageView; any other view raises a
                    // ClassCastException that the catch logs.
                    GameDialogController.showPopupMenu(this.owner, (ImageView) view);
                }
                catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
        }
    }
}
