/*
 * Runnable that performs one of three chat input panel tasks, chosen by the action code. 0 stores
 * the root layout's on-screen y in the panel's inputMode; 1 starts audio or video recording
 * according to the voice toggle's tag; any other value shows an invalid-attachments message. Each
 * task logs and swallows its own exceptions.
 */
package app.ui;

import android.widget.EditText;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.ui4.ActivityTracker;
import app.layout.Position;

public final class DeferredAction implements Runnable {

    public final int action;
    public final ChatInputPanel host;

    public DeferredAction(ChatInputPanel p, int type) {
        action = type;
        host = p;
    }

    @Override
    public final void run() {
        int i = action;
        if (i == 0)
        try {
            // Only the y coordinate is kept, and the action variable is reused to hold it.
            i = AppUtils.getLocationOnScreen(host.rootLayout).y;
            host.inputMode = i;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        } else
        if (i == 1) {
            try {
                AppUtils.trackEvent(261);
                // A tag of "AS" starts audio and "VS" starts video; any other tag starts nothing.
                if ("AS".equals(host.voiceToggleButton.getTag()))
                    host.recordTimer.startAudioRecording(); else
                if ("VS".equals(host.voiceToggleButton.getTag()))
                    host.recordTimer.startVideoRecording(null, null);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else {
            try {
                EditText input = host.inputEditText;
                // With no input field, the message falls back to the top activity's snack bar,
                // which has no top positioning.
                if (input != null)
                    UiUtils.showSnackBar(input, AppUtils.getString(R.string.invalid_message_attachments), Position.TOP);
                else ActivityTracker.getTopActivity().showSnackBar(AppUtils.getString(R.string.invalid_message_attachments));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
