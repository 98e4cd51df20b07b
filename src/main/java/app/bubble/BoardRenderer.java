/*
 * Renders one of two game boards onto an Android Surface through hardware canvases, and the
 * constructor fixes which one: mode 0 draws the marble board from a BoardController, and any other
 * value draws the survivor grid from a TileGrid. Each frame entry point first checks for work and
 * locks a canvas onto the mode's Renderer. updateAndRender then gathers due items from the queued
 * sources for up to about 30 ms and draws them over the board. Finally the canvas is posted, or
 * the queues are drained if the surface became invalid. surfaceLock orders surface and thread
 * lifecycle, entityLock guards the queued sources, and stateLock guards the survivor's visible
 * tiles.
 */
package app.bubble;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Surface;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import app.game.BoardController;
import app.game.Callback2;
import app.game.ComboTimer;
import app.game.FallingTile;
import app.game.PageSource;
import app.game.Tile;
import app.game.TileSlot;
import app.effect.InviteCallback;
import app.util2.StringMathUtils;
import app.live.overlay.ReactionOverlay;
import app.effects.DispatchTask;
import app.bubble2.ItemSource;
import app.bubble2.SparkParticle;
import app.bubble2.TrailEmitter;
import app.group.FrameInfo;
import app.game2.Achievement;
import app.game2.FireConfig;
import app.game2.HealingItem;
import app.game2.MineSpawn;
import app.game2.ResultCache;
import app.game2.TileCell;
import app.game2.TileFrame;
import app.game2.TileGrid;
import app.game2.TileSwap;
import app.game2.WeaponType;
import app.ui2.GalbeRioRenderer;
import app.callback.ImageLoader;
import app.gifts.GameHandler;
import app.broadcast.ui.BroadcastController;
import app.levels.BitmapCache;
import app.levels.SelectionListener;
import app.json.AppUtils2;
import app.live.ui.LiveBroadcastController;
import app.ui3.ActionRunnable;
import app.dialog.AppTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

/**
 * Draws either the marble board (mode 0) or the survivor grid (mode 1) onto a hardware surface.
 */
public final class BoardRenderer {
    /**
     * Set to 0 by the marble constructor and to 1 by the survivor constructor. Every switch on it
     * sends any value other than 0 down the survivor path. The casts of host, model, painter,
     * canvasTarget and auxThread all depend on it.
     */
    public final int mode;
    /**
     * Becomes true when render threads are started, and false only when shutdown or detachSurface
     * runs with release set. It is read and set under surfaceLock, so a second start call while it
     * is true creates no thread.
     */
    public boolean running;
    /**
     * Held by drawOnSurface, startThreads, attachSurface, detachSurface and shutdown while they
     * touch the surface or start and stop threads.
     */
    public final Object surfaceLock = new Object();
    /**
     * Guards iteration and clearing of the queued sources (fallingTiles or pendingTiles) in
     * updateAndRender and releaseEntities.
     */
    public final Object entityLock = new Object();
    /**
     * Guards the survivor pass that redraws visibleTiles in updateAndRender.
     */
    public final Object stateLock = new Object();
    /**
     * The controller given to the constructor: a BroadcastController in mode 0 and a
     * LiveBroadcastController otherwise. Methods cast it back according to the mode.
     */
    public final Object host;
    /**
     * A BoardController in mode 0 and a TileGrid otherwise. It holds the queues and the flags that
     * decide whether a frame is drawn.
     */
    public final Object model;
    /**
     * In mode 0 this is a TileState that keeps the cached background, the wrapper slide state and
     * the meter bitmap between frames. In the survivor mode it is a ReactionOverlay used to draw
     * cell counters.
     */
    public final Object painter;
    /**
     * In mode 0 this is the Renderer that receives the locked canvas. The survivor constructor
     * leaves it null, and drawMines later stores a lazily built Paint in it.
     */
    public Object canvasTarget;
    public Surface surface;
    /**
     * Shared paint for board bitmaps, with filtering and dithering off. drawItem changes its
     * alpha, and that alpha stays for every later draw that uses this paint, including the effects
     * at the end of drawBoard.
     */
    public final Paint paint;
    /**
     * Held while a render thread is interrupted, joined and its field set to null.
     */
    public final Object threadLock = new Object();
    /**
     * Main render thread. shutdown or detachSurface interrupts it, joins it, then sets the field
     * to null under threadLock.
     */
    public Thread renderThread;
    /**
     * Wall-clock time at which the most recent frame started drawing.
     */
    public long lastFrameTime;
    /**
     * In the survivor mode this is the Renderer that receives the locked canvas. In mode 0 it
     * stays null until startThreads stores the second render thread here, which shutdown later
     * interrupts.
     */
    public Object auxThread;
    /**
     * True after a pass that drew at least one due slot or frame, and false after a pass with
     * nothing due. hasPendingWork treats true as a reason to draw. drawSurvivorFrame lets a grid
     * that is not ready draw only while this is true and no sources are queued.
     */
    public boolean dirty;

    /**
     * Marble setup builds the BoardController around the controller and a TileState whose index is
     * -1 and scale is 0. The first drawBoard therefore loads the background for any id other than
     * -1. The first non-zero meter fraction then builds the meter bitmap.
     */
    public BoardRenderer(BroadcastController bubbleController) {
        this.mode = 0;
        this.host = bubbleController;
        this.model = new BoardController(bubbleController);
        TileState tileState = new TileState();
        tileState.scale = 0.0f;
        tileState.index = -1;
        tileState.owner = bubbleController;
        Paint tilePaint = new Paint();
        tileState.paint = tilePaint;
        tilePaint.setFilterBitmap(false);
        tilePaint.setDither(false);
        this.painter = tileState;
        canvasTarget = new Renderer();
        Paint paint = new Paint();
        this.paint = paint;
        paint.setFilterBitmap(false);
        paint.setDither(false);
        Paint paint2 = new Paint();
        paint2.setTextAlign(Paint.Align.CENTER);
        AppUtils.spToPx(bubbleController.activity, 13);
        Context context = bubbleController.activity;
        paint2.setTextSize(AppUtils.spToPx(context, 18));
        paint2.setStyle(Paint.Style.FILL);
        paint2.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        context.getColor(2131100703);
        context.getColor(2131100554);
        context.getColor(2131100816);
        context.getColor(2131100924);
    }

    /**
     * Survivor setup gives the TileGrid empty visible, pending and placed lists and points it at
     * the controller. The Renderer goes into auxThread, and a ReactionOverlay becomes the painter
     * used by drawSkulls.
     */
    public BoardRenderer(LiveBroadcastController liveBroadcastController) {
        this.mode = 1;
        this.host = liveBroadcastController;
        TileGrid tileGrid = new TileGrid();
        tileGrid.visibleTiles = new ArrayList<>();
        tileGrid.pendingTiles = new ArrayList<>();
        tileGrid.placed = new ArrayList<>();
        tileGrid.provider = liveBroadcastController;
        this.model = tileGrid;
        this.auxThread = new Renderer();
        Paint paint = new Paint();
        this.paint = paint;
        paint.setFilterBitmap(false);
        paint.setDither(false);
        Paint paint2 = new Paint();
        paint2.setTextAlign(Paint.Align.CENTER);
        AppUtils.spToPx(liveBroadcastController.activity, 13);
        Context context = liveBroadcastController.activity;
        paint2.setTextSize(AppUtils.spToPx(context, 18));
        paint2.setStyle(Paint.Style.FILL);
        paint2.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        context.getColor(2131100703);
        context.getColor(2131100554);
        context.getColor(2131100816);
        context.getColor(2131100924);
        this.painter = new ReactionOverlay(liveBroadcastController);
    }

    /**
     * Draws one survivor frame. While the grid is not ready, nothing is drawn unless the pending
     * queue is empty and the last pass drew something. For example, a grid that is not ready with
     * no pending tiles and dirty true still draws, while one with pending tiles is skipped. After
     * drawing, enabled records whether pending tiles remain, and flushSurvivorCallbacks checks
     * that before draining.
     */
    public static void drawSurvivorFrame(BoardRenderer boardRenderer) {
        TileGrid tileGrid = (TileGrid) boardRenderer.model;
        boolean ready = tileGrid.isReadyToShow();
        List list = tileGrid.pendingTiles;
        if (!ready && (!list.isEmpty() || !boardRenderer.dirty)) {
            return;
        }
        Surface surface = boardRenderer.surface;
        Canvas lockHardwareCanvas = surface.lockHardwareCanvas();
        // The canvas is stored on the Renderer before the null check, so a failed lock also leaves
        // null there for the drawing helpers to see.
        Renderer renderer = (Renderer) boardRenderer.auxThread;
        renderer.surface = surface;
        renderer.canvas = lockHardwareCanvas;
        // A null canvas means nothing was locked, so there is nothing to post or release.
        if (lockHardwareCanvas == null) {
            return;
        }
        try {
            boardRenderer.lastFrameTime = System.currentTimeMillis();
            boardRenderer.updateAndRender();
            // enabled mirrors whether sources are still queued after this pass. hasMore is reset
            // on every drawn frame.
            tileGrid.enabled = !list.isEmpty();
            tileGrid.hasMore = false;
        } finally {
            // If the surface went invalid while drawing, the canvas is not posted. The queued
            // sources are drained instead, so their pagers or listeners are still released.
            if (boardRenderer.surface.isValid()) {
                boardRenderer.surface.unlockCanvasAndPost(renderer.canvas);
            } else {
                boardRenderer.releaseEntities();
            }
        }
    }

