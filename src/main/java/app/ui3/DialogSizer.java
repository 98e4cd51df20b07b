/*
 * Resizes a dialog's window to a fixed width and height when the dialog is shown. Modes 0, 1 and 2
 * run the same code, with owner cast to an AlertDialog. Any other mode treats owner as a
 * SharingController: it sizes that controller's preview dialog and then hands the dialog to the
 * activity's dialog helper. Each branch logs its errors and never throws.
 */
package app.ui3;

import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import R.SharingController;
import app.deviceinfo.CrashReporter;

public final class DialogSizer implements DialogInterface.OnShowListener {

    /**
     * An AlertDialog for modes 0 to 2 and a SharingController otherwise. A wrong type throws
     * inside the try and is only logged.
     */
    public final Object owner;
    /**
     * Target window size, assigned as given to the window's layout params. ClickHandler3 passes
     * rounded fractions of the screen size.
     */
    public final int width;
    public final int height;
    public final int mode;


    public DialogSizer(Object owner, int width, int height, int tag) {
        this.mode = tag;
        this.owner = owner;
        this.width = width;
        this.height = height;
    }


    @Override
    public final void onShow(DialogInterface d) {
        // The dialog passed to onShow is ignored. Each branch reaches its dialog through owner
        // instead.
        switch (mode) {
            case 0: {
                try {
                    Window win = ((androidx.appcompat.app.AlertDialog) this.owner).getWindow();
                    WindowManager.LayoutParams p = win.getAttributes();
                    p.width = this.width;
                    p.height = this.height;
                    win.setAttributes(p);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 1: {
                try {
                    Window win = ((androidx.appcompat.app.AlertDialog) this.owner).getWindow();
                    WindowManager.LayoutParams p = win.getAttributes();
                    p.width = this.width;
                    p.height = this.height;
                    win.setAttributes(p);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            case 2: {
                try {
                    Window win = ((androidx.appcompat.app.AlertDialog) this.owner).getWindow();
                    WindowManager.LayoutParams p = win.getAttributes();
                    p.width = this.width;
                    p.height = this.height;
                    win.setAttributes(p);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            }
            default: {
                SharingController controller = (SharingController) this.owner;
                try {
                    WindowManager.LayoutParams windowParams = controller.previewDialog.getWindow().getAttributes();
                    windowParams.width = this.width;
                    windowParams.height = this.height;
                    controller.previewDialog.getWindow().setAttributes(windowParams);
                    // The preview dialog is registered with the dialog helper only after its size
                    // is applied. A failure while sizing skips the registration.
                    controller.activity.dialogHelper.setDialogActionListener(controller.previewDialog);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
            }
            return;
        }
    }

}
