/*
 * Auto-focus callback that ignores the focus result and the camera.
 */
package app.camera;

import android.hardware.Camera;

public final class EmptyAutoFocusCallback implements Camera.AutoFocusCallback {

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
    }
}
