/*
 * Owns the board's drawing state and draws it onto an Android Surface. queues holds three lists:
 * tiles, the slots shown by position; anchorView, the pending animation tiles; and animation, the
 * batches added by enqueue. enqueue raises the animating and shown flags. renderFrame locks a
 * hardware canvas and calls drawQueued, which drains the next group of pending tiles into their
 * slots and repaints the background and every slot. start2 launches the worker thread once per
 * run, and stop(true) clears running, flushes callbacks and queues, and interrupts the thread;
 * lock guards flags and lists in enqueue, stop and clearPending.
 */
package app.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Surface;

import app.bubble.EventRelay;
import app.customgame.BroadcastOverlayController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui3.ActionRunnable;
import game.board.MarkerType;
import game.board.Piece;
import game.board.Tile;
import game.board.TooltipOverlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class RenderThread {
    public final Object lock = new Object();
    /**
     * Held around interrupting, joining and nulling the worker thread in stop(true).
     */
    public final Object interruptLock = new Object();
    public final BroadcastOverlayController game;
    public final TooltipOverlay queues;
    public Thread thread;
    /**
     * Wall-clock time of the last frame renderFrame drew.
     */
    public long lastDrawTime;
    public Surface surface;
    /**
     * Set by start2 when it launches the thread and cleared only by stop(true); AnimationTask's
     * pulse loop ends when it reads false.
     */
    public boolean running;
    /**
     * Carries the canvas locked for the current frame in target; every draw goes through it.
     */
    public final EventRelay canvasHolder;
    public final Paint bitmapPaint;
    public final Paint textPaint;
    /**
     * Label sizes in px: 13 dp for HIGHLIGHT labels, 18 dp for all the others.
     */
    public final int smallTextSize;
    public final int largeTextSize;
    /**
     * Label colours read from app resources and chosen in drawSprite by the piece's MarkerType.
     */
    public final int colorPrimary;
    public final int colorSecondary;
    public final int colorTertiary;
    public final int colorAccent;

    public RenderThread(BroadcastOverlayController game) {
        this.game = game;
        TooltipOverlay queue = new TooltipOverlay();
        queue.tiles = new ArrayList<>();
        queue.anchorView = new ArrayList<>();
        queue.animation = new ArrayList<>();
        queue.listener = game;
        this.queues = queue;
        this.canvasHolder = new EventRelay(11);
        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(false);
        bitmapPaint.setDither(false);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        smallTextSize = AppUtils.dpToPx(game.activity, 13);
        Context context = game.activity;
        largeTextSize = AppUtils.dpToPx(context, 18);
        textPaint.setTextSize(largeTextSize);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(
                Typeface.create(Typeface.DEFAULT, 1));
        colorPrimary = context.getColor(2131100703);
        colorSecondary = context.getColor(2131100554);
        colorTertiary = context.getColor(2131100816);
        colorAccent = context.getColor(2131100924);
    }

    /**
     * Renders one frame onto the surface when something is animating or
     * waiting to be shown.
     */
    public static void renderFrame(RenderThread renderer) {
        TooltipOverlay queues = renderer.queues;
        // Draws only when animating is on and there are slots. Even then, it draws only while
        // pending tiles remain or enqueue has raised shown since the last frame.
        if (queues.animating && !queues.tiles.isEmpty()) {
            ArrayList pending = (ArrayList) queues.anchorView;
            if (!pending.isEmpty() || queues.shown) {
                renderer.lastDrawTime = System.currentTimeMillis();
                // If no canvas can be locked the frame is skipped and the flags are left as they
                // were, so the next call tries again.
                Canvas canvas = renderer.surface.lockHardwareCanvas();
                EventRelay canvasHolder = renderer.canvasHolder;
                canvasHolder.target = canvas;
                if (canvas != null) {
                    try {
                        renderer.drawQueued();
                        // animating stays on only while pending tiles remain, so frames keep
                        // coming until the queue drains. shown is dropped, so an idle board needs
                        // another enqueue to redraw.
                        queues.animating = !pending.isEmpty();
                        queues.shown = false;
                    } catch (Throwable throwable) {
                        // On a draw error the locked canvas is still posted back, if the surface
                        // is valid, before rethrowing. A canvas from lockHardwareCanvas must be
                        // unlocked before the surface can be locked again.
                        if (renderer.surface.isValid()) {
                            renderer.surface.unlockCanvasAndPost((Canvas) canvasHolder.target);
                        }

                        throw throwable;
                    }

                    if (renderer.surface.isValid()) {
                        renderer.surface.unlockCanvasAndPost((Canvas) canvasHolder.target);
                    }
                }
            }
        }
    }

    /** Runs the callbacks of all pending animations and clears them. */
    public final void clearPending() {
        // runRemovedCallbacks only posts the callbacks, so the pending list is cleared here
        // afterwards, under lock so enqueue cannot interleave.
        synchronized (this.lock) {
            this.runRemovedCallbacks();
            ((ArrayList) this.queues.anchorView).clear();
        }
    }

    /**
     * Drains pending animations up to the next start time and draws everything
     * currently visible.
     */
    public final void drawQueued() {
        TooltipOverlay queues = this.queues;
        boolean isEmpty = ((ArrayList) queues.anchorView).isEmpty();
        boolean more = false;
        List completedList = null;
        if (!isEmpty) {
            Iterator iterator = ((ArrayList) queues.anchorView).iterator();
            // Drains tiles in list order as one group. After the first tile, it stops at the first
            // tile whose startTime is later than the previous one's and sets more. For start times
            // 100, 100, 108 it takes both 100 tiles and leaves 108 for the next frame.
            long lastCompletion = -1L;

            while (iterator.hasNext()) {
                Tile completed = (Tile) iterator.next();
                boolean replace = true;
                if (lastCompletion != -1L && completed.startTime > lastCompletion) {
                    more = true;
                    break;
                }
                // Tiles with a negative index take no slot; they are kept in completedList and
                // drawn once on top in this frame.
                if (completed.index < 0) {
                    replace = false;
                }

                long duration = completed.duration;
                long wait;
                if (duration == 0L) {
                    wait = 0L;
                } else {
                    wait = duration - System.currentTimeMillis();
                }
                if (wait > 0L) {
                    AppUtils.sleep(wait);
                }

                // The tile leaves the pending list whether or not it gets a slot.
                iterator.remove();
                if (replace) {
                    // A slotted tile replaces the one at its index; if there are no slots yet, the
                    // tile is dropped.
                    if (!queues.tiles.isEmpty()) {
                        queues.tiles.set(completed.index, completed);
                    }
                } else {
                    if (completedList == null) {
                        completedList = new ArrayList<>();
                    }

                    completedList.add(completed);
                }

                lastCompletion = completed.startTime;
                // A tile carrying a kind gets ActionRunnable(completed, 29) posted to the main
                // thread as it leaves the queue. AnimationTask puts its ClearFlagTask there on
                // each burst's last tile.
                if (completed.kind != null) {
                    AppUtils.runOnMainThread(new ActionRunnable(completed, 29));
                }
            }
        }

        // Paint order: the current level's background colour, then every slot by index, then the
        // negative-index tiles over them.
        if (((ArrayList) queues.anchorView).isEmpty() || more) {
            Canvas screen = (Canvas) this.canvasHolder.target;
            if (screen != null) {
                screen.drawColor(this.game.dialog.level.bgColor);
            }

            for (Tile tile : (ArrayList<Tile>) queues.tiles) {
                this.drawSprite(tile);
            }

            // completedList lives only for this call, so those tiles appear in a single frame.
            if (completedList != null && completedList.size() > 0) {
                if (completedList.size() > 0) {
                    for (Tile tile : (List<Tile>) completedList) {
                        this.drawSprite(tile);
                    }

                    completedList.clear();
                }

                completedList.clear();
            }
        }
    }

    /**
     * Draws one piece. Pieces with a frame listener draw themselves; others
     * blit their bitmap and, when applicable, their label.
     */
    public final void drawSprite(Tile anim) {
        // A tile with a model draws itself through onFrame with the shared canvas holder, and its
        // bitmap is ignored. A tile with neither a model nor a bitmap draws nothing, which is how
        // clearSlot blanks a slot.
        FrameListener model = anim.model;
        EventRelay canvasHolder = this.canvasHolder;
        if (model != null) {
            model.onFrame(canvasHolder);
        } else {
            Bitmap bitmap = anim.bitmap;
            if (bitmap != null) {
                canvasHolder.drawBitmapSafe(bitmap, anim.bounds, this.bitmapPaint);
                Piece piece = anim.piece;
                // Labels are drawn only for pieces whose type reports hasLabel; the text is the
                // piece's scale.
                if (piece != null && piece.pieceType.hasLabel()) {
                    Paint paint = this.textPaint;
                    int textSize = this.largeTextSize;
                    // The size is reset to the large one on every call because a HIGHLIGHT label
                    // leaves the shared paint at the small size.
                    paint.setTextSize(textSize);
                    // The default spot is the centre, nudged left by size/8 and down by size/3 in
                    // integer maths; at 54 px that is 6 left and 18 down.
                    float lx = anim.bounds.centerX() - textSize / 8;
                    float ly = anim.bounds.centerY() + textSize / 3;
                    // PRIMARY, SECONDARY/TERTIARY/NEUTRAL, HIGHLIGHT and ACCENT each set a colour;
                    // any other labelled type keeps whatever colour the shared paint last had.
                    if (anim.piece.pieceType.equals(MarkerType.PRIMARY)) {
                        paint.setColor(this.colorPrimary);
                    } else if (!anim.piece.pieceType.equals(MarkerType.SECONDARY)
                            && !anim.piece.pieceType.equals(MarkerType.TERTIARY)
                            && !anim.piece.pieceType.equals(MarkerType.NEUTRAL)) {
                        if (anim.piece.pieceType.equals(MarkerType.HIGHLIGHT)) {
                            paint.setColor(this.colorAccent);
                            int smallSize = this.smallTextSize;
                            paint.setTextSize(smallSize);
                            float left = anim.bounds.left;
                            double size = smallSize;
                            // HIGHLIGHT labels sit near the top-left corner instead; at a 39 px
                            // small size they are 31 px right of left and 55 px below top.
                            lx = left + Math.round(0.8 * size);
                            float top = anim.bounds.top;
                            ly = Math.round(size * 1.4) + top;
                        } else if (anim.piece.pieceType.equals(MarkerType.ACCENT)) {
                            paint.setColor(this.colorTertiary);
                        }
                    } else {
                        paint.setColor(this.colorSecondary);
                    }

                    String label = String.valueOf(anim.piece.scale);
                    ((Canvas) canvasHolder.target).drawText(label, lx, ly, paint);
                }
            }
        }
    }

    /** Runs the callbacks of all pending animations on the main thread. */
    public final void runRemovedCallbacks() {
        // Posts callbacks for every pending tile with a kind but leaves the list intact. Each
        // caller clears anchorView right after, so animations dropped before being drawn still
        // have their callbacks run.
        TooltipOverlay queues = this.queues;
        if (!((ArrayList) queues.anchorView).isEmpty()) {
            for (Tile anim : (ArrayList<Tile>) queues.anchorView) {
                if (anim.kind != null) {
                    AppUtils.runOnMainThread(new ActionRunnable(anim, 29));
                }
            }
        }
    }

    /**
     * Queues a batch and enables rendering.
     * Pass null to only enable rendering.
     */
    public final void enqueue(BatchRunnable runnables) {
        synchronized (this.lock) {
            TooltipOverlay queues = this.queues;
            // Raising both flags lets renderFrame draw even when no tile is pending; the batch
            // goes to queues.animation, not to the tile lists.
            queues.animating = true;
            queues.shown = true;
            if (runnables != null) {
                ((ArrayList) queues.animation).add(runnables);
            }
        }
    }

    public final void start2(Surface surface) {
        try {
            // The surface is replaced even when the thread already runs, so a recreated surface is
            // picked up without a second thread.
            this.surface = surface;
            synchronized (this.lock) {
                if (!this.running) {
                    // running is checked and set under lock, so only one worker starts per run;
                    // its body is ActionRunnable(this, 28).
                    this.running = true;
                    (this.thread = new Thread(new ActionRunnable(this, 28))).start();
                }
            }
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }

    /** Stops rendering and releases the surface. Pass true to also end the thread. */
    public final void stop(boolean exit) {
        try {
            synchronized (this.lock) {
                TooltipOverlay queues = this.queues;
                // With both flags off, renderFrame stops drawing; the surface is released and
                // nulled so it is not used again.
                queues.animating = false;
                queues.shown = false;
                Surface surface = this.surface;
                if (surface != null) {
                    surface.release();
                    this.surface = null;
                }

                // If the activity is paused, this sleeps 100 ms while still holding lock.
                if (this.game.activity.isPaused()) {
                    AppUtils.sleep(100L);
                }

                // exit also clears running, fires pending callbacks and empties pending tiles and
                // slots. It then interrupts the thread and waits up to 500 ms for it; an interrupt
                // during that wait is ignored.
                if (exit) {
                    this.running = false;
                    this.runRemovedCallbacks();
                    TooltipOverlay current = this.queues;
                    ((ArrayList) current.anchorView).clear();
                    current.tiles.clear();
                    Thread thread = this.thread;
                    // thread is nulled only on this path; a thread already interrupted is left
                    // referenced.
                    if (thread != null && !thread.isInterrupted()) {
                        synchronized (this.interruptLock) {
                            if (!this.thread.isInterrupted()) {
                                this.thread.interrupt();

                                try {
                                    this.thread.join(500L);
                                } catch (InterruptedException interrupted) {
                                }
                            }

                            this.thread = null;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
