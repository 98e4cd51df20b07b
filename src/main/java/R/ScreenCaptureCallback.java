/*
 * Stops the recorder service's recording when the MediaProjection this callback is registered on
 * reports through onStop that it has stopped.
 */
package R;

import android.media.projection.MediaProjection;

import com.mobile.eris.broadcast.BroadcastRecorderService;

public final class ScreenCaptureCallback extends MediaProjection.Callback {
    public final BroadcastRecorderService service;

    public ScreenCaptureCallback(BroadcastRecorderService broadcastRecorderService) {
        this.service = broadcastRecorderService;
    }

    @Override
    public final void onStop() {
        this.service.stopRecording();
    }
}
