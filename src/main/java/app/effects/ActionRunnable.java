package app.effects;

import app.bubble.EventRelay;
import app.deviceinfo.CrashReporter;

/**
 * Mode 0 attaches the relay as target and turns animation on; any other mode dispatches the relay.
 */
public final class ActionRunnable implements AnimatedRowLayout {
    public final int mode;
    public final BaseActivity owner;
    public final EventRelay relay;

    public ActionRunnable(BaseActivity owner, EventRelay relay, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.relay = relay;
    }

    @Override
    public final void execute() {
        switch (mode) {
            case 0: {
                EventRelay relay = this.relay;
                BaseActivity owner = this.owner;
                try {
                    BaseActivity.attachTarget(owner, relay);
                    owner.setAnimating(true);
                } catch (Exception exception) {
                    // The owner recovers the relay before the error is logged; nothing is
                    // rethrown.
                    owner.recover(relay);
                    CrashReporter.instance.logError(exception, true);
                }
                return;
            }
            default:
                try {
                    this.owner.dispatch(relay);
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return;
        }
    }
}
