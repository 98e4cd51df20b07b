package app.effects;

import android.graphics.Point;

import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import display.ScreenSize;

/**
 * Runs surface work for a SurfaceRenderer: mode 0 resizes and rebinds the session, and any other
 * mode detaches the view. Errors are logged, not thrown, so the calling thread keeps running.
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
                        Point size = AppUtils.getSurfaceSize(owner.surfaceView);
                        BroadcastOverlayController controller = owner.game;
                        ScreenSize screen = controller.screenSize;
                        screen.width = size.x;
                        screen.height = size.y;
                        // The renderer runs only while the controller is not minimized.
                        boolean enabled = !controller.minimized;
                        RenderSession session = owner.session;
                        if (session != null) {
                            // The session is reset only when the attach count is zero.
                            if (owner.attachCount == 0)
                                session.reset();
                            RenderSession current = owner.session;
                            // The session lock is taken while owner.lock is held; other code
                            // holding both should take them in this order.
                            synchronized (current.lock) {
                                current.renderer.setEnabled(enabled);
                            }
                            owner.session.setCallback(null);
                        }
                        RenderSession target = owner.session;
                        if (target != null)
                            target.bind(owner.renderTarget);
                        if (owner.game.minimized)
                            owner.game.miniView.refresh();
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
