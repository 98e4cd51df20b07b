/*
 * Runnable that applies one change to a call screen held by a CallViewManager, where the boolean
 * means something different in each mode. Mode 0 switches the local video preview on or off. Any
 * other mode treats the boolean as the result of connecting: it either stops the ringtone and
 * binds the call view, or shows a retry toast. Any Exception in either branch is caught and passed
 * to CrashReporter.
 */
package app.media2;

import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.MediaCallActivity;

public final class CallToggleTask implements Runnable {
    public final CallViewManager callRef;
    public final boolean enable;
    /**
     * Selects the branch in run: 0 is the preview toggle, and every other value is the connection
     * result.
     */
    public final int mode;
    public CallToggleTask(CallViewManager ref, boolean enable, int mode) {
        this.mode = mode;
        callRef = ref;
        this.enable = enable;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // show or hide the local video view
                CallViewManager ref = callRef;
                try {
                    MediaCallActivity callActivity =  ref.callActivity;
                    // Assigns enable to videoActive, then branches on the new value.
                    if (callActivity.videoActive = enable) {
                        // The preview layout is reset in both branches before the local view's
                        // visibility changes.
                        callActivity.resetPreviewLayout();
                        ref.localView.setVisibility(View.VISIBLE);
                        // Lays out the now-visible local view through the manager, with false
                        // passed as the second argument.
                        ref.layoutRenderer(ref.localView,
                                false);
                    } else {
                        callActivity.resetPreviewLayout();
                        ref.localView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                // connection result: bind the call view on success, otherwise ask to retry
                try {
                    // Reported before the branch, so it runs for both success and failure.
                    AppUtils.reportCode(252);
                    if (enable) {
                        if (callRef.callSession.ringtone != null) {
                            callRef.callSession.ringtone.stop();
                        }
                        // The first argument is the negation of initiator, so it is true only on
                        // the side that did not start the call.
                        callRef.callActivity.bindCallView(!callRef.callSession.initiator, true, callRef.callInfo);
                        // enable is always true here, so this only ever shows the video layout.
                        callRef.showVideoLayout(enable);
                    } else {
                        callRef.callActivity.showToast("Please retry connecting");
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    break;
                }
                break;
        }
    }
}
