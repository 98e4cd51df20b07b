/*
 * Runs on the UI thread when PeerObserver sees ICE disconnect. It sets call status 256, marks the
 * MediaCall as unanswered, posts a CallToggleTask with false to the call activity if there is one,
 * and then shows a snackbar.
 */
package app.media2;

import android.app.Activity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class IceDisconnectedTask implements Runnable {
    public final PeerObserver observer;

    public IceDisconnectedTask(PeerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        CallConnection connection = this.observer.connection;
        try {
            AppUtils.setCallStatus(256);

            // Update UI
            MediaCall call = (MediaCall) connection.call;
            call.isAnswered = false;
            CallViewManager ui = call.callUi;
            Activity callActivity = ui.callActivity;
            if (callActivity != null) {
                callActivity.runOnUiThread(new CallToggleTask(ui, false, 1));
            }

            // Show disconnection message
            connection.activity.showSnackBar("ICE connection disconnected");

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
