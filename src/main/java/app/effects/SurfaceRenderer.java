/*
 * Sizes the square board from the screen width and keeps the surface view's layout and the render
 * thread's queue metrics in step with it. attachSurface takes the view's surface, creates the
 * RenderThread on first use and lays out. enqueue, requestRender and drain forward to that thread,
 * and do nothing or return false while there is none. reset and drawFrame wipe queued animations;
 * stopRender ends the thread and drops it, so the next attachSurface makes a new one. lock guards
 * attach and reset, while detachView is synchronized on the renderer itself.
 */
package app.effects;

import android.graphics.Canvas;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import com.mobile.eris.broadcast.game.candy.view.CandySurfaceView;
import game.board.TooltipOverlay;
import game.board.Tile;

import java.util.ArrayList;

public final class SurfaceRenderer {
    public CandySurfaceView surfaceView;
    /**
     * Set together to the same value in updateLayout, since the board is square.
     */
    public int width;
    public int height;
    /**
     * margin is 8 dp, the space around cells; cellGap is the cell size that goes into
     * queues.cellSize.
     */
    public int margin;
    public int cellGap;
    /**
     * Subtracted from the computed width; reset sets it back to 0.
     */
    public int topInset;
    public BroadcastOverlayController game;
    public Surface surface;
    /**
     * Used by attachSurface and reset, so it must be assigned before either is called.
     */
    public Object lock;
    public RenderThread renderThread;

