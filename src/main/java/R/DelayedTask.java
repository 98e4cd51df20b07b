/*
 * Runnable posted to act later on a VersusRoundController, with mode choosing the action. Mode 0
 * settles the round through the same settleRound call that CountdownToastTimer makes when it
 * finishes. Any other mode casts the controller's callback to TaskHandler and sends a versus
 * update with null, null and 0. Exceptions are logged, not rethrown.
 */
package R;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;

public final class DelayedTask implements Runnable {

    public final int mode;
    public final VersusRoundController owner;

    public DelayedTask(VersusRoundController owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                VersusRoundController battleRound = this.owner;
                try {
                    VersusRoundController.settleRound(battleRound);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default: {
                VersusRoundController tournamentController = this.owner;
                try {
                    ((TaskHandler) tournamentController.callback)
                            .sendVersusUpdate(null, null, 0);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
        }
    }
}
