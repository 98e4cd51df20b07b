/*
 * Handles the result of a load for a LiveBroadcastScreen, choosing its behavior by the mode given
 * when it is built. Mode 0 sends a close request with audioOnly set to false through the chat
 * command handler and then hides the video. Any other mode sends the first result object as a chat
 * message, collapses the input area and hides the soft keyboard. Exceptions raised during success
 * handling go to the crash reporter instead of propagating.
 */
package R;

import android.view.inputmethod.InputMethodManager;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;

public final class ActionResultCallback implements LoadCallback {
    public final int mode;
    public final LiveBroadcastScreen session;

    public ActionResultCallback(LiveBroadcastScreen session, int mode) {
        this.mode = mode;
        this.session = session;
    }

    @Override
    public final void onFailed(Object... objects) {
        switch (this.mode) {
            default:
        }
    }

    @Override
    public final void onSuccesfull(Object... objects) {
        switch (this.mode) {
            case 0: {
                LiveBroadcastScreen broadcastScreen = this.session;
                try {
                    // The request is sent before the video is hidden, so if sending throws, the
                    // video visibility stays as it was.
                    broadcastScreen.chatCommandHandler.sendCloseRequest("<audioOnly>false</audioOnly>");
                    broadcastScreen.setVideoVisible(false);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                LiveBroadcastScreen broadcastScreen = this.session;
                if (objects != null) {
                    try {
                        // A null or empty result sends nothing and leaves the input and keyboard
                        // untouched; String.valueOf turns a non-string first object into its text
                        // form.
                        if (objects.length > 0) {
                            broadcastScreen.sendMessage(String.valueOf(objects[0]), true);
                            broadcastScreen.inputExpanded = true;
                            broadcastScreen.setInputExpanded(null, false);
                            ((InputMethodManager) broadcastScreen.activity.getSystemService("input_method")).hideSoftInputFromWindow(broadcastScreen.messageInput.getWindowToken(), 0);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                return;
            }
        }
    }
}
