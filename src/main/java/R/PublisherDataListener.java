package R;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import net.midezo.yasea.SrsPublisher;

import app.deviceinfo.CrashReporter;

/**
 * Data listener for the RTMP publisher that only reports whether face effects are running and
 * ignores raw frames.
 */
public final class PublisherDataListener implements SrsPublisher.IDataListener
{
    public final BroadcastController owner;

    public PublisherDataListener(final BroadcastController owner) {
        this.owner = owner;
    }

    @Override
    public boolean isActive() {
        final BroadcastController owner = this.owner;
        try {
            final LiveVideoBroadcastActivity liveActivity = owner.liveActivity;
            // True only when a face effect controller exists, has started, and the activity is not
            // finishing. Any exception, such as a null screen, yields false and is logged with the
            // false flag.
            return liveActivity.screen.faceEffectController != null && !liveActivity.finishing && liveActivity.screen.faceEffectController.started;
        }
        catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
            return false;
        }
    }

    @Override
    public void onFrame(final byte[] array, final int n, final int n2, final byte[] array2, final int n3, final int n4) {
    }
}
