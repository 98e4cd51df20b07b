/*
 * Closes the dialog on any button; the code is stored, but every branch reaches the same dismiss.
 */
package app.ui4;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int code;

    public DismissClickListener(int code) {
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 1:
                break;
            case 0:
                break;
            default:
                break;
        }
        dialog.dismiss();
    }
}
