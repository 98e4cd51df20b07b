package app.dialogs;

/**
 * Posted by NotificationPopup to close its popup after the delay, passing along the popup's
 * callback.
 */
public final class DismissRunnable implements Runnable {
    public final NotificationPopup owner;

    public DismissRunnable(NotificationPopup owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.holder.dismissDialog(owner.callback);
    }
}
