/*
 * Camera switch callbacks whose success and error methods both do nothing.
 */
package video;

import org.webrtc.CameraVideoCapturer;

public final class EmptyCameraSwitchHandler implements CameraVideoCapturer.CameraSwitchHandler
{
    @Override
    public final void onCameraSwitchDone(boolean isFrontCamera)
    {}

    @Override
    public final void onCameraSwitchError(String error)
    {}
}
