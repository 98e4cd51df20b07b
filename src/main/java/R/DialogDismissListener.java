/*
 * Closes a dialog when one of its buttons is pressed. Every action value calls dismiss except 23
 * and 24, which call cancel. Actions 14, 16, 20, 26, 27 and the default branch also log any
 * failure from closing.
 */
package R;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    /**
     * Chosen by the caller; values outside 0 to 28, including negatives, take the default branch.
     */
    public final int action;

    public DialogDismissListener(int i) {
        this.action = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Cases differ only in the closing call and in whether it is wrapped in a try. Removing a
        // case sends its value to default, which still dismisses but logs failures instead of
        // throwing.
        switch (this.action) {
            case 0:
                // Cases without a try let any exception from dismiss reach the caller.
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                return;
            case 7:
                dialogInterface.dismiss();
                return;
            case 8:
                dialogInterface.dismiss();
                return;
            case 9:
                dialogInterface.dismiss();
                return;
            case 10:
                dialogInterface.dismiss();
                return;
            case 11:
                dialogInterface.dismiss();
                return;
            case 12:
                dialogInterface.dismiss();
                return;
            case 13:
                dialogInterface.dismiss();
                return;
            case 14:
                // A failure here is logged through CrashReporter with true as the second argument
                // instead of reaching the caller.
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 15:
                dialogInterface.dismiss();
                return;
            case 16:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e1) {
                    CrashReporter.instance.logError(e1, true);
                    return;
                }
            case 17:
                dialogInterface.dismiss();
                return;
            case 18:
                dialogInterface.dismiss();
                return;
            case 19:
                dialogInterface.dismiss();
                return;
            case 20:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            case 21:
                dialogInterface.dismiss();
                return;
            case 22:
                dialogInterface.dismiss();
                return;
            case 23:
                // Unlike dismiss, cancel also notifies the dialog's OnCancelListener when one is
                // set, so only actions 23 and 24 trigger cancel handling.
                dialogInterface.cancel();
                return;
            case 24:
                dialogInterface.cancel();
                return;
            case 25:
                dialogInterface.dismiss();
                return;
            case 26:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            case 27:
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
            case 28:
                dialogInterface.dismiss();
                return;
            default:
                // Only this branch catches Throwable, so errors as well as exceptions from dismiss
                // are logged.
                try {
                    dialogInterface.dismiss();
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
        }
    }
}
