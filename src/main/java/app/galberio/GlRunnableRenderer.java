/*
 * Runs Runnables on the GL rendering thread. queueEvent appends them to a deque, and each
 * onDrawFrame drains and runs them in FIFO order. Tasks queued before onSurfaceCreated sets
 * surfaceReady are dropped, not kept. Draining holds the deque's monitor, so queueEvent calls from
 * other threads wait until the current batch has finished.
 */
package app.galberio;

import app.deviceinfo.CrashReporter;

import android.opengl.GLSurfaceView;

import java.util.concurrent.ConcurrentLinkedDeque;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GlRunnableRenderer implements GLSurfaceView.Renderer {
    public final ConcurrentLinkedDeque pendingTasks = new ConcurrentLinkedDeque();
    public GLSurfaceView surfaceView;
    public boolean surfaceReady;
    // its GLSurfaceView has been asked for, on the UI thread
    public boolean started;
    public boolean paused;

    public final void queueEvent(Runnable event) {
        if (this.surfaceReady) {
            synchronized (this.pendingTasks) {
                this.pendingTasks.add(event);
            }
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.surfaceReady = true;
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        try {
            synchronized (this.pendingTasks) {
                while (!this.pendingTasks.isEmpty()) {
                    ((Runnable) this.pendingTasks.poll()).run();
                }
            }
        } catch (Exception e) {
            // An exception in one task is reported and stops the drain; the remaining tasks run on
            // the next frame.
            CrashReporter.instance.report(e, false);
        }
    }
}
