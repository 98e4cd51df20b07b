package app.effects;

import app.bubble.EventRelay;
import app.deviceinfo.CrashReporter;

/**
 * Mode 0 applies the cascade's tile changes with the relay; any other mode advances to the next
 * cascade step.
 */
public final class ActionRunnable implements AnimatedRowLayout {
    public final int mode;
    public final GameConstants owner;
    public final EventRelay relay;

    public ActionRunnable(GameConstants owner, EventRelay relay, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.relay = relay;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0: {
                EventRelay relay = this.relay;
                GameConstants owner = this.owner;
                try {
                    // The matched row has been drawn: write the fallen, spawned and upgraded tiles
                    // (which schedules their own frames).
                    GameConstants.applyChanges(owner, relay);
                } catch (Exception exception) {
                    // The owner hands the relay its finish before the error is logged; nothing is
                    // rethrown.
                    owner.notifyDone(relay);
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            default:
                try {
                    this.owner.advanceState(relay);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
        }
    }
}
