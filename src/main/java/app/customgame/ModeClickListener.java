/*
 * Handles clicks from the custom level dialog. Modes 0 and 1 call moveSelection with true and
 * false, and any other mode closes the dialog if it is showing and then refreshes the screen's
 * game controller. Each action reports its exceptions instead of throwing them.
 */
package app.customgame;

import app.deviceinfo.CrashReporter;

import android.app.Dialog;
import android.view.View;

/** Click actions of the custom level dialog, chosen by mode. */
public final class ModeClickListener implements View.OnClickListener {

    public final int mode;
    public final CustomLevelDialog owner;

    public ModeClickListener(CustomLevelDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                CustomLevelDialog owner = this.owner;
                // getClass() runs before the try, so a null owner throws NullPointerException here
                // rather than being reported.
                owner.getClass();
                try {
                    owner.moveSelection(true);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            case 1: {
                CustomLevelDialog owner = this.owner;
                owner.getClass();
                try {
                    owner.moveSelection(false);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            default: {
                CustomLevelDialog owner = this.owner;
                owner.getClass();
                try {
                    Dialog dialog = owner.dialog;
                    // The dialog is dismissed only if it exists and is showing. The refresh below
                    // runs either way.
                    if (dialog != null && dialog.isShowing()) {
                        owner.dialog.dismiss();
                    }
                    owner.presenter.activity.screen.getGameController().refresh();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }
}