    /** Clears all queued animations and paints the background onto the surface. */
    public final void drawFrame() {
        // Locks the renderThread object first, then its lock. It locks a canvas, runs pending
        // callbacks, clears pending tiles and slots and paints the level background; the finally
        // block posts the canvas whenever one was locked. With no valid surface nothing happens.
        RenderThread renderThread = this.renderThread;
        if (renderThread != null) {
            synchronized (renderThread) {
                synchronized (renderThread.lock) {
                    Surface surface = renderThread.surface;
                    if (surface != null && surface.isValid()) {
                        try {
                            renderThread.canvasHolder.target = renderThread.surface.lockHardwareCanvas();
                            renderThread.runRemovedCallbacks();
                            TooltipOverlay queues = renderThread.queues;
                            ((ArrayList) queues.anchorView).clear();
                            queues.tiles.clear();
                            Canvas screen = (Canvas) renderThread.canvasHolder.target;
                            if (screen != null) {
                                screen.drawColor(renderThread.game.dialog.level.bgColor);
                            }
                        } finally {
                            Canvas screen = (Canvas) renderThread.canvasHolder.target;
                            if (screen != null) {
                                renderThread.surface.unlockCanvasAndPost(screen);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nulls the slot's bitmap so drawSprite skips it unless it has a model; an index at or past
     * the slot count is ignored.
     */
    public final void clearSlot(int index) {
        RenderThread renderThread = this.renderThread;
        if (renderThread != null) {
            TooltipOverlay queues = renderThread.queues;
            if (index < queues.tiles.size()) {
                ((Tile) queues.tiles.get(index)).bitmap = null;
            }
        }
    }

    public final void stopRender() {
        BroadcastOverlayController game = this.game;
        try {
            RenderThread renderThread = this.renderThread;
            if (renderThread != null) {
                // After stop(true), the reference is dropped and effectEngine cleared, so
                // attachSurface builds a fresh thread next time; without a thread the call does
                // nothing.
                renderThread.stop(true);
                this.renderThread = null;
                game.effectEngine.clear();
            }
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    public final void reset() {
        // Everything here runs under lock. The render flags are turned off under the thread's
        // lock, pending tiles are flushed with their callbacks, and layout and images are
        // refreshed. The surface is released only while a render thread exists and the surface is
        // still valid.
        synchronized (this.lock) {
            this.topInset = 0;
            BroadcastOverlayController game = this.game;
            game.effectEngine.applyHost(game.isHost);
            RenderThread renderThread = this.renderThread;
            if (renderThread != null) {
                synchronized (renderThread.lock) {
                    TooltipOverlay queues = renderThread.queues;
                    queues.animating = false;
                    queues.shown = false;
                }
                this.renderThread.clearPending();
            }

            this.updateLayout();
            this.game.imageLoader.refresh();
            RenderThread current = this.renderThread;
            if (current != null) {
                synchronized (current.lock) {
                    Surface surface = this.surface;
                    if (surface != null && surface.isValid()) {
                        this.surface.release();
                    }
                }
            }

            this.detachView();
        }
    }

    /** Board width as a share of the screen width, narrower for the host. */
    public final int computeWidth() {
        BroadcastOverlayController game = this.game;
        // Non-host boards take 96% and host boards 92% of the screen width, rounded; on a 1080 px
        // screen that gives 1037 and 994.
        return Math.round(AppUtils.getScreenSize(game.activity).x * (game.isHost ? 0.92F : 0.96F));
    }

    /** The square board's height, laid out for the screen before its surface exists (the game dialog's window is sized by it). */
    public final int getBoardHeight() {
        this.updateLayout();
        return this.height;
    }

    public final void updateLayout() {
        // Worked example: width 1037, topInset 0 and margin 24 px (8 dp at density 3) give cellGap
        // (1037 − 216) / 8 = 102 in integer division, so 8 cells and 9 margins fill 1032 of 1037
        // px.
        this.height = this.width = this.computeWidth() - this.topInset;
        this.margin = AppUtils.dpToPx(this.game.activity, 8);
        this.cellGap = (this.width - this.margin * 9) / 8;
        RenderThread renderThread = this.renderThread;
        // Pushed to the render queues only once a render thread exists; attachSurface calls this
        // right after creating one.
        if (renderThread != null) {
            TooltipOverlay queues = renderThread.queues;
            queues.boardWidth = this.width;
            queues.cellSize = this.cellGap;
            queues.padding = this.margin;
        }

        View view = this.surfaceView;
        if (view != null) {
            view.getLayoutParams().width = this.width;
            this.surfaceView.getLayoutParams().height = this.height;
            View current = this.surfaceView;
            // Setting the same params back makes the view lay out again at the new size.
            current.setLayoutParams(current.getLayoutParams());
        }
    }

    public final void attachSurface(CandySurfaceView view) {
        synchronized (this.lock) {
            this.surface = view.getHolder().getSurface();
            // The render thread is created only on the first attach or after stopRender, and is
            // kept otherwise. SurfaceTask(this, 0) is then posted to run on the view's UI thread.
            if (this.renderThread == null) {
                this.renderThread = new RenderThread(this.game);
            }

            this.surfaceView = view;
            this.updateLayout();
            this.surfaceView.post(new SurfaceTask(this, 0));
        }
    }

    /** Removes the surface view and adds it back to its parent. */
    public final synchronized void detachView() {
        View view = this.surfaceView;
        // Acts only when the view has a parent and a render thread exists; the view is removed and
        // re-added to the same parent through ViewHelper.addViewQuietly.
        if (view != null && view.getParent() != null && this.renderThread != null) {
            ViewGroup parent = (ViewGroup) this.surfaceView.getParent();
            parent.removeView(this.surfaceView);
            ViewHelper.addViewQuietly(parent, this.surfaceView);
        }
    }

    /** Asks the render thread for one more frame (enqueue with no batch only enables rendering). */
    public final void requestRender() {
        this.enqueue(null);
    }

    public final void enqueue(BatchRunnable batch) {
        RenderThread renderThread = this.renderThread;
        if (renderThread != null) {
            // Without a render thread the batch is dropped.
            renderThread.enqueue(batch);
        }
    }

    public final boolean drain(boolean flag) {
        RenderThread renderThread = this.renderThread;
        if (renderThread != null) {
            synchronized (renderThread.lock) {
                // buildTiles runs under the render thread's lock so it does not interleave with
                // enqueue or stop; the result is false when there is no thread.
                return renderThread.queues.buildTiles(flag);
            }
        }
        return false;
    }
}
