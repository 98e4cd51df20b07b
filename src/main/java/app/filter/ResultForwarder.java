/*
 * Adapts GPUPixelSourceErra's result listener to the owning GpuFilterSource's callback, passing
 * all three arguments through unchanged.
 */
package app.filter;

import app.deviceinfo.CrashReporter;

import com.evnenex.gpupixel.GPUPixelSourceErra;

public final class ResultForwarder implements GPUPixelSourceErra.IResultListener {
    public final GpuFilterSource owner;

    @Override
    public final void onResult(byte[] bytes, int i, int i2) {
        try {
            // A null resultCallback throws here. The error is logged without rethrowing, so that
            // result is dropped.
            this.owner.resultCallback.onResult(bytes, i, i2);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public ResultForwarder(GpuFilterSource gpuFilterSource) {
        this.owner = gpuFilterSource;
    }
}