    /**
     * Draws one marble frame, gated by hasPendingWork. Afterwards, animating records whether
     * falling sources or slots remain, which holds flushMarbleCallbacks back until both are empty.
     * paused is always cleared, while finished is cleared only after a successful post.
     */
    public static void drawMarbleFrame(BoardRenderer boardRenderer) {
        BoardController boardController = (BoardController) boardRenderer.model;
        if (!boardRenderer.hasPendingWork()) {
            return;
        }
        Surface surface = boardRenderer.surface;
        Canvas lockHardwareCanvas = surface.lockHardwareCanvas();
        Renderer renderer = (Renderer) boardRenderer.canvasTarget;
        renderer.surface = surface;
        renderer.canvas = lockHardwareCanvas;
        if (lockHardwareCanvas == null) {
            return;
        }
        try {
            boardRenderer.lastFrameTime = System.currentTimeMillis();
            boardRenderer.updateAndRender();
            boardController.animating = (boardController.fallingTiles.isEmpty() && boardController.slots.isEmpty()) ? false : true;
            boardController.paused = false;
        } finally {
            if (boardRenderer.surface.isValid()) {
                boardRenderer.surface.unlockCanvasAndPost(renderer.canvas);
                // When the surface is lost, finished is left set, so its term in hasPendingWork
                // still asks for a frame.
                boardController.finished = false;
            } else {
                boardRenderer.releaseEntities();
            }
        }
    }

