/*
 * Uploads a float vector to a uniform location of whichever shader program is current when the
 * task runs, so it must run on the GL thread.
 */
package app.render;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Sets a vec2 (size 0) or vec4 uniform of the current shader program when run.
 */
public final class UniformVectorTask implements Runnable {

    public final int size;
    public final int location;
    public final float[] values;

    public UniformVectorTask(int location, int size, float[] values) {
        this.size = size;
        this.location = location;
        this.values = values;
    }

    @Override
    public final void run() {
        // Size 0 reads 2 floats and any other size reads 4, so values must hold at least that
        // many.
        if (this.size == 0) {
            FloatBuffer buffer = FloatBuffer.wrap(this.values);
            int location = this.location;
            GLES20.glUniform2fv(location, 1, buffer);
        } else {
            FloatBuffer buffer = FloatBuffer.wrap(this.values);
            int location = this.location;
            GLES20.glUniform4fv(location, 1, buffer);
        }
    }
}
