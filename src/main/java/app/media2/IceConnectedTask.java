/*
 * Runs on the UI thread when PeerObserver sees ICE connect. It sets call status 255, marks the
 * MediaCall as answered, and posts a CallToggleTask with true to the call activity. Errors are
 * logged, not thrown.
 */
package app.media2;

import android.app.Activity;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class IceConnectedTask implements Runnable {
    public final PeerObserver observer;

    public IceConnectedTask(PeerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        try {
            AppUtils.setCallStatus(255);

            // Mark as answered and update UI
            MediaCall call = (MediaCall) observer.connection.call;
            call.isAnswered = true;
            CallViewManager ui = call.callUi;

            Activity callActivity = ui.callActivity;
            // With no call activity, only the status and the answered flag change.
            if (callActivity != null) {
                callActivity.runOnUiThread(new CallToggleTask(ui, true, 1));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
