/*
 * Handles a button click whose kind, fixed at construction, picks one of four level-editor actions
 * on the shared LevelController: show help, save, confirm applying, or open the state dialog. Any
 * exception from the chosen action is logged instead of reaching the click dispatcher.
 */
package app.bubble;

import android.view.View;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.gamehelp.HelpDialogController;
import app.ui3.CallbackHandler;

public final class ActionClickListener2 implements View.OnClickListener {

    final public int kind;
    final public LevelController owner;

    public ActionClickListener2(LevelController store, int k) {
        this.kind = k;
        this.owner = store;
    }

    @Override
    public final void onClick(View view) {
        LevelController store = this.owner;

        try {
            boolean empty = false;
            switch(this.kind) {
                case 0:
                    // The help controller is made on first use and kept on the store, so later
                    // clicks reuse the same instance.
                    if(store.helpDialog == null) {
                        store.helpDialog = new HelpDialogController(store.game);
                    }

                    store.helpDialog.showHelpDialog();
                    break;
                case 1:
                    if(LevelController.validateBoard(store, true)) {
                        PageLabel page = (PageLabel) store.game.stateHolder.config.source;
                        // Set whenever validation passes and before either branch, so it holds
                        // even when only a confirm dialog is shown.
                        store.saving = true;
                        // With no page source the level is saved with empty true, and a left page
                        // saves with false; any other page only asks for confirmation, which
                        // CallbackHandler kind 9 receives.
                        if(page == null || page.isLeft) {
                            if(page == null) {
                                empty = true;
                            }

                            LevelController.saveLevel(store, empty);
                        } else {
                            AppDialogs.INSTANCE.showConfirm(null, AppUtils.getString(R.string.uploading_thank_you_message), new CallbackHandler(this, 9));
                        }
                    }
                    break;
                case 2:
                    AppDialogs.INSTANCE.showConfirm(null, AppUtils.getString(R.string.apply_custom_message), new CallbackHandler(this, 10));
                    break;
                default:
                    store.game.activityRef.showStateDialog(store, store.slots);
            }

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

}
