/*
 * Drives two kinds of one-second countdown from one CountDownTimer subclass. The constructor
 * chosen fixes kind, and kind decides whether target is treated as a VersusRoundController or as a
 * Toast. For a round, each tick writes the whole seconds left into the round's TimerState and the
 * BattleOverlay, and finishing settles the round. For a toast, each tick shows it again and
 * finishing cancels it. Errors are logged with true for rounds and false for toasts.
 */
package R;

import android.os.CountDownTimer;
import android.widget.Toast;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;

public final class CountdownToastTimer extends CountDownTimer {

    public final int kind;
    public final Object target;

    public CountdownToastTimer(VersusRoundController owner, long millisInFuture) {
        // Ticks every 1000 ms, so onTick sees roughly whole-second steps.
        super(millisInFuture, 1000);
        kind = 0;
        this.target = owner;
    }

    public CountdownToastTimer(long durationMs, Toast toast) {
        super(durationMs, 1000);
        kind = 1;
        this.target = toast;
    }

    @Override
    public void onFinish() {
        switch (kind) {
            case 0:
                VersusRoundController controller = (VersusRoundController) this.target;
                try {
                    VersusRoundController.settleRound(controller);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                Toast toast = (Toast) this.target;
                try {
                    toast.cancel();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        switch (kind) {
            case 0:
                try {
                    // Integer division drops the fraction, so 4700 ms left gives 4.
                    int remaining = (int) millisUntilFinished / 1000;
                    VersusRoundController ctx = (VersusRoundController) this.target;
                    TimerState round = (TimerState) ctx.round;
                    round.time = remaining;
                    ((BattleOverlay) ctx.roundView).updateTimer(remaining);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                Toast toast = (Toast) this.target;
                try {
                    toast.show();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
        }
    }
}
