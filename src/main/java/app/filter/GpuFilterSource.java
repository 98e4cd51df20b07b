/*
 * Registers with the shared GPUPixelSourceErra on construction and routes its results through a
 * ResultForwarder to resultCallback.
 */
package app.filter;

import android.content.Context;

import com.evnenex.gpupixel.GPUPixelSourceErra;

public final class GpuFilterSource {
    /**
     * Must be set before results arrive. While it is null, ResultForwarder's call fails and the
     * error is logged.
     */
    public ResultCallback resultCallback;

    public GpuFilterSource(Context context) {
        GPUPixelSourceErra.get().init(context, new ResultForwarder(this));
    }
}
