/*
 * Keeps the bubble board's pixel metrics and cached layout rectangles, owns the BoardRenderer, and
 * tracks the surface view it draws into. attachSurface stores the view, creates the renderer if
 * there is none, and runs computeLayout, which the rectangle getters depend on for width, height
 * and cellSize. Three locks are used: lock guards the surface and state switch, the renderer's
 * entityLock guards its falling tiles, and its stateLock guards row population; reset takes the
 * last two one after the other, never nested.
 */
package app.bubble;

import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.GameStartTask;
import app.capture.ActionRunnable;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.game.BoardController;
import app.game.PageSource;
import app.game.TileSlot;
import app.group.FrameInfo;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.broadcast.game.bubble.view.BSSurfaceView;

import java.util.Iterator;

public final class BubbleBoardController {
    public final BroadcastController config;
    /**
     * Pixel metrics written by computeLayout; margin is subtracted from the display width there,
     * and topInset feeds rowCount.
     */
    public int cellSize, margin, width, sideInset, rowCount, topInset, horizontalGap, verticalGap, height, spacing;
    public boolean ready;
    /**
     * Rectangles built lazily by their getters and reused until a getter decides to rebuild them.
     */
    public RectF fullRect, bottomRect, controlRect, specialRect, auxRect, extraRect, dynamicTopRect;
    public BSSurfaceView surfaceView;
    public boolean paused, finishOnEnd;
    public ViewGroup parentView;
    /**
     * Held by setState and attachSurface; detachSurface is synchronized on this object instead, a
     * separate monitor.
     */
    public final Object lock;
    public BoardRenderer engine;
    public GameStartTask state;

    public BubbleBoardController(BroadcastController broadcastController) {
        this.lock = new Object();
        this.config = broadcastController;
    }

