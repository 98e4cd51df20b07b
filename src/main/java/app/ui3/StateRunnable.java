/*
 * Runs one of three actions on a WordGameManager, chosen by kind. Kind 0 and any kind other than 0
 * or 1 log an analytics event (217 or 219) and lay out the entries again. Kind 1 restarts the turn
 * timer and, when the round is still open, the game is active and a limit is set, replaces the
 * pause timer with a fresh RoundTimer.
 */
package app.ui3;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class StateRunnable implements Runnable {
    public final int kind;
    public final WordGameManager target;

    public StateRunnable(WordGameManager target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                try {
                    AppUtils.trackEvent(217);
                    this.target.layoutEntries(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 1: {
                WordGameBase base = this.target;
                base.cancelTurnTimer();
                // The turn timer is always cancelled first and restarted only when the round's
                // clock runs (round.enabled, the host's start/pause).
                if (base.round.enabled) {
                    base.startTurnTimer();
                }
                // The limit is in seconds: a limit of 30 gives a RoundTimer of 30000 ms, and a
                // limit of 0 or less starts no timer.
                if ((!base.isRoundOver() && base.game.active) && base.round.limit > 0) {
                    // The existing pause timer is cancelled before the field is overwritten with
                    // the new one.
                    base.cancelPauseTimer();
                    RoundTimer timer = new RoundTimer(base, base.round.limit * 1000,
                            0);
                    base.pauseTimer = timer;
                    // busy is already true when the timer starts counting.
                    base.busy = true;
                    timer.start();
                }
                return;
            }
            default: {
                try {
                    AppUtils.trackEvent(219);
                    this.target.layoutEntries(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
