/*
 * Runnable that reports the result of a GameHandler's work on its secondary object, cast to
 * ProgressDialogHelper: mode 0 shows completed, any other mode shows failed.
 */
package app.audiomix;

import app.gifts.GameHandler;
import app.ui4.ProgressDialogHelper;

public final class ActionRunner implements Runnable {
    public final int mode;
    public final GameHandler owner;

    public ActionRunner(GameHandler owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ((ProgressDialogHelper) this.owner.secondary).showCompleted();
                return;
            default:
                ((ProgressDialogHelper) this.owner.secondary).showFailed();
                return;
        }
    }
}