    /**
     * Finds the first falling tile whose lastFetchTime equals l and removes only that one, under
     * the renderer's entityLock; removal waits until the loop has ended, so the iterator never
     * walks a changed list. Does nothing without a renderer or a match.
     */
    public final void removeEntry(long l) {
        Iterator iterator;
        BoardRenderer gameEngine = this.engine;
        PageSource fp = null;

        if (gameEngine != null) {
            synchronized (gameEngine.entityLock) {
                iterator = ((BoardController) gameEngine.model).fallingTiles.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }

                    PageSource f = (PageSource) iterator.next();
                    if (f.lastFetchTime == l) {
                        fp = f;
                        break;
                    }
                }

                if (fp != null) {
                    ((BoardController) gameEngine.model).fallingTiles.remove(fp);
                }
            }
        }

    }

    /**
     * Under lock, clears the pending preview, marks the board unpaused and ready, stores the
     * screen, then re-attaches the surface view.
     */
    public final void setState(GameStartTask currentScreen) {
        synchronized (this.lock) {
            this.config.stateHolder.pendingPreview = null;
            this.paused = false;
            this.ready = true;
            this.state = currentScreen;
            this.detachSurface();
        }
    }

    /**
     * A 24dp strip whose top sits cellSize plus 8dp above the board bottom: with height 1000 and
     * cellSize 300 its top is 700 minus 8dp. Rebuilt whenever the board width has changed.
     */
    public final RectF getControlRect() {
        if (this.controlRect == null || this.controlRect.width() != (float) this.width) {
            int y = this.height - this.cellSize - AppUtils.dp(8);
            this.controlRect = new RectF(0, y, width, y + AppUtils.dp(24));
        }
        return this.controlRect;
    }

    /**
     * The last cellSize pixels of the board across its full width, rebuilt on a width change.
     */
    public final RectF getBottomRect() {
        if (this.bottomRect == null || this.bottomRect.width() != (float) this.width) {
            this.bottomRect = new RectF(0, this.height - this.cellSize, width, this.height);
        }
        return this.bottomRect;
    }

    public final RectF getFullRect() {
        if (fullRect == null || fullRect.width() != width) {
            fullRect = new RectF(0, 0, width, height);
        }
        return fullRect;
    }

    // The running game session: the board the renderer holds.
    public final BoardController getSession() {
        return getBoard();
    }

    /**
     * Null while no renderer exists, so callers must check.
     */
    public final BoardController getBoard() {
        BoardRenderer current = this.engine;
        if (current != null) {
            return (BoardController) current.model;
        }
        return null;
    }

    /**
     * Built once and only after the board has slots; until then it returns null. Its height keeps
     * the aspect of dynamic_top.png at full board width, and it ends at the first slot's top: a
     * 400x100 image at width 800 gives height 200, so with a slot top of 500 it spans 300 to 500.
     * It is not rebuilt when width changes.
     */
    public final RectF getDynamicTopRect() {
        if (this.dynamicTopRect == null) {
            BoardController engine = getBoard();
            if (engine != null && !engine.slots.isEmpty()) {
                this.dynamicTopRect = new RectF();
                this.dynamicTopRect.left = 0;
                this.dynamicTopRect.right = width;

                FrameInfo top = this.config.eventHandler.loadBubbleImage("dynamic_top.png");
                float height2 = (float) top.height / top.width * dynamicTopRect.width();
                dynamicTopRect.top = ((TileSlot) engine.slots.get(0)).bounds.top - height2;
                dynamicTopRect.bottom = dynamicTopRect.top + height2;
                return dynamicTopRect;
            }
        }
        return dynamicTopRect;
    }

    public final RectF getSpecialRect() {
        if (specialRect == null) {
            // Fixed fractions of the board, built once: at 1000x1800 it spans 610,1616.4 to
            // 960,1774.8.
            this.specialRect = new RectF(width * .61f, height * .898f, width * .96f, height * .986f);
        }
        return specialRect;
    }

    /**
     * Derives a nine-column grid from the display width. Trace, not preview, display 1080, margin
     * 0: width 1037, cellSize 324, horizontalGap 7, verticalGap 1037/288=3 raised to 4, gapTotal
     * 70, sidePad 967/9/2=53, cellSide 914/9=101, gridWidth 909, final width 1032, height 949.
     */
    public final void computeLayout() {
        if (this.config.isPreview) {
            this.topInset = AppUtils.dp(22);
            this.sideInset = AppUtils.dp(20);
        }

        Point size = AppUtils.getDisplaySize(this.config.activity);
        // Preview boards use the full display width; live ones use 96 percent of it.
        width = (this.config.isPreview ? size.x : Math.round(size.x * .96f)) - margin;

        cellSize = Math.round(width / 3.2f);

        spacing = Math.round(width / 3.2f);

        int widthPx = width;

        horizontalGap = widthPx / 144;
        if (horizontalGap < 4) {
            horizontalGap = 4;
        }

        verticalGap = widthPx / 288;
        if (verticalGap < 4) {
            verticalGap = 4;
        }

        // 9 cells per row separated by 10 gaps, plus half a cell of side padding
        int gapTotal = horizontalGap * 10;
        int sidePad = (widthPx - gapTotal) / 9 / 2;
        int cellSide = (widthPx - sidePad - gapTotal) / 9;
        int gridWidth = 9 * cellSide;
        // Width is rebuilt from whole cells, so integer division leaves it a few pixels under the
        // first estimate.
        width = gapTotal + gridWidth + sidePad;

        int gridHeight = verticalGap * 10 + gridWidth;
        height = gridHeight;
        // topInset is nonzero only on preview boards, where it shortens this value by a tenth of
        // 22dp.
        rowCount = cellSide - (topInset / 10);

        // Preview boards are 1.8 times taller than the grid.
        height = config.isPreview ? Math.round(gridHeight * 1.8f) : gridHeight;


        if (surfaceView != null) {
            surfaceView.getLayoutParams().width = width;
            surfaceView.getLayoutParams().height = height;
            // setLayoutParams is called so the view lays itself out again at the new size.
            surfaceView.setLayoutParams(surfaceView.getLayoutParams());
        }
    }

    /**
     * Reuses an existing renderer; the layout is computed before the runnable is posted so it sees
     * final sizes. Exceptions are logged rather than thrown.
     */
    public final void attachSurface(BSSurfaceView view) {
        try {
            synchronized (lock) {
                surfaceView = view;
                if (engine == null) {
                    engine = new BoardRenderer(config);
                }

                computeLayout();
                view.post(new ActionRunnable(this, view, 25));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final synchronized void detachSurface() {
        // Only a view that already has a parent, with a renderer present, is removed and added
        // back to that same parent.
        if (surfaceView != null && surfaceView.getParent() != null && engine != null) {
            ViewGroup viewGroup = (ViewGroup) surfaceView.getParent();
            viewGroup.removeView(surfaceView);
            ViewHelper.addViewQuietly(viewGroup, surfaceView);
        }
    }

    /**
     * Clears entities and falling tiles, then refills the rows, each step under its own renderer
     * lock, and marks the board as refilling. On a live board with finishOnEnd set it also enables
     * the pending actions.
     */
    public final void reset() {
        BoardRenderer engineInst = this.engine;
        if (engineInst != null) {
            synchronized (engineInst.entityLock) {
                engineInst.releaseEntities();
                ((BoardController) engineInst.model).fallingTiles.clear();
            }
            BoardRenderer current = this.engine;
            if (current != null) {
                Object stateLock;
                stateLock = current.stateLock;

                synchronized (stateLock) {
                    ((BoardController) current.model).populateRows(false);
                }
            }
            getBoard().refilling = true;

            if (this.finishOnEnd && !this.config.isPreview) {
                this.config.pendingActions.setEnabled(true);
            }

        }
    }
}
