package dialog;

import android.app.Dialog;

/**
 * The dialog that the next popup is shown over, if any (UiUtils.showDialog sets it).
 */
public final class DialogHolder {
    public static Dialog progressDialog;

    private DialogHolder() {
    }
}
