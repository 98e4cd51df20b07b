/*
 * Routes a boolean state-change callback to one of six branches that run validation routines or
 * show a message, chosen by the type code fixed at construction. The target is cast according to
 * that code, so each code must be paired with its target class: 0 a BroadcastOverlayController, 1
 * a ClickActionHandler, 2 a MultiClickListener, 3 a DialogClickListener2, 4 a
 * DialogActionListener, and any other code the live-package DialogActionListener. No branch reads
 * the enabled flag.
 */
package app.ui3;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.broadcast.ui.CoinDialogController;
import app.broadcast.ui.DialogClickListener2;
import app.customgame.CustomLevelDialog;
import app.customgame.DialogActionListener;
import app.deviceinfo.ClickActionHandler;
import app.deviceinfo.CrashReporter;
import app.gifts.MultiClickListener;
import app.live.ui.GameSetupDialog;
import app.ui4.ToggleListener;

public final class ActionAdapter implements ToggleListener {
    public final int type;
    public final Object target;

    public ActionAdapter(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onStateChanged(boolean enabled) {
        switch (this.type) {
            case 0:
                ((BroadcastOverlayController) this.target).showRequirementMessage();
                break;
            case 1:
                try {
                    ClickActionHandler actionHandler = (ClickActionHandler) this.target;
                    // The handler's five slots are cast to the dialog, four edit fields and a
                    // label in the order the validator takes them; a ClassCastException here is
                    // caught and logged below.
                    BroadcastSettingsDialog.validateInput((BroadcastSettingsDialog) actionHandler.owner, (AppCompatEditText) actionHandler.secondary, (AppCompatEditText) actionHandler.tertiary, (AppCompatEditText) actionHandler.quaternary, (AppCompatEditText) actionHandler.extra, (TextView) actionHandler.primary);
                } catch (Exception e) {
                    // Failures in branches 1 to 5 are logged with the flag true and swallowed, so
                    // the listener does not rethrow them.
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 2:
                try {
                    MultiClickListener multiClickListener = (MultiClickListener) this.target;
                    WordGameManager.validateBet((WordGameManager) multiClickListener.owner, (AppCompatEditText) multiClickListener.context, (TextView) multiClickListener.argument, (TextView) multiClickListener.extra);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 3:
                try {
                    CoinDialogController.validate(((DialogClickListener2) this.target).dialog);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 4:
                try {
                    CustomLevelDialog.validateInput(((DialogActionListener) this.target).owner);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    GameSetupDialog.validateInputs(((app.live.ui.DialogActionListener) this.target).dialogs);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