    /**
     * Drains the marble board's pending callbacks once nothing is animating. It posts one AppTask
     * of kind 3 per null entry and removes each entry through the iterator, so the list shrinks
     * while it is walked. Any exception, including the ClassCastException for a non-null entry, is
     * logged rather than thrown.
     */
    public static void flushMarbleCallbacks(BoardRenderer boardRenderer) {
        BoardController boardController = (BoardController) boardRenderer.model;
        try {
            if (boardController.animating) {
                return;
            }
            ArrayList pending = boardController.pendingCallbacks;
            if (!pending.isEmpty()) {
                Iterator iterator = pending.iterator();
                while (iterator.hasNext()) {
                    // Entries can never be a real instance here; only null placeholders are expected.
                    if (iterator.next() != null) {
                        throw new ClassCastException();
                    }
                    AppUtils.post(new AppTask(3));
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Survivor counterpart of flushMarbleCallbacks. It waits until enabled is false, meaning
     * drawSurvivorFrame found no pending tiles. It then posts an AppTask of kind 4 for each null
     * entry of placed and removes that entry.
     */
    public static void flushSurvivorCallbacks(BoardRenderer boardRenderer) {
        TileGrid tileGrid = (TileGrid) boardRenderer.model;
        try {
            if (tileGrid.enabled) {
                return;
            }
            ArrayList placed = tileGrid.placed;
            if (!placed.isEmpty()) {
                Iterator iterator = placed.iterator();
                while (iterator.hasNext()) {
                    // Entries can never be a real instance here; only null placeholders are expected.
                    if (iterator.next() != null) {
                        throw new ClassCastException();
                    }
                    AppUtils.post(new AppTask(4));
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Redraws once outside the frame loop, holding surfaceLock throughout; without a valid surface
     * it only drains the queued sources. In mode 0 it drains them, calls onFinished and draws the
     * board with no queued slots over it. In the survivor mode it drains and empties the pending
     * and visible tiles, then fills the canvas with the border color, leaving an empty board. The
     * canvas is posted in finally whenever one was locked.
     */
    public final void drawOnSurface() {
        Canvas canvas;
        switch (this.mode) {
            case 0:
                synchronized (this.surfaceLock) {
                    Surface surface = this.surface;
                    if (surface == null || !surface.isValid()) {
                        releaseEntities();
                    } else {
                        try {
                            Renderer renderer = (Renderer) this.canvasTarget;
                            Surface surface2 = this.surface;
                            Canvas lockHardwareCanvas = surface2.lockHardwareCanvas();
                            renderer.surface = surface2;
                            renderer.canvas = lockHardwareCanvas;
                            // Drawing happens only when a canvas was obtained, and the finally
                            // block reads the same field to decide whether to post.
                            if (((Renderer) this.canvasTarget).canvas != null) {
                                releaseEntities();
                                ((BoardController) this.model).onFinished();
                                drawBoard();
                            }
                        } finally {
                            canvas = ((Renderer) this.canvasTarget).canvas;
                            if (canvas != null) {
                                this.surface.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
                return;
            default:
                synchronized (this.surfaceLock) {
                    Surface surface3 = this.surface;
                    if (surface3 == null || !surface3.isValid()) {
                        releaseEntities();
                    } else {
                        try {
                            Renderer renderer2 = (Renderer) this.auxThread;
                            Surface surface4 = this.surface;
                            Canvas lockHardwareCanvas2 = surface4.lockHardwareCanvas();
                            renderer2.surface = surface4;
                            renderer2.canvas = lockHardwareCanvas2;
                            // Unlike mode 0, the survivor branch drains before checking the
                            // canvas, so the queues are emptied even when no canvas could be
                            // locked.
                            releaseEntities();
                            TileGrid tileGrid = (TileGrid) this.model;
                            tileGrid.pendingTiles.clear();
                            tileGrid.visibleTiles.clear();
                            Canvas background = ((Renderer) this.auxThread).canvas;
                            if (background != null) {
                                background.drawColor(((LiveBroadcastController) this.host).boardState.callback.borderColor);
                            }
                        } finally {
                            canvas = ((Renderer) this.auxThread).canvas;
                            if (canvas != null) {
                                this.surface.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                }
                return;
        }
    }

    /**
     * Drawing is paused only outside preview, while the preview's board dialog is showing (as the
     * survivor renderer skips frames under the preview session's dialog).
     */
    public boolean canDraw() {
        BroadcastController bubbleController = (BroadcastController) this.host;
        if (!bubbleController.isPreview) {
            Dialog dialog = bubbleController.owner.getPreviewController().screen.dialog;
            if (dialog != null && dialog.isShowing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marble startup unlocks the model and counts the tiles not blocked by GameHandler into
     * tileState.alpha, which drawBoard uses as the meter's denominator. For example, 40 tiles with
     * 10 blocked leave alpha at 30. On the first call only, it starts two RenderTask threads of
     * kinds 0 and 1 and keeps the second in auxThread. Errors are logged.
     */
    public void startThreads() {
        try {
            ((BoardController) this.model).locked = false;
            synchronized (this.surfaceLock) {
                TileState tileState = (TileState) this.painter;
                // Reset before counting, so repeated calls do not add onto an earlier total.
                tileState.alpha = 0;
                BroadcastController controller = tileState.owner;
                for (Tile tile : (ArrayList<Tile>) controller.stateHolder.tiles) {
                    controller.pendingActions.getClass();
                    if (!GameHandler.isBlocked(tile)) {
                        tileState.alpha++;
                    }
                }
                new RectF();
                // Checked under surfaceLock, so a call made while threads are running starts no
                // new ones but still recounts alpha.
                if (!this.running) {
                    this.running = true;
                    this.renderThread = new Thread(new RenderTask(this, 0));
                    this.auxThread = new Thread(new RenderTask(this, 1));
                    this.renderThread.start();
                    ((Thread) this.auxThread).start();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Survivor startup stores the surface and clears the grid's paused flag before taking
     * surfaceLock. It then starts a single DispatchTask thread of kind 13 if none is running. No
     * second thread is created, unlike startThreads.
     */
    public void attachSurface(Surface surface) {
        try {
            this.surface = surface;
            ((TileGrid) this.model).paused = false;
            synchronized (this.surfaceLock) {
                if (!this.running) {
                    this.running = true;
                    Thread thread = new Thread(new DispatchTask(this, 13));
                    this.renderThread = thread;
                    thread.start();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Drains the queued sources under entityLock; an empty list is left untouched. Each source's
     * pager (mode 0) or listener (survivor) is set to null before its release task is posted.
     * updateAndRender nulls the same reference before posting, so each source gets at most one
     * release task. The whole list is then cleared.
     */
    public final void releaseEntities() {
        switch (this.mode) {
            case 0:
                synchronized (this.entityLock) {
                    if (!((BoardController) this.model).fallingTiles.isEmpty()) {
                        for (PageSource entity : (ArrayList<PageSource>) ((BoardController) this.model).fallingTiles) {
                            ItemSource source = entity.pager;
                            if (source != null) {
                                // Clearing first means the ActionRunnable of kind 11 is posted at
                                // most once for this pager.
                                entity.pager = null;
                                AppUtils.post(new ActionRunnable(source, 11));
                            }
                        }
                        ((BoardController) this.model).fallingTiles.clear();
                    }
                }
                return;
            default:
                synchronized (this.entityLock) {
                    if (!((TileGrid) this.model).pendingTiles.isEmpty()) {
                        for (ResultCache item : (ArrayList<ResultCache>) ((TileGrid) this.model).pendingTiles) {
                            InviteCallback callback = item.listener;
                            if (callback != null) {
                                item.listener = null;
                                AppUtils.post(new DispatchTask(callback, 14));
                            }
                        }
                        ((TileGrid) this.model).pendingTiles.clear();
                    }
                }
                return;
        }
    }

    /**
     * Survivor teardown always resets enabled and hasMore and releases the surface. With release
     * set, it also clears running, drains and empties the grid's lists, interrupts the render
     * thread and waits up to 500 ms for it. An interrupt of the waiting thread is swallowed, and
     * other exceptions are logged.
     */
    public void detachSurface(boolean release) {
        try {
            synchronized (this.surfaceLock) {
                TileGrid tileGrid = (TileGrid) this.model;
                tileGrid.enabled = false;
                tileGrid.hasMore = false;
                Surface surface = this.surface;
                if (surface != null) {
                    surface.release();
                    this.surface = null;
                }
                // Without release, running stays true and the thread is left alone. A later
                // attachSurface then only stores the new surface and starts no thread.
                if (release) {
                    this.running = false;
                    releaseEntities();
                    TileGrid grid = (TileGrid) this.model;
                    grid.pendingTiles.clear();
                    grid.visibleTiles.clear();
                    Thread thread = this.renderThread;
                    // The interrupted state is checked again under threadLock. The field is set to
                    // null even when the thread was already interrupted.
                    if (thread != null && !thread.isInterrupted()) {
                        synchronized (this.threadLock) {
                            if (!this.renderThread.isInterrupted()) {
                                this.renderThread.interrupt();
                                try {
                                    this.renderThread.join(500L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            this.renderThread = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Marble teardown, mirroring detachSurface. It clears animating and paused, sets scrollOffset
     * to the current phase value and releases the surface. With release set, it drains the queues,
     * calls onFinished, then interrupts and joins both the render thread and the second thread in
     * auxThread, waiting up to 500 ms for each.
     */
    public void shutdown(boolean release) {
        try {
            synchronized (this.surfaceLock) {
                BoardController boardController = (BoardController) this.model;
                boardController.animating = false;
                boardController.paused = false;
                boardController.scrollOffset = boardController.phase;
                Surface surface = this.surface;
                if (surface != null) {
                    surface.release();
                    this.surface = null;
                }
                if (release) {
                    this.running = false;
                    releaseEntities();
                    ((BoardController) this.model).onFinished();
                    Thread thread = this.renderThread;
                    if (thread != null && !thread.isInterrupted()) {
                        synchronized (this.threadLock) {
                            if (!this.renderThread.isInterrupted()) {
                                this.renderThread.interrupt();
                                try {
                                    this.renderThread.join(500L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            this.renderThread = null;
                        }
                    }
                    // The second thread from startThreads is stopped the same way, and auxThread
                    // is left null, so only a new startThreads puts a thread there again.
                    Thread secondThread = (Thread) this.auxThread;
                    if (secondThread != null && !secondThread.isInterrupted()) {
                        synchronized (this.threadLock) {
                            if (!((Thread) this.auxThread).isInterrupted()) {
                                ((Thread) this.auxThread).interrupt();
                                try {
                                    ((Thread) this.auxThread).join(500L);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            this.auxThread = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Decides whether a marble frame is worth drawing. It returns true when timer effects are
     * queued or when this renderer drew due slots last pass. It also returns true when the board
     * is unlocked or in phase 4 and is finished, dirty, paused or has falling sources. For
     * example, a locked board in phase 2, with no effects and nothing drawn last pass, returns
     * false even if sources are queued.
     */
    public boolean hasPendingWork() {
        BoardController boardController = (BoardController) this.model;
        return !((ConcurrentLinkedDeque) boardController.state.timerController.pendingEffects).isEmpty()
                || (!boardController.locked || boardController.phase == 4)
                && (boardController.finished || boardController.dirty || !boardController.fallingTiles.isEmpty() || boardController.paused)
                || this.dirty;
    }

    /**
     * Gathers due items from every queued source and draws them over the board. The gathering loop
     * runs for at most about 30 ms, sleeping 5 ms between passes. It stops early when no sources
     * remain, or when something is due and either an item became due in that pass or the model
     * asks for it: refilling in mode 0, dirty in the survivor mode. The dirty field then records
     * whether anything was drawn.
     */
    public final void updateAndRender() {
        switch (this.mode) {
            case 0: {
                long startTime = System.currentTimeMillis();
                List dueSlots = null;
                boolean hasDue;
                while (true) {
                    boolean anyDue;
                    synchronized (this.entityLock) {
                        Iterator it = ((BoardController) this.model).fallingTiles.iterator();
                        anyDue = false;
                        while (it.hasNext()) {
                            PageSource pageSource = (PageSource) it.next();
                            List nextPage = pageSource.nextPage();
                            boolean waiting;
                            ArrayList pageDue;
                            if (nextPage != null && !nextPage.isEmpty()) {
                                waiting = false;
                                pageDue = null;
                                for (TileSlot tileSlot : (List<TileSlot>) nextPage) {
                                    if (tileSlot != null) {
                                        // The first due check stamps loadedAt, and every slot of
                                        // the source is timed from that moment.
                                        if (pageSource.loadedAt == 0L) {
                                            pageSource.loadedAt = System.currentTimeMillis();
                                        }
                                        long loadedAt = pageSource.loadedAt;
                                        long interval = tileSlot.lastMoveTime;
                                        long remaining;
                                        // A slot in row r is due (r - 1) × interval after
                                        // loadedAt. With interval 40 ms and loadedAt 1000, row 3
                                        // is due at 1080, and row 1 is due at once. A zero
                                        // interval makes the slot due immediately.
                                        if (interval != 0L) {
                                            remaining = (tileSlot.row - 1) * interval + loadedAt - System.currentTimeMillis();
                                        } else {
                                            remaining = 0L;
                                        }
                                        if (remaining <= 0L) {
                                            if (pageDue == null) {
                                                pageDue = new ArrayList<>();
                                            }
                                            pageDue.add(tileSlot);
                                            anyDue = true;
                                        } else {
                                            waiting = true;
                                        }
                                    }
                                }
                            } else {
                                waiting = false;
                                pageDue = null;
                            }
                            // If any slot still waits, pageIndex is stepped back by one. When
                            // nothing of the page was due, it is stepped back again, and the page
                            // nextPage then returns is added to the due list.
                            if (waiting) {
                                pageSource.pageIndex -= 1L;
                                if (pageDue == null) {
                                    pageDue = new ArrayList<>();
                                    pageSource.pageIndex -= 1L;
                                    List retryPage = pageSource.nextPage();
                                    if (retryPage != null && !pageDue.contains(retryPage)) {
                                        pageDue.addAll(retryPage);
                                    }
                                }
                            }
                            if (pageDue != null) {
                                if (dueSlots == null) {
                                    dueSlots = new ArrayList<>();
                                }
                                dueSlots.addAll(pageDue);
                                pageDue.clear();
                            }
                            // A source is finished once pageIndex reaches cachedKey while caching
                            // is off. Its pager is released as in releaseEntities, and the source
                            // is removed through the iterator.
                            if (pageSource.pageIndex >= pageSource.cachedKey && !pageSource.cacheEnabled) {
                                ItemSource itemSource = pageSource.pager;
                                if (itemSource != null) {
                                    pageSource.pager = null;
                                    AppUtils.post(new ActionRunnable(itemSource, 11));
                                }
                                it.remove();
                            }
                        }
                    }
                    hasDue = dueSlots != null && !dueSlots.isEmpty();
                    // Slots added only through the retry path end the loop only while refilling.
                    // Otherwise the loop waits for a slot that truly became due, for the queue to
                    // empty, or for the 30 ms limit.
                    if (((BoardController) this.model).fallingTiles.isEmpty()
                            || hasDue && (anyDue || ((BoardController) this.model).refilling)
                            || System.currentTimeMillis() - startTime >= 30) {
                        break;
                    }
                    AppUtils.sleep(5L);
                    // Results are cleared before the next pass so no slot carries over and gets
                    // drawn twice.
                    if (hasDue) {
                        dueSlots.clear();
                    }
                }
                // The board is drawn first and due slots afterwards, so due slots land on top of
                // everything drawBoard paints, its effects included.
                drawBoard();
                if (hasDue) {
                    if (dueSlots != null && !dueSlots.isEmpty()) {
                        for (TileSlot tileSlot : (List<TileSlot>) dueSlots) {
                            drawItem(tileSlot);
                        }
                    }
                    dueSlots.clear();
                    this.dirty = true;
                } else {
                    this.dirty = false;
                }
                return;
            }
            default: {
                long startTime = System.currentTimeMillis();
                List dueFrames = null;
                boolean hasDue;
                while (true) {
                    boolean anyDue;
                    synchronized (this.entityLock) {
                        Iterator it = ((TileGrid) this.model).pendingTiles.iterator();
                        anyDue = false;
                        while (it.hasNext()) {
                            ResultCache resultCache = (ResultCache) it.next();
                            List takeList = resultCache.takeList();
                            boolean waiting;
                            ArrayList cacheDue;
                            if (takeList != null && !takeList.isEmpty()) {
                                waiting = false;
                                cacheDue = null;
                                for (TileFrame tileFrame : (List<TileFrame>) takeList) {
                                    if (tileFrame != null) {
                                        if (resultCache.loadedAt == 0L) {
                                            resultCache.loadedAt = System.currentTimeMillis();
                                        }
                                        long loadedAt = resultCache.loadedAt;
                                        long interval = tileFrame.elapsed;
                                        // Same timing rule as mode 0, with the frame number in
                                        // place of the row: frame f is due (f - 1) × elapsed after
                                        // loadedAt, and a zero elapsed means due at once.
                                        if ((interval != 0L ? (tileFrame.frame - 1) * interval + loadedAt - System.currentTimeMillis() : 0L)
                                                <= 0L) {
                                            if (cacheDue == null) {
                                                cacheDue = new ArrayList<>();
                                            }
                                            cacheDue.add(tileFrame);
                                            anyDue = true;
                                        } else {
                                            waiting = true;
                                        }
                                    }
                                }
                            } else {
                                waiting = false;
                                cacheDue = null;
                            }
                            // Steps nextKey back just as mode 0 steps pageIndex, including the
                            // second step and the extra list taken when nothing was due.
                            if (waiting) {
                                resultCache.nextKey -= 1L;
                                if (cacheDue == null) {
                                    cacheDue = new ArrayList<>();
                                    resultCache.nextKey -= 1L;
                                    List retryList = resultCache.takeList();
                                    if (retryList != null && !cacheDue.contains(retryList)) {
                                        cacheDue.addAll(retryList);
                                    }
                                }
                            }
                            if (cacheDue != null) {
                                if (dueFrames == null) {
                                    dueFrames = new ArrayList<>();
                                }
                                dueFrames.addAll(cacheDue);
                                cacheDue.clear();
                            }
                            // stale plays the role of cacheEnabled. The listener is posted as a
                            // DispatchTask of kind 14 before the cache is removed.
                            if (resultCache.nextKey >= resultCache.cachedKey && !resultCache.stale) {
                                InviteCallback inviteCallback = resultCache.listener;
                                if (inviteCallback != null) {
                                    resultCache.listener = null;
                                    AppUtils.post(new DispatchTask(inviteCallback, 14));
                                }
                                it.remove();
                            }
                        }
                    }
                    hasDue = dueFrames != null && !dueFrames.isEmpty();
                    if (((TileGrid) this.model).pendingTiles.isEmpty()
                            || hasDue && (anyDue || ((TileGrid) this.model).dirty)
                            || System.currentTimeMillis() - startTime >= 30) {
                        break;
                    }
                    AppUtils.sleep(5L);
                    if (hasDue) {
                        dueFrames.clear();
                    }
                }
                // Visible tiles are redrawn over a border-colored fill only when there are any.
                // With none, no fill is painted and the grid's dirty flag is left as it was.
                synchronized (this.stateLock) {
                    if (!((TileGrid) this.model).visibleTiles.isEmpty()) {
                        Canvas canvas = ((Renderer) this.auxThread).canvas;
                        if (canvas != null) {
                            canvas.drawColor(((LiveBroadcastController) this.host).boardState.callback.borderColor);
                        }
                        for (TileFrame tileFrame : (ArrayList<TileFrame>) ((TileGrid) this.model).visibleTiles) {
                            drawEntity(tileFrame);
                        }
                        ((TileGrid) this.model).dirty = false;
                    }
                }
                if (hasDue) {
                    TileGrid tileGrid = (TileGrid) this.model;
                    thinning: {
                        try {
                            if (!dueFrames.isEmpty()) {
                                int size = dueFrames.size();
                                int total;
                                if (!tileGrid.pendingTiles.isEmpty()) {
                                    Iterator it = tileGrid.pendingTiles.iterator();
                                    total = 0;
                                    while (it.hasNext()) {
                                        // Counts every entry list across all pending caches. This
                                        // queued total, not the number of due frames, picks the
                                        // limit.
                                        for (List entries : (Collection<List>) ((ResultCache) it.next()).entries.values()) {
                                            total += entries.size();
                                        }
                                    }
                                } else {
                                    total = 0;
                                }
                                // The more entries are queued, the fewer due frames keep their full form.
                                int limit;
                                // For example, a total of 350 gives a limit of 28. With 40 due
                                // frames the excess is 12 and the step is 40 / 12 = 3, so frames
                                // 0, 3, ..., 33 get visible set to true. A total of 50 or less
                                // marks nothing.
                                if (total > 700) {
                                    limit = 4;
                                } else if (total > 600) {
                                    limit = 9;
                                } else if (total > 500) {
                                    limit = 14;
                                } else if (total > 400) {
                                    limit = 19;
                                } else if (total > 300) {
                                    limit = 28;
                                } else if (total > 200) {
                                    limit = 33;
                                } else if (total > 100) {
                                    limit = 38;
                                } else {
                                    if (total <= 50) {
                                        break thinning;
                                    }
                                    limit = 43;
                                }
                                if (size > limit) {
                                    int excess = size - limit;
                                    int index = 0;
                                    for (int n = 0; n < excess; n++) {
                                        if (index < dueFrames.size()) {
                                            ((TileFrame) dueFrames.get(index)).visible = true;
                                        }
                                        // The integer step is at least 1 because the excess is
                                        // always below size. The bounds check above stops any
                                        // index past the end of the list.
                                        index += size / excess;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, false);
                        }
                    }
                    // Every due frame is drawn, whether marked or not; drawEntity hands the
                    // visible flag to the frame's cell listener.
                    if (dueFrames != null && !dueFrames.isEmpty()) {
                        for (TileFrame tileFrame : (List<TileFrame>) dueFrames) {
                            drawEntity(tileFrame);
                        }
                    }
                    dueFrames.clear();
                    this.dirty = true;
                } else {
                    this.dirty = false;
                }
                return;
            }
        }
    }

    /**
     * Draws one marble slot and returns whether it is still moving, which drawBoard turns into the
     * model's dirty flag. A slot with an image callback draws itself and counts as still. Nothing
     * is drawn when the tile is missing, blocked by GameHandler, has a bottom below -rowCount or
     * has no next frame. A drop animation or a short bounce may replace the target rectangle
     * before the frame is drawn.
     */
    public boolean drawItem(TileSlot tileSlot) {
        BroadcastController broadcastController = (BroadcastController) this.host;
        boolean moving;
        FrameInfo frame;
        RectF target;
        try {
            DrawCallback drawCallback = tileSlot.image;
            if (drawCallback != null) {
                drawCallback.draw((Renderer) this.canvasTarget);
                return false;
            }
            Tile tile = tileSlot.tile;
            if (tile == null) {
                return false;
            }
            broadcastController.pendingActions.getClass();
            Tile current;
            if (GameHandler.isBlocked(tile)
                    || !((current = tileSlot.tile).bounds.bottom >= -broadcastController.sessionHolder.rowCount)
                    || (frame = current.nextFrame()) == null) {
                return false;
            }
            target = tileSlot.bounds;
            FallingTile fallingTile = tileSlot.drop;
            moving = true;
            // A drop changes size by verticalGap per side at most once every 30 ms. Landed drops
            // grow until they reach the slot's width or height and then snap to the slot bounds.
            // Other drops shrink until a side reaches zero. Either way onDone runs and the drop is
            // removed. For example, with a gap of 4 a landed 20-wide rect becomes 28 wide after
            // one step. Between steps the slot reports not moving.
            if (fallingTile != null) {
                target = fallingTile.bounds;
                long currentTimeMillis = System.currentTimeMillis();
                FallingTile drop = tileSlot.drop;
                if (currentTimeMillis - drop.startTime > 30L) {
                    boolean landed = drop.landed;
                    float step = (landed ? 1 : -1) * broadcastController.sessionHolder.verticalGap;
                    target.left -= step;
                    target.top -= step;
                    target.right += step;
                    target.bottom += step;
                    if ((landed && (target.width() >= tileSlot.bounds.width() || target.height() >= tileSlot.bounds.height()))
                            || (!tileSlot.drop.landed && (target.width() <= 0.0f || target.height() <= 0.0f))) {
                        FallingTile finishedDrop = tileSlot.drop;
                        if (finishedDrop.landed) {
                            target = tileSlot.bounds;
                        }
                        Callback2 callback2 = finishedDrop.onDone;
                        if (callback2 != null) {
                            callback2.onFinished();
                        }
                        tileSlot.drop = null;
                        moving = false;
                    } else {
                        // Restarting the timer spaces the next size step at least 30 ms later.
                        tileSlot.drop.startTime = System.currentTimeMillis();
                    }
                } else {
                    moving = false;
                }
            } else if (tileSlot.targetBounds != null) {
                long elapsed = System.currentTimeMillis() - tileSlot.elapsed;
                if (elapsed < 300) {
                    target = tileSlot.targetBounds;
                    BubbleBoardController session = broadcastController.sessionHolder;
                    float gap = session.verticalGap;
                    if (elapsed < 150) {
                        target.top -= gap;
                    } else {
                        target.top += gap;
                    }
                    target.bottom = target.top + session.rowCount;
                } else {
                    tileSlot.targetBounds = null;
                    moving = false;
                }
            } else {
                moving = false;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return false;
        }
        Paint paint = this.paint;
        try {
            // column doubles as the alpha: -1 means fully opaque, and any other value goes
            // straight to setAlpha.
            int alpha = tileSlot.column;
            if (alpha == -1) {
                if (paint.getAlpha() != 255) {
                    paint.setAlpha(255);
                }
            } else {
                paint.setAlpha(alpha);
            }
            ((Renderer) this.canvasTarget).drawImage(frame, null, target, paint);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return moving;
    }

    /**
     * Draws one survivor frame. A frame with a cell listener draws itself, using the visible flag
     * from the thinning step. Otherwise its bitmap is drawn into its bounds, and a node adds
     * overlays in order: graves, mines or else bonuses, skull cells, then an achievement badge. A
     * frame with neither listener nor bitmap draws nothing.
     */
    public void drawEntity(TileFrame tileFrame) {
        SelectionListener selectionListener;
        try {
            selectionListener = tileFrame.cell;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return;
        }
        Renderer renderer = (Renderer) this.auxThread;
        try {
            if (selectionListener != null) {
                selectionListener.onItemChanged(renderer, tileFrame.visible);
                return;
            }
            Bitmap bitmap = tileFrame.bitmap;
            if (bitmap == null) {
                return;
            }
            renderer.drawBitmap(bitmap, tileFrame.bounds, this.paint);
            if (tileFrame.node != null) {
                drawGraves(tileFrame);
                // drawMines returns true whenever the node has any links, even when none is a
                // mine, and bonuses are then skipped.
                if (!drawMines(tileFrame)) {
                    drawBonuses(tileFrame);
                }
                drawSkulls(tileFrame);
                try {
                    Achievement achievement = tileFrame.node.achievement;
                    if (achievement != null) {
                        BitmapCache bitmapCache = ((LiveBroadcastController) this.host).audioMixer;
                        bitmapCache.getClass();
                        // The badge image path is built from the achievement name and drawn over
                        // the whole frame bounds.
                        renderer.drawBitmap(bitmapCache.getBitmap("game/survivor/img/bubbles/" + achievement.name + ".png"), tileFrame.bounds, this.paint);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Draws a grave for each child whose source has an icon, in a grid sized for all children. The
     * index still advances for children without an icon, so each child keeps its own cell. The
     * icon is drawn over the grave, inset by 30% of the cell width on every side. For a 40-wide
     * cell the inset is 12 and the icon is 16 by 16.
     */
    public void drawGraves(TileFrame tileFrame) {
        Renderer renderer = (Renderer) this.auxThread;
        try {
            List list = tileFrame.node.children;
            if (list == null) {
                return;
            }
            int size = list.size();
            int index = 0;
            for (Object item : list) {
                TileSwap tileSwap = (TileSwap) item;
                if (tileSwap.from.icon != null) {
                    Bitmap grave = ((LiveBroadcastController) this.host).audioMixer.getImage("grave");
                    RectF cellRect = gridCellRect(tileFrame.bounds, index, size);
                    renderer.drawBitmap(grave, cellRect, this.paint);
                    float right = cellRect.right;
                    float left = cellRect.left;
                    float top = cellRect.top;
                    float inset = (right - left) * 0.3f;
                    cellRect.top = top + inset;
                    cellRect.bottom -= inset;
                    cellRect.left = left + inset;
                    cellRect.right = right - inset;
                    renderer.drawBitmap(tileSwap.from.icon, cellRect, this.paint);
                }
                index++;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Draws the node's live cells, but only when the node has no graves. A cell counts when it is
     * not shown, has a positive column and is not selected. The grid is sized by that count, and
     * skipped cells take no slot. Each counted cell gets its bitmap, an optional crack overlay, a
     * row of skulls when row is positive, and a counter for its column value.
     */
    public void drawSkulls(TileFrame tileFrame) {
        LiveBroadcastController controller = (LiveBroadcastController) this.host;
        Renderer renderer = (Renderer) this.auxThread;
        int count;
        int index;
        Iterator it;
        try {
            ArrayList cells = tileFrame.node.cells;
            if (cells == null || cells.isEmpty()) {
                return;
            }
            List graves = tileFrame.node.children;
            if (graves != null && !graves.isEmpty()) {
                return;
            }
            Iterator countIterator = cells.iterator();
            count = 0;
            while (countIterator.hasNext()) {
                TileCell tileCell = (TileCell) countIterator.next();
                if (!tileCell.shown && tileCell.column > 0 && !tileCell.selected) {
                    count++;
                }
            }
            it = cells.iterator();
            index = 0;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return;
        }
        try {
            while (it.hasNext()) {
                TileCell tileCell = (TileCell) it.next();
                if (tileCell.shown || tileCell.column <= 0 || tileCell.selected) {
                    continue;
                }
                RectF cellRect = gridCellRect(tileFrame.bounds, index, count);
                renderer.drawBitmap(tileCell.bitmap, cellRect, this.paint);
                // getCrackBitmap may return null, and then only the base bitmap shows.
                Bitmap statusIcon = controller.streamer.getCrackBitmap(tileCell);
                if (statusIcon != null) {
                    renderer.drawBitmap(statusIcon, cellRect, this.paint);
                }
                int round = Math.round(cellRect.right - cellRect.left);
                float top = cellRect.top;
                float cellSize = round;
                // Skulls rest with their bottoms at 72% of the cell height, and the counter area
                // starts from that same line.
                float counterTop = 0.72f * cellSize + top;
                if (tileCell.row > 0) {
                    Bitmap skull = controller.audioMixer.getImage("skull");
                    // Skull size is the smaller of a fifth of the cell and the cell divided by the
                    // skull count, and the row is centered. For a 50-wide cell with row 3, the
                    // size is min(10, 16) = 10, the row is 30 wide and it starts 10 in from the
                    // left. row > 0 keeps the division valid.
                    int skullSize = round / 5;
                    int skullCount = tileCell.row;
                    int fitSize = round / skullCount;
                    if (fitSize <= skullSize) {
                        skullSize = fitSize;
                    }
                    int rowWidth = skullCount * skullSize;
                    if (rowWidth > round) {
                        rowWidth = round;
                    }
                    RectF skullRect = new RectF();
                    float skullExtent = skullSize;
                    float skullTop = counterTop - skullExtent;
                    for (int n = 0; n < tileCell.row; n++) {
                        float skullLeft = skullRect.left = cellRect.left + (round - rowWidth) / 2 + n * skullSize;
                        skullRect.top = skullTop;
                        skullRect.right = skullLeft + skullExtent;
                        skullRect.bottom = skullTop + skullExtent;
                        renderer.drawBitmap(skull, skullRect, this.paint);
                    }
                }
                // The counter rect runs from the skull line down, narrowed by 5% of the cell on
                // each side. drawCounter gets the column value, the rounded cell width and a fifth
                // of the cell.
                cellRect.top = counterTop;
                float left = cellRect.left;
                float inset = 0.05f * cellSize;
                cellRect.left = left + inset;
                cellRect.right -= inset;
                ((ReactionOverlay) this.painter).drawCounter((Renderer) this.auxThread, tileCell.column, round, cellSize / 5.0f, cellRect);
                index++;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Draws one icon per MINE entry in the node's links, in a grid sized by the mine count. It
     * returns true whenever links is non-empty, even if none is a mine, so drawEntity then skips
     * bonuses. A mine with a mode also gets a rounded bar starting at 95% of the cell height,
     * inset a quarter cell on each side, with a corner radius of a sixth. Exceptions are logged
     * and yield false.
     */
    public boolean drawMines(TileFrame tileFrame) {
        try {
            ArrayList weapons = tileFrame.node.links;
            if (weapons != null && !weapons.isEmpty()) {
                int count = 0;
                for (Object item : weapons) {
                    if (((MineSpawn) item).kind == WeaponType.MINE) {
                        count++;
                    }
                }
                Iterator it = weapons.iterator();
                int index = 0;
                while (it.hasNext()) {
                    MineSpawn mineSpawn = (MineSpawn) it.next();
                    if (mineSpawn.kind == WeaponType.MINE) {
                        BitmapCache bitmapCache = ((LiveBroadcastController) this.host).audioMixer;
                        int bombs = mineSpawn.bombs;
                        bitmapCache.getClass();
                        // For bombs 0 the path ends in mine.png, and for bombs 2 it ends in
                        // mine2.png.
                        Bitmap bitmap = bitmapCache.getBitmap("game/survivor/weapons/icons/mine" + (bombs == 0 ? "" : Integer.valueOf(bombs)) + ".png");
                        RectF cellRect = gridCellRect(tileFrame.bounds, index, count);
                        ((Renderer) this.auxThread).drawBitmap(bitmap, cellRect, this.paint);
                        if (mineSpawn.mode != null) {
                            int round = Math.round(cellRect.right - cellRect.left);
                            float top = cellRect.top;
                            float cellSize = round;
                            cellRect.top = 0.95f * cellSize + top;
                            float inset = cellSize / 4.0f;
                            // The survivor constructor leaves canvasTarget null, so the bar paint
                            // is built here on first use with stroke width 5 and kept in that
                            // field.
                            if (((Paint) this.canvasTarget) == null) {
                                Paint paint = new Paint();
                                this.canvasTarget = paint;
                                paint.setStrokeWidth(5.0f);
                                ((Paint) this.canvasTarget).setColor(-16711936);
                            }
                            float corner = cellSize / 6.0f;
                            ((Renderer) this.auxThread).canvas.drawRoundRect(cellRect.left + inset, cellRect.top, cellRect.right - inset, cellRect.bottom, corner, corner, (Paint) this.canvasTarget);
                        }
                        index++;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
        return false;
    }

    /**
     * Draws bonus icons and healing items in one grid whose size is the item count plus the code
     * count. Each FireConfig item draws the same bonus1 image. Each code from the node text draws
     * the matching HealingItem's medicine icon. A code with no match draws nothing and leaves a
     * cell unused, so the grid can end with a gap. Empty text yields no codes.
     */
    public void drawBonuses(TileFrame tileFrame) {
        String[] codes;
        int codeCount;
        int bonusCount;
        try {
            String itemCodes = tileFrame.node.text;
            if (!AppUtils.isEmpty(itemCodes)) {
                // The tile text is split on '^'. Only the part before the first '-' of each code is
                // matched against HealingItem codes.
                codes = itemCodes.split("\\^");
                codeCount = codes.length;
            } else {
                codeCount = 0;
                codes = null;
            }
            List bonuses = tileFrame.node.items;
            if (bonuses != null && !bonuses.isEmpty()) {
                bonusCount = tileFrame.node.items.size();
            } else {
                bonusCount = 0;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return;
        }
        // Both kinds share one grid, so 2 items and 3 codes lay out 5 cells in 3 columns.
        int total = bonusCount + codeCount;
        Paint paint = this.paint;
        Renderer renderer = (Renderer) this.auxThread;
        LiveBroadcastController liveBroadcastController = (LiveBroadcastController) this.host;
        try {
            int index = 0;
            if (bonusCount > 0) {
                Iterator it = tileFrame.node.items.iterator();
                while (it.hasNext()) {
                    FireConfig fireConfig = (FireConfig) it.next();
                    BitmapCache bitmapCache = liveBroadcastController.audioMixer;
                    StringBuilder builder = new StringBuilder().append("bonus");
                    fireConfig.mode.getClass();
                    renderer.drawBitmap(bitmapCache.getImage(builder.append(1).toString()), gridCellRect(tileFrame.bounds, index, total), paint);
                    index++;
                }
            }
            if (codeCount > 0) {
                for (String code : codes) {
                    // For example, codes "a-2" and "b" give keys "a" and "b".
                    String key = code.split("-")[0];
                    HealingItem healingItem = null;
                    // Linear search over all HealingItem constants; the first whose code equals
                    // the key wins.
                    for (HealingItem candidate : HealingItem.values()) {
                        if (candidate.code.equals(key)) {
                            healingItem = candidate;
                            break;
                        }
                    }
                    if (healingItem != null) {
                        renderer.drawBitmap(liveBroadcastController.audioMixer.getMedicineIcon(healingItem), gridCellRect(tileFrame.bounds, index, total), paint);
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    /**
     * Draws the whole marble board. The layers are the background, every slot through drawItem
     * and, in preview, the shooter wrapper, bottom border with its danger blink and alarm, combo
     * aim hint, bottom panel and progress meter. The dynamic top strip and timer effects come
     * last. drawItem runs for every slot even with no canvas, so drop and bounce state still
     * advance. The model's dirty flag ends true only if some slot is still moving.
     */
    public void drawBoard() {
        BoardController boardController = (BoardController) this.model;
        TileState tileState = (TileState) this.painter;
        Renderer renderer = (Renderer) this.canvasTarget;
        tileState.getClass();
        if (renderer.canvas != null) {
            int index = tileState.index;
            BroadcastController broadcastController = tileState.owner;
            int backgroundId = broadcastController.stateHolder.config.height;
            // The background is reloaded only when the configured id differs from the cached
            // index; otherwise the image and crop from earlier frames are reused.
            if (index != backgroundId) {
                tileState.index = backgroundId;
                FrameInfo background = tileState.image = broadcastController.eventHandler.loadBackground(backgroundId);
                if (!broadcastController.isPreview) {
                    RectF boardRect = broadcastController.sessionHolder.getFullRect();
                    Rect source = background.bounds;
                    float sourceRatio = (float) source.width() / source.height();
                    float boardRatio = boardRect.width() / boardRect.height();
                    tileState.bounds = new Rect(source);
                    // Crops the background to the board's aspect ratio around its center. A
                    // 1000x500 source (ratio 2) on a board of ratio 0.5 keeps a 250-wide strip
                    // from x = 375 to 625, and a taller source is cut top and bottom instead. In
                    // preview no crop is computed, so bounds keeps its previous value.
                    if (sourceRatio > boardRatio) {
                        int width = (int) (source.height() * boardRatio);
                        int left = (source.width() - width) / 2 + source.left;
                        tileState.bounds.left = left;
                        tileState.bounds.right = left + width;
                    } else if (sourceRatio < boardRatio) {
                        int height = (int) (source.width() / boardRatio);
                        int top = (source.height() - height) / 2 + source.top;
                        tileState.bounds.top = top;
                        tileState.bounds.bottom = top + height;
                    }
                }
            }
            renderer.drawImage(tileState.image, tileState.bounds, broadcastController.sessionHolder.getFullRect(), tileState.paint);
        }
        boolean animating = false;
        if (!boardController.slots.isEmpty()) {
            try {
                // Slots are walked under the model's lock. An exception escaping the loop stops
                // the remaining slots for this frame and is logged.
                synchronized (boardController.lock) {
                    Iterator it = boardController.slots.iterator();
                    while (it.hasNext()) {
                        if (drawItem((TileSlot) it.next())) {
                            animating = true;
                        }
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
        if (renderer.canvas != null) {
            BroadcastController owner = tileState.owner;
            boolean preview = owner.isPreview;
            Paint tilePaint = tileState.paint;
            if (preview) {
                // Phase 5 hides the bottom border, the alarm and the combo hints.
                boolean showBottom = boardController.phase != 5;
                FrameInfo wrapper = owner.eventHandler.loadBubbleImage("marble_shooter_wrapper.png");
                BubbleBoardController session = owner.sessionHolder;
                // Built once per session: the rect is 2 × rowCount wide and 1.6 × rowCount high
                // and centered horizontally. Its top sits rowCount plus 22% of cellSize above the
                // bottom. With width 400, rowCount 40, height 800 and cellSize 50 it becomes (160,
                // 749, 240, 813).
                if (session.auxRect == null) {
                    int left = Math.round(session.width * 0.5f) - session.rowCount;
                    int rowCount = session.rowCount;
                    int top = session.height - Math.round(session.cellSize * 0.22f) - rowCount;
                    int right = Math.round(rowCount * 2.0f) + left;
                    int bottom = Math.round(session.rowCount * 1.6f) + top;
                    session.auxRect = new RectF(left, top, right, bottom);
                }
                RectF wrapperRect = session.auxRect;
                ComboTimer comboTimer = owner.stateHolder.comboTimer;
                // While a combo is active, a copy of the wrapper rect slides its top down by a
                // tenth of rowCount per frame until it passes the wrapper's middle. It then rises
                // and is held at the wrapper's top; only the top edge moves. When the combo ends,
                // the copy and the flag are reset so the next combo starts over.
                if (comboTimer != null && comboTimer.isActive()) {
                    if (tileState.dstRect == null) {
                        tileState.dstRect = AppUtils2.copyRect(wrapperRect);
                    }
                    if (!tileState.visible) {
                        tileState.dstRect.top += session.rowCount / 10.0f;
                    } else {
                        tileState.dstRect.top -= session.rowCount / 10.0f;
                    }
                    if (tileState.dstRect.top > wrapperRect.height() / 2.0f + wrapperRect.top) {
                        tileState.visible = true;
                    } else if (tileState.dstRect.top < wrapperRect.top) {
                        tileState.dstRect.top = wrapperRect.top;
                    }
                    wrapperRect = tileState.dstRect;
                } else {
                    tileState.dstRect = null;
                    tileState.visible = false;
                }
                renderer.drawImage(wrapper, null, wrapperRect, tilePaint);
                if (showBottom) {
                    RectF borderRect;
                    // Within three rows (bottomEdge < 3 × rowCount) the danger rect from
                    // getControlRect is used. Otherwise the border is a 12 dp strip whose top is
                    // cellSize plus 4 dp above the session bottom, rebuilt when the session width
                    // changes.
                    if (boardController.bottomEdge < boardController.state.sessionHolder.rowCount * 3) {
                        borderRect = owner.sessionHolder.getControlRect();
                    } else {
                        BubbleBoardController lineSession = owner.sessionHolder;
                        RectF line = lineSession.controlRect;
                        if (line == null || line.width() != lineSession.width) {
                            int lineTop = lineSession.height - lineSession.cellSize - AppUtils.dpToPx(4);
                            int lineBottom = AppUtils.dpToPx(12) + lineTop;
                            lineSession.controlRect = new RectF(0.0f, lineTop, lineSession.width, lineBottom);
                        }
                        borderRect = lineSession.controlRect;
                    }
                    if (boardController.bottomEdge < boardController.state.sessionHolder.rowCount * 3) {
                        // hasFallen flips on every danger frame, so the second border image and
                        // the alarm check happen only on alternate frames.
                        if (!boardController.hasFallen) {
                            renderer.drawImage(owner.eventHandler.loadBubbleImage("board_bottom_border_2.png"), null, borderRect, tilePaint);
                            if (!owner.stateHolder.ended) {
                                // The alarm replays only after more milliseconds than the rounded
                                // bottomEdge have passed since lastPlayed, so a smaller bottomEdge
                                // sounds more often. For bottomEdge 90 it can repeat about every
                                // 90 ms, and a value that rounds to 0 plays nothing.
                                int alarmDelay = Math.round(boardController.bottomEdge);
                                SoundPlayer soundPlayer = owner.audioController;
                                if (alarmDelay > 0 && System.currentTimeMillis() - soundPlayer.lastPlayed > alarmDelay) {
                                    soundPlayer.playSound(0, "cross_line_alarm");
                                    soundPlayer.lastPlayed = System.currentTimeMillis();
                                }
                            }
                        }
                        boardController.hasFallen ^= true;
                    }
                    renderer.drawImage(owner.eventHandler.loadBubbleImage("board_bottom_border_1.png"), null, borderRect, tilePaint);
                    app.game.BoardState gameState = owner.stateHolder;
                    if (!gameState.ended) {
                        ComboTimer timer = gameState.comboTimer;
                        // shown is set once per combo timer. The hint task (ActionRunnable kind
                        // 19) is posted on the activity handler only when the hint renderer's
                        // primary controller is in preview.
                        if (timer != null && !timer.shown) {
                            timer.shown = true;
                            GalbeRioRenderer hints = owner.timerController;
                            BroadcastController primary = (BroadcastController) hints.primary;
                            if (primary.isPreview) {
                                primary.activity.getHandler().post(new ActionRunnable(hints, 19));
                            }
                        }
                        GalbeRioRenderer hintRenderer = owner.timerController;
                        BroadcastController hintOwner = (BroadcastController) hintRenderer.primary;
                        ComboTimer pendingCombo = hintOwner.stateHolder.comboTimer;
                        // The aim hint shows while a combo exists, is not active and has a second
                        // tile. The emitter and its drawing objects are created on first use and
                        // reused afterwards.
                        if (pendingCombo != null && !pendingCombo.isActive() && hintOwner.stateHolder.comboTimer.hasSecond) {
                            if ((TrailEmitter) hintRenderer.maskMat == null) {
                                TrailEmitter created = new TrailEmitter();
                                created.step = Color.argb(200, 240, 240, 240);
                                created.host = (GameHandler) hintRenderer.workMat;
                                created.particle = new SparkParticle(created);
                                created.bounds = new RectF();
                                Paint glowPaint = new Paint();
                                created.glowPaint = glowPaint;
                                glowPaint.setFilterBitmap(false);
                                glowPaint.setDither(false);
                                hintRenderer.maskMat = created;
                            }
                            TrailEmitter emitter = (TrailEmitter) hintRenderer.maskMat;
                            BroadcastController emitterOwner = (BroadcastController) emitter.host.owner;
                            ComboTimer combo = emitterOwner.stateHolder.comboTimer;
                            int cellSize = emitterOwner.sessionHolder.rowCount;
                            // count and index hold the first tile's center coordinates, rounded to
                            // whole pixels.
                            emitter.count = Math.round(combo.first.bounds.centerX());
                            emitter.index = Math.round(combo.first.bounds.centerY());
                            Canvas canvas = renderer.canvas;
                            if (emitter.points == null) {
                                emitter.points = new Point[3];
                                emitter.points[0] = new Point();
                                emitter.points[1] = new Point();
                                emitter.points[2] = new Point();
                                emitter.path = new Path();
                                emitter.paint = new Paint();
                                emitter.paint.setStyle(Paint.Style.FILL);
                                emitter.paint.setStrokeJoin(Paint.Join.ROUND);
                                emitter.paint.setStrokeCap(Paint.Cap.ROUND);
                                emitter.paint.setAlpha(120);
                                emitter.paint.setMaskFilter(new BlurMaskFilter(16.0f, BlurMaskFilter.Blur.NORMAL));
                            }
                            int firstColumn = combo.first.column;
                            int rankColor;
                            if (firstColumn != 0) {
                                rankColor = StringMathUtils.getRankColor(firstColumn);
                            } else {
                                rankColor = -1;
                            }
                            // A column of 0 or a rank color of -1 falls back to the emitter's
                            // default step color.
                            int color = rankColor == -1 ? emitter.step : rankColor;
                            emitter.paint.setColor(color);
                            int halfSize = cellSize / 2;
                            double centerX = emitter.count;
                            double centerY = emitter.index;
                            double distance = halfSize;
                            // The hint is a triangle: two base corners half a cell from the first
                            // tile's center, at angles count - 180 and count degrees, and a tip
                            // from rotatePoint three cells out. With count 0 and cellSize 40, the
                            // corners are 20 px left and right of the center.
                            emitter.points[0].x = (int) Math.round(Math.cos(Math.toRadians(combo.count - 180)) * distance + centerX);
                            emitter.points[0].y = (int) Math.round(Math.sin(Math.toRadians(combo.count - 180)) * distance + centerY);
                            int originX = emitter.count;
                            int originY = emitter.index;
                            double angle = combo.count;
                            emitter.host.getClass();
                            int[] tip = GameHandler.rotatePoint(cellSize * 3, originX, originY, angle);
                            emitter.points[1].x = tip[0];
                            emitter.points[1].y = tip[1];
                            emitter.points[2].x = (int) Math.round(Math.cos(Math.toRadians(combo.count)) * distance + (double) emitter.count);
                            emitter.points[2].y = (int) Math.round(Math.sin(Math.toRadians(combo.count)) * distance + (double) emitter.index);
                            emitter.path.reset();
                            emitter.path.moveTo(emitter.points[0].x, emitter.points[0].y);
                            emitter.path.lineTo(emitter.points[1].x, emitter.points[1].y);
                            emitter.path.lineTo(emitter.points[2].x, emitter.points[2].y);
                            canvas.drawPath(emitter.path, emitter.paint);
                            // radius acts as a phase that advances 0.2 per frame and wraps to 0
                            // past 100. Its sine and cosine times 6 give a wobble of up to 6 px
                            // for the glow rect and the particle circle.
                            if ((emitter.radius += 0.2f) > 100.0f) {
                                emitter.radius = 0.0f;
                            }
                            float offsetX = (float) (Math.sin(emitter.radius) * 6.0);
                            float offsetY = (float) (Math.cos(emitter.radius) * 6.0);
                            RectF glowRect = emitter.bounds;
                            RectF firstBounds = combo.first.bounds;
                            float glowLeft = glowRect.left = firstBounds.left + offsetX;
                            glowRect.top = firstBounds.top + offsetY;
                            glowRect.right = firstBounds.width() + glowLeft;
                            glowRect.bottom = combo.first.bounds.height() + glowRect.top;
                            Canvas glowCanvas = renderer.canvas;
                            Tile first = combo.first;
                            RectF particleBounds = first.bounds;
                            int particleColumn = first.column;
                            SparkParticle particle = emitter.particle;
                            particle.getClass();
                            // The particle is a circle of 0.7 × the tile width around the tile
                            // center, offset by a wobble taken from its emitter's radius.
                            particle.radius = particleBounds.width() * 0.7f;
                            particle.centerX = particleBounds.centerX();
                            particle.centerY = particleBounds.centerY();
                            TrailEmitter particleEmitter = particle.emitter;
                            float wobbleX = (float) (Math.sin(particleEmitter.radius) * 6.0);
                            float wobbleY = (float) (Math.cos(particleEmitter.radius) * 6.0);
                            int argb;
                            // A first tile with column 0 gets a fixed color at alpha 120;
                            // otherwise its rank color at alpha 160.
                            if (particleColumn == 0) {
                                argb = Color.argb(120, 255, 200, 100);
                            } else {
                                argb = ColorUtils.setAlphaComponent(StringMathUtils.getRankColor(particleColumn), 160);
                            }
                            Paint particlePaint = particle.paint;
                            particlePaint.setColor(argb);
                            glowCanvas.drawCircle(particle.centerX + wobbleX, particle.centerY + wobbleY, particle.radius, particlePaint);
                            FrameInfo firstFrame = combo.first.nextFrame();
                            Paint emitterPaint = emitter.glowPaint;
                            // The first tile is redrawn at the wobbling rect and the second at its
                            // own bounds, both over the glow and triangle.
                            renderer.drawImage(firstFrame, null, glowRect, emitterPaint);
                            renderer.drawImage(combo.second.nextFrame(), null, combo.second.bounds, emitterPaint);
                        }
                    }
                }
                renderer.drawImage(owner.eventHandler.loadBubbleImage("board_bottom.png"), null, owner.sessionHolder.getBottomRect(), tilePaint);
                SpriteFrameLoader loader = owner.eventHandler;
                loader.getClass();
                FrameInfo meterFrame = loader.loadBubbleImage("marble_meter_1.png");
                BubbleBoardController meterSession = owner.sessionHolder;
                renderer.drawImage(meterFrame, null, meterSession.getSpecialRect(), tilePaint);
                // The meter shows the share of counted tiles no longer visible: alpha 30 and
                // visibleCount 12 give 0.6. The result is clamped to 0..1. A zero alpha ends at 0
                // or NaN, and in both cases the meter is not drawn.
                float fraction = 1.0f - (float) boardController.visibleCount / tileState.alpha;
                if (fraction > 1.0f) {
                    fraction = 1.0f;
                }
                if (fraction < 0.0f) {
                    fraction = 0.0f;
                }
                if (fraction > 0.0f) {
                    // The fill bitmap is rebuilt only when the fraction changes. srcRect, used as
                    // the destination, is the meter rect cut to that fraction of its width, and
                    // the bitmap is the left fillWidth pixels of a copy of the fill image.
                    // Fraction 0.25 with a 200-pixel image and a 160-wide rect draws 50 pixels
                    // into the left 40. The old bitmap is recycled first, so a fill that rounds to
                    // 0 pixels draws nothing.
                    if (fraction != tileState.scale) {
                        FrameInfo fillFrame = owner.eventHandler.loadBubbleImage("marble_meter_2.png");
                        tileState.srcRect = AppUtils2.copyRect(meterSession.getSpecialRect());
                        float fullWidth = Math.abs(meterSession.getSpecialRect().width());
                        RectF srcRect = tileState.srcRect;
                        srcRect.right = fullWidth * fraction + srcRect.left;
                        Bitmap previous = tileState.bitmap;
                        if (previous != null && !previous.isRecycled()) {
                            tileState.bitmap.recycle();
                        }
                        int fillWidth = Math.round(fillFrame.width * fraction);
                        if (fillWidth > 0) {
                            Bitmap fillSource = fillFrame.toBitmap();
                            ImageLoader imageLoader = ImageLoader.getInstance();
                            Bitmap copy = fillSource.copy(fillSource.getConfig(), true);
                            int fillHeight = fillFrame.height;
                            imageLoader.getClass();
                            tileState.bitmap = Bitmap.createBitmap(copy, 0, 0, fillWidth, fillHeight);
                        }
                        tileState.scale = fraction;
                    }
                    Bitmap meterBitmap = tileState.bitmap;
                    if (meterBitmap != null && !meterBitmap.isRecycled()) {
                        renderer.canvas.drawBitmap(tileState.bitmap, null, tileState.srcRect, tilePaint);
                    }
                }
            }
            if (!boardController.slots.isEmpty()) {
                int phase = boardController.phase;
                // The dynamic top strip appears only outside phases 0 and 4, and only once the top
                // row's rect has a top of at least rowCount.
                if (phase != 0 && phase != 4) {
                    RectF topRow = (RectF) boardController.renderer.target;
                    if (topRow != null && topRow.top >= owner.sessionHolder.rowCount) {
                        renderer.drawImage(owner.eventHandler.loadBubbleImage("dynamic_top.png"), null, owner.sessionHolder.getDynamicTopRect(), tilePaint);
                    }
                }
            }
        }
        ((BroadcastController) this.host).timerController.drawEffects((Renderer) this.canvasTarget, this.paint);
        ((BoardController) this.model).dirty = animating;
    }

    /**
     * Returns the rect of cell number index in a square grid laid over rectF. The grid has
     * ceil(sqrt(count)) columns across the width, less a 2 dp padding on each side, with square
     * cells filled row by row. When there are fewer rows than columns, cells shift down by
     * (columns - rows) × cellSize / columns. Callers pass a count of at least 1; with 0, the
     * integer index % columns would throw.
     */
    public static RectF gridCellRect(RectF rectF, int index, int count) {
        RectF cellRect = new RectF();
        float padding = AppUtils.dpToPx(2);
        float width = (rectF.right - rectF.left) - (2.0f * padding);
        // For count 5 there are 3 columns and 2 rows. With a 100-pixel inner width, cells are 33.3
        // wide and shifted down 11.1, and index 4 lands at column 1, row 1.
        int columns = (int) Math.round(Math.ceil(Math.sqrt(count)));
        float cellSize = width / columns;
        // A rect narrower than its padding falls back to cells one padding wide.
        if (cellSize <= 0.0f) {
            cellSize = padding;
        }
        cellRect.left = rectF.left + padding + ((index % columns) * cellSize);
        cellRect.top = rectF.top + padding + ((index / columns) * cellSize);
        int rows = (int) Math.round(Math.ceil(count / (float) columns));
        if (columns > rows) {
            cellRect.top += ((columns - rows) * cellSize) / columns;
        }
        cellRect.right = cellRect.left + cellSize;
        cellRect.bottom = cellRect.top + cellSize;
        return cellRect;
    }
}
