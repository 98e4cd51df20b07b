/*
 * Runs one of two board actions when executed as an ItemSource, chosen by kind. Kind 0 cancels
 * pending actions and moves the session board to phase 2, logging a failure with the false flag;
 * other kinds act only in preview and log with true.
 */
package app.bubble;

import app.bubble2.ItemSource;
import app.deviceinfo.CrashReporter;

public final class ActionRunner implements ItemSource {

    public final int kind;
    public final BubbleBoard owner;

    public ActionRunner(BubbleBoard specificBubbleBoard, int k) {
        this.owner = specificBubbleBoard;
        this.kind = k;
    }


    @Override
    public final void execute() {
        switch(this.kind) {
            case 0:
                try {
                    // Pending actions are cancelled first; if that throws, the phase is left as it
                    // was.
                    this.owner.game.pendingActions.cancelPending();
                    this.owner.game.sessionHolder.getBoard().setPhase(2);
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }

                break;
            default:
                try {
                    // Any kind other than 0 acts only in preview: it cancels the pending actions, then shows
                    // screen 1.
                    if (this.owner.game.isPreview) {
                        this.owner.game.pendingActions.cancelPending();
                        this.owner.game.screen.onTurnFinished(1);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
        }
    }
}
