/*
 * Waits for an avatar bitmap and then starts the slide-in of a notification layout through
 * InviteNotifier.animateIn, so the layout is not placed on screen before its image is ready; the
 * bitmap itself is ignored.
 */
package app.invite;

import app.deviceinfo.CrashReporter;
import app.ui3.CallbackHandler;

import android.graphics.Bitmap;
import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.BitmapCallback;

public final class ImageLoadedCallback implements BitmapCallback {
    public final int mode;
    public final InviteNotifier owner;
    public final LiveVideoBroadcastActivity activity;
    public final View view;

    public ImageLoadedCallback(InviteNotifier owner, LiveVideoBroadcastActivity activity, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        // Mode 0, used for invite-count cards, enters from the left edge; any other mode, which
        // reply cards use as 1, enters from the right.
        switch (this.mode) {
            case 0:
                try {
                InviteNotifier.animateIn(this.owner, this.activity, this.view, false, new CallbackHandler(this, 26));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                InviteNotifier.animateIn(this.owner, this.activity, this.view, true, new CallbackHandler(this, 27));
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                break;
        }
    }
}
