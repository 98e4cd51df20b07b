package R;

import app.face.EncodingVideoProcessor;
import app.deviceinfo.CrashReporter;

import net.midezo.yasea.SrsCameraView;

/**
 * Once the camera view has been measured, the face session rebuilds its shared photo at the new
 * size (CurrentSession.scheduleRetry, called bindCameraView). textureInterceptor.delegate
 * must be an EncodingVideoProcessor, otherwise the cast fails and the failure is only logged.
 */
public final class MeasureListener implements SrsCameraView.MeasureCallback {

    public final BroadcastController owner;
    public final SrsCameraView cameraView;

    public MeasureListener(BroadcastController owner, SrsCameraView cameraView) {
        this.owner = owner;
        this.cameraView = cameraView;
    }

    @Override
    public final void onMeasure() {
        try {
            EncodingVideoProcessor processor;
            processor = (EncodingVideoProcessor) this.owner.textureInterceptor.target;
            processor.getOrCreateEncoder().scheduleRetry(this.cameraView);
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);

        }
    }
}
