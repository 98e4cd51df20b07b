/*
 * Handles clicks in a spin trial dialog, chosen by kind. Kind 0 spins the wheel again, and kind 1
 * closes the dialog and sends the won gifts through a queue. Any other kind only dismisses the
 * dialog.
 */
package R;

import android.view.View;

import app.deviceinfo.CrashReporter;

import java.util.Random;
import java.util.Stack;

public final class ControlClickListener implements View.OnClickListener {
    public final int kind;
    public final TrialDialog host;

    public ControlClickListener(TrialDialog host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(View clicked) {
        switch (kind) {
            case 0:
                try {
                    // The previous angle is reduced to 0..359 and becomes the start of the next
                    // spin. For example, a previous degree of 1000 leaves degreeOld at 280.
                    host.state.degreeOld = host.state.degree % 360;
                    // nextInt(360) returns 0 to 359, so the new target is always between 720 and
                    // 1079.
                    host.state.degree=new Random().nextInt(360)+720;//at least two full turns
                    // The trial counter goes up before the animation starts.
                    host.state.currentTrial++;
                    host.startSpinAnimation();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            case 1:
                try {
                host.dialog.dismiss();
                // firstly clear stack
                host.giftQueue = new Stack<>();

                // A
                for (int i = 0; i < host.state.success1; i++) {
                    // Each gift is pushed once per success, so success1 = 2 pushes gift1 twice; a
                    // count of zero or less pushes nothing.
                    TrialDialog.queueGift(host, host.state.gift1);
                }
                // B
                for (int i = 0; i < host.state.success2; i++) {
                    TrialDialog.queueGift(host, host.state.gift2);
                }
                // C
                for (int i = 0; i < host.state.success3; i++) {
                    TrialDialog.queueGift(host, host.state.gift3);
                }
                // D
                for (int i = 0; i < host.state.success4; i++) {
                    TrialDialog.queueGift(host, host.state.gift4);
                }
                // The overlay is switched and sending starts only when at least one gift was
                // queued.
                if (host.giftQueue.size() > 0) {
                    host.activity.screen.updateOverlay("gift", false);
                    TrialDialog.sendNextGift(host);
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        break;
            case 2:
        host.dialog.dismiss();
        break;
            default:
        host.dialog.dismiss();
        break;
}
    }
}
