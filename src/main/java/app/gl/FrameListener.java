/*
 * Marks that a SurfaceTexture has a new frame and wakes every thread waiting on the shared lock.
 */
package app.gl;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class FrameListener implements SurfaceTexture.OnFrameAvailableListener {
    public boolean frameAvailable;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public Object lock;
    public TexturePipeline renderer;

    @Override
    public final void onFrameAvailable(final SurfaceTexture surfaceTexture) {
        try {
            synchronized(this.lock) {
                // A frame that arrives before a consumer clears the flag raises an exception,
                // which the catch below only prints, so the flag stays set.
                if(this.frameAvailable) {
                    throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                }

                this.frameAvailable = true;
                this.lock.notifyAll();
            }

        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
