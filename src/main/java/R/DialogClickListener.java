/*
 * Click handler for a dialog button: it reports a boolean to
 * LiveBroadcastScreen.notifyRecordingChanged and then dismisses the dialog.
 */
package R;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogClickListener implements View.OnClickListener {

    public final int action;
    public final LiveBroadcastScreen target;
    public final AlertDialog dialog;

    public DialogClickListener(LiveBroadcastScreen screen, AlertDialog dialog, int action) {
        this.action = action;
        this.target = screen;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 reports false and every other action value reports true; in both cases the
        // report comes before the dismiss.
        switch (action) {
            case 0:
                target.notifyRecordingChanged(false);
                dialog.dismiss();
                return;
            default:
                target.notifyRecordingChanged(true);
                dialog.dismiss();
                return;
        }
    }
}
