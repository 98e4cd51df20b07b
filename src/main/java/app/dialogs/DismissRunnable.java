package app.dialogs;

import android.view.ViewGroup;

import app.popup.DialogView;

/**
 * Posted by NotificationPopup to close its popup after the delay, passing along the popup's
 * callback. Kind 1 takes a closed DialogView off its parent.
 */
public final class DismissRunnable implements Runnable {
    public final NotificationPopup owner;
    public final DialogView dialogView;
    public final int kind;

    public DismissRunnable(NotificationPopup owner) {
        this.owner = owner;
        this.dialogView = null;
        this.kind = 0;
    }

    public DismissRunnable(DialogView dialogView, int kind) {
        this.owner = null;
        this.dialogView = dialogView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ViewGroup parent = (ViewGroup) dialogView.getParent();
            if (parent != null) {
                parent.removeView(dialogView);
            }
            return;
        }
        owner.holder.dismissDialog(owner.callback);
    }
}
