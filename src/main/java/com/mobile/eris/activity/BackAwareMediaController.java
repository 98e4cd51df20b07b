/*
 * Media controller for the player screen that closes the screen when the back key is released and
 * still passes every key to the standard controller handling.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.KeyEvent;
import android.widget.MediaController;

public final class BackAwareMediaController extends MediaController {
    public final MediaPlayerActivity activity;

    public BackAwareMediaController(
            final MediaPlayerActivity _owner,
            final MediaPlayerActivity activity) {
        super(activity);

        // The superclass context comes from the second argument, while finish is later called on
        // the first.
        this.activity = _owner;
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        try {
            // Only the key-up of back finishes, so one press does not finish twice; the event
            // still reaches super afterwards.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                this.activity.finish();
            }
            return super.dispatchKeyEvent(event);
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
            // A failure while finishing or dispatching reports the event as not handled.
            return false;
        }
    }
}
