package app.bubble;

import java.util.HashMap;

import app.broadcast.ui.BroadcastController;
import R.AppCallbacks;
import app.game.BoardController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class RenderTask implements Runnable{

    public final int mode;
    public final BoardRenderer host;

    public RenderTask(BoardRenderer host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch(this.mode) {
            case 0:
                try {
                    while (host.running) {

                        synchronized (host.surfaceLock) {

                            // With no valid surface, or while the board is locked, entities are
                            // released instead of drawn (startThreads unlocks it).
                            if (host.surface == null || !host.surface.isValid() || !host.canDraw() || ((BoardController)host.model).locked) {
                                host.releaseEntities();
                            } else {
                                try {
                                    BoardRenderer.drawMarbleFrame(host);
                                } catch (Exception ex) {
                                    CrashReporter.instance.logError(ex, false);
                                }
                            }
                            // Pending callbacks are flushed on every pass, drawn or not, while
                            // surfaceLock is still held.
                            BoardRenderer.flushMarbleCallbacks(host);
                        }

                        synchronized (host.threadLock) {
                            // With lastFrameTime 1000 and now 1400, 400 ms exceeds 300, so this
                            // pass sleeps 50 ms while still holding threadLock. While frames stay
                            // recent, the loop does not pause.
                            if (System.currentTimeMillis() - host.lastFrameTime > 300 && host.renderThread != null && !host.renderThread.isInterrupted()) {
                                AppUtils.sleep(50);
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Anything thrown outside drawMarbleFrame, such as from flushMarbleCallbacks,
                    // ends the loop for good.
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try {
                    while (host.running) {
                        try {
                            // Skips this pass until the host can draw and the board is unlocked.
                            if (!host.canDraw() || ((BoardController)host.model).locked) {
                                // A skipped pass goes straight back to the running check without
                                // sleeping.
                                continue;
                            }

                            // All four conditions must hold: the renderer holder map is empty, the
                            // session is a preview, the board has as many slots as there are state
                            // tiles, and the session board is in phase 1.
                            if (((HashMap) ((BoardController) host.model).renderer.holder).isEmpty() && ((BroadcastController) host.host).isPreview && ((BoardController) host.model).slots.size() == ((BroadcastController) host.host).stateHolder.tiles.size() && ((BroadcastController) host.host).sessionHolder.getBoard().phase == 1) {
                                ((BroadcastController) host.host).pendingActions.complete(false);
                            }

                            ((BroadcastController) host.host).timerController.drawEffects(null, null);

                            // The phase is advanced only while the board is not marked dirty.
                            if(!((BoardController) host.model).dirty) {
                                ((BoardController) host.model).advancePhase(false);
                            }

                            GameSyncTask binding = ((BroadcastController) host.host).streamBinding;
                            BroadcastController controller = binding.context;
                            if (controller.isPreview && !controller.streamState.paused) {
                                long now = System.currentTimeMillis();
                                // at most one request every two seconds
                                if (now - binding.timestamp > 2000) {
                                    // With timestamp 10000, a pass at 11500 calls nothing, and one
                                    // at 12001 calls trySend and stores 12001.
                                    binding.timestamp = now;
                                    controller.owner.options.panel.mediaCache.trySend(0, true, 8000, new AppCallbacks(6));
                                }
                            }
                        } catch (Exception ex) {
                            // A failing pass is logged with the false flag, and the loop carries
                            // on.
                            CrashReporter.instance.logError(ex, false);
                        }
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
        }
    }
}
