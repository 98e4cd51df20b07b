/*
 * Dismiss listener that takes a mode but does nothing on dismissal: onDismiss reads the mode and
 * returns, so attaching it leaves the dialog's dismissal unchanged.
 */
package R;

import android.content.DialogInterface;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final int mode;


    public DismissListener2(int i) {
        this.mode = i;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = this.mode;
    }

    private final void emptyHandlerA(DialogInterface dialogInterface) {
    }

    private final void emptyHandlerB(DialogInterface dialogInterface) {
    }

    private final void emptyHandlerC(DialogInterface dialogInterface) {
    }

    private final void emptyHandlerD(DialogInterface dialogInterface) {
    }
}
