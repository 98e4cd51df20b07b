/*
 * Click handler for MediaPickerDialog buttons. Kind 0 calls requestPermissions(false), kind 1
 * calls requestPermissions(true), and any other kind dismisses the owner's dialog.
 */
package app.callback;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public final class DialogDismissListener implements View.OnClickListener {
    public final int kind;
    public final MediaPickerDialog owner;

    public DialogDismissListener(MediaPickerDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:

                owner.requestPermissions(false);
                break;
            case 1:

                owner.requestPermissions(true);
                break;
            default:

                AppCompatDialog dialog = owner.dialog;
                // A null dialog means there is nothing to dismiss, so the click is ignored.
                if (dialog != null) {
                    dialog.dismiss();
                }
        }
    }
}
