package app.effects;

import app.deviceinfo.CrashReporter;

/**
 * Runs surface work for a SurfaceRenderer: mode 0 starts its render thread on the attached surface,
 * and any other mode detaches the view. Errors are logged, not thrown, so the calling thread keeps running.
 */
public final class SurfaceTask implements Runnable {

    public final int mode;
    public final SurfaceRenderer owner;

    public SurfaceTask(SurfaceRenderer task, int i) {
        mode = i;
        owner = task;
    }

    @Override
    public final void run() {

        switch (mode) {

            case 0:
                try {
                    synchronized (owner.lock) {
                        // The render session is the renderer's RenderThread and its target the
                        // attached surface: binding starts the thread on that surface (a running
                        // thread keeps going and takes the new surface), and rendering is enabled.
                        RenderThread session = owner.renderThread;
                        if (session != null) {
                            session.start2(owner.surface);
                            session.enqueue(null);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            default:
                try {
                    synchronized (owner.lock) {
                        if (owner.surfaceView != null)
                            owner.surfaceView.setZOrderMediaOverlay(true);
                        owner.detachView();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }

    }
}
