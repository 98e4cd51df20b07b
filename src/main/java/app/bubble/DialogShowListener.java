/*
 * Reacts to a dialog appearing, chosen by kind. Kind 0 queues ActionRunnable kind 13 on the
 * level's root view, then shows the move-inventory message inside the level view at the top. Other
 * kinds focus the edit field and ask the input method service to show the soft keyboard.
 */
package app.bubble;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.bubble.core.BSLevelView;

import app.broadcast.team.TeamPanel;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.layout.Position;
import app.ui3.ActionRunnable;

/**
 * Runs when a dialog is shown. Kind 0 needs a LevelController and a BSLevelView, and other kinds
 * need a TeamPanel and an AppCompatEditText.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final int kind;
    public final Object owner;
    public final View view;

    public DialogShowListener(View host, int k, Object store) {
        this.kind = k;
        this.owner = store;
        this.view = host;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch(this.kind) {
            case 0: {
                LevelController store = (LevelController) this.owner;
                try {
                    // post runs the runnable on a later pass of the UI thread, after this method
                    // returns and the message below is shown.
                    store.rootView.post(new ActionRunnable(this, 13));
                    UiUtils.showDialogInView(store.dialog, (BSLevelView)this.view, AppUtils.getString(R.string.move_inventory_message), Position.TOP);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            default: {
                // This cast sits before the try, so a view of another type throws out of onShow
                // instead of being logged.
                View editText = (AppCompatEditText) this.view;
                try {
                    // Focus comes first so the keyboard attaches to this field; "input_method" is
                    // Context.INPUT_METHOD_SERVICE, and flag 0 passes no extra options.
                    editText.requestFocus();
                    ((InputMethodManager)((TeamPanel)this.owner).activity.getSystemService("input_method")).showSoftInput(editText, 0);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
        }
    }

}
