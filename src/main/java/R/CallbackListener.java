package R;

import app.deviceinfo.CrashReporter;

/**
 * The answer to a coin offer, by kind. Kind 8 is the live screen's coin-spending switch
 * (ControlClickListener2 mode 2): a confirmed offer switches spending on and enables the send icon;
 * a cancelled one leaves it off.
 */
public final class CallbackListener implements app.ui4.CallbackListener {
    public final Object owner;
    public final int kind;

    public CallbackListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onConfirm() {
        try {
            ControlClickListener2 control = (ControlClickListener2) this.owner;
            control.owner.coinsSpendEnabled = true;
            control.owner.setSendIcon(control.icon, true, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onCancel() {
    }
}
