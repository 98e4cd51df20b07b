package app.render;

import android.opengl.GLES20;

/**
 * Sets a float uniform of the current shader program when run.
 */
public final class Uniform1fTask implements Runnable {

    /**
     * Must run on the thread owning the GL context, with the program this location belongs to in
     * use.
     */
    public final int location;
    public final float value;

    public Uniform1fTask(int location, float value) {
        this.location = location;
        this.value = value;
    }

    @Override
    public final void run() {
        GLES20.glUniform1f(location, value);
    }
}
