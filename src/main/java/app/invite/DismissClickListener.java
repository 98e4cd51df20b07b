package app.invite;

import app.deviceinfo.CrashReporter;
import app.ui3.CallbackHandler;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

/**
 * The send button of InviteUi's free-text dialog (kind 0): the dialog, kept as the layout's tag,
 * is dismissed and the typed text goes to the callback (CallbackHandler kind 28 sends it as the
 * invite reply's reason).
 */
public final class DismissClickListener implements View.OnClickListener {
    public final EditText input;
    public final CallbackHandler callback;
    public final View layout;
    public final int kind;

    public DismissClickListener(EditText input, CallbackHandler callback, View layout, int kind) {
        this.input = input;
        this.callback = callback;
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        try {
            String text = this.input.getText().toString().trim();
            ((Dialog) this.layout.getTag()).dismiss();
            this.callback.onSuccesfull(text);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
