/*
 * Runs the touch side of a 9x9 block-placing board: beginDrag picks the piece under the finger,
 * onDragMove snaps it to the grid and previews where it would land, and finishDrop drops it into
 * the keeper area, commits it to the board, or returns it, and may then rotate it. Each board cell
 * is the ImageView at index row * 9 + col of the board FlexboxLayout, tagged with a CellState
 * whose width field is its mode: 0 free, 1 previewed under the piece, 2 placed, 3 placed in a line
 * the preview would complete. Before each new preview, and after a drop that placed nothing, the
 * preview is cleared by turning 1 back into 0 and 3 back into 2. Touch coordinates are compared
 * with screen positions after subtracting windowOffset. Cell and keeper sizes are computed once
 * and cached, and tile bitmaps and effect frames sit in static lists until recycleBitmaps empties
 * them.
 */
package app.ui3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.AppTask;
import app.json.AppUtils2;
import app.ui.PhotoTask;
import app.util2.StringMathUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.ArrayList;

public final class BoardManager {
    // The player whose blocks the board shows (the block game's local player, 0 until set).
    public int playerId;
    public int getPlayerId() {
        return playerId;
    }


    /**
     * Static caches filled on first use by getTileBitmaps and getEffectFrames; being static, they
     * outlive any one BoardManager and are emptied only by recycleBitmaps.
     */
    public static final ArrayList tileBitmaps = new ArrayList();
    public static final ArrayList effectFrames = new ArrayList();
    public static final int SELECTION_SIZE = 4;
    public LiveVideoBroadcastActivity activity;
    public JBlockView renderer;
    public BoardEffects dragHelper;
    /**
     * Piece chosen by beginDrag, null when the touch hit nothing usable; onDragMove rescales it
     * while it is over the keeper area.
     */
    public ScaledTile pendingMove;
    public RelativeLayout container;
    public ArrayList placedItems;
    // placedItems' other name: JBlockView fills placedItems with the rows' and columns' FrameAnimators.
    public ArrayList lines;
    /**
     * Set true by commitPlacement after the host fills at least one cell; finishDrop then skips
     * the preview clearing and the rotate check.
     */
    public boolean placing;
    /**
     * True while the last drag position lies past bounds on both axes, so the piece is over the
     * keeper area and no board preview is drawn.
     */
    public boolean hovering;
    /**
     * Last drag position given to onDragMove, read again by finishDrop.
     */
    public float touchX;
    public float touchY;
    /**
     * finishDrop rotates the piece when it is released more than 40 dp below this Y.
     */
    public float dragStartY;
    /**
     * Board indices (row * 9 + col) of the current preview cells; set to null at the start of each
     * highlightArea and left null when the piece does not fit.
     */
    public ArrayList placedIndices;
    public Point lastPoint;
    /**
     * Board position in screen coordinates; subtracting windowOffset gives its position in touch
     * coordinates.
     */
    public Point boardOrigin;
    /**
     * Subtracted from every screen position so it can be compared with touch coordinates.
     */
    public Point windowOffset;

    // Touch position beyond which the dragged piece is over the keeper area
    public Point bounds;
    /**
     * Vertical shift subtracted from the touch Y before it is compared with bounds or mapped onto
     * the board.
     */
    public int offsetY;
    /**
     * Board cell size in pixels, 0 until getCellSize first runs.
     */
    public int cellSize;
    /**
     * Keeper cell size in pixels, 0 until getKeeperSize first runs.
     */
    public int keeperSize;

    /**
     * Picks the piece under the touch. A later match overrides an earlier one: the
     * third slot beats the other two, and the keeper beats all. Returns false and
     * clears pendingMove when nothing is hit or the chosen layout is not visible.
     */
    public static boolean beginDrag(BoardManager manager, View rootView, int touchX, int touchY) {
        manager.getClass();
        FlexboxLayout rv1 = (FlexboxLayout) rootView.findViewById(R.id.jbgbs1);
        FlexboxLayout rv2 = (FlexboxLayout) rootView.findViewById(R.id.jbgbs2);
        FlexboxLayout rv3 = (FlexboxLayout) rootView.findViewById(R.id.jbgbs3);
        // Hit tests use the parent of each slot layout, and the piece that gets dragged is that
        // parent's first child.
        ViewGroup vg1 = (ViewGroup) rv1.getParent();
        ViewGroup vg2 = (ViewGroup) rv2.getParent();
        ViewGroup vg3 = (ViewGroup) rv3.getParent();
        View fl = null;
        boolean visibility = false;
        if (manager.isInside(touchX, touchY, vg1)) {
            fl = vg1.getChildAt(0);
            visibility = rv1.getVisibility() == View.VISIBLE;
        } else if (manager.isInside(touchX, touchY, vg2)) {
            fl = vg2.getChildAt(0);
            visibility = rv2.getVisibility() == View.VISIBLE;
        }
        if (manager.isInside(touchX, touchY, vg3)) {
            fl = vg3.getChildAt(0);
            visibility = rv3.getVisibility() == View.VISIBLE;
        }
        FlexboxLayout keeper = manager.findKeeper();
        if (keeper != null && manager.isInside(touchX, touchY, (ViewGroup) keeper.getParent())) {
            fl = keeper;
            visibility = keeper.getVisibility() == View.VISIBLE;
        }
        // Visibility comes from the slot layout, so a hit on a hidden slot starts no drag.
        if (fl != null && visibility) {
            manager.pendingMove = new ScaledTile(manager, fl, rootView, touchX, touchY);
        } else {
            manager.pendingMove = null;
        }
        return manager.pendingMove != null;
    }

    /**
     * Ends a drag in one of three ways: over the keeper area the keeper is replaced by a copy of
     * the piece; otherwise commitPlacement tries to place it, and if nothing is placed the piece
     * is shown again or sent back toward its slot. When nothing was placed, the preview is cleared
     * and a release more than 40 dp below the drag start rotates the piece by 90 degrees.
     */
    public static void finishDrop(BoardManager manager, View draggedView, View rootView) {
        manager.getClass();
        FlexboxLayout board = (FlexboxLayout) rootView.findViewById(2131362582);
        boolean nonLocalDrop = false;
        if (manager.hovering) {
            // nonLocalDrop is true when the dragged piece already sits in the keeper container;
            // only then can a keeper drop also rotate below.
            nonLocalDrop = manager.container.equals(draggedView.getParent());
            BoardEffects dragHelper = manager.dragHelper;
            ((SoundPlayer) dragHelper.eventSink).playSound("drag_keeper_placed", 999912);

            TileTag tag = (TileTag) draggedView.getTag();
            // The previous keeper is removed before the copy is added.
            FlexboxLayout oldKeeper = manager.findKeeper();
            if (oldKeeper != null) {
                manager.container.removeView(oldKeeper);
            }

            FlexboxLayout keeperItem = new FlexboxLayout(manager.activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            keeperItem.setLayoutParams(lp);
            keeperItem.setAlignContent(5);
            keeperItem.setAlignItems(4);
            keeperItem.setFlexWrap(1);

            // The copy shares the original tag's grid array until rotate assigns a new array to
            // one of them.
            TileTag keeperTag = new TileTag();
            keeperTag.revealed = tag.revealed;
            keeperTag.index = tag.index;
            keeperTag.grid = tag.grid;
            keeperTag.stats = tag.stats;
            keeperTag.counts = tag.counts;
            keeperTag.score = tag.score;
            // widen marks a keeper: commitPlacement removes this view instead of hiding it.
            keeperTag.widen = true;
            keeperTag.rows = tag.rows;

            int keeperCellSize = manager.calcCellSize(keeperTag);
            manager.renderer.drawShape(keeperItem, keeperTag, keeperCellSize, false, true);
            ViewHelper.addViewQuietly(manager.container, keeperItem);
            FlexboxLayout dragLayout = (FlexboxLayout) dragHelper.flexLayout;
            dragLayout.setVisibility(View.GONE);
            manager.renderer.playDropAnimation();
            // From here on the keeper copy stands for the dropped piece, so the rotate step below
            // acts on it.
            draggedView = keeperItem;
        } else {
            manager.commitPlacement(draggedView, board);
            // placing is set by commitPlacement when the host placed at least one cell.
            if (manager.placing) {
                BoardEffects drag = manager.dragHelper;
                ((SoundPlayer) drag.eventSink).playSound("drag_placed", 99999);
                FlexboxLayout dragLayout = (FlexboxLayout) drag.flexLayout;
                dragLayout.setVisibility(View.GONE);
            } else {
                BoardEffects drag = manager.dragHelper;
                draggedView.setVisibility(View.INVISIBLE);
                TileTag tag = (TileTag) draggedView.getTag();
                BoardManager owner = (BoardManager) drag.game;
                // Piece size at board cell size; half the difference from the view's current size
                // is taken off so the return target stays centered on the slot.
                int tileWidth = tag.grid[0].length * owner.getCellSize();
                int tileHeight = tag.grid.length * owner.getCellSize();
                Point boardPos = AppUtils.getLocationOnScreen(rootView);
                Point tilePos = AppUtils.getLocationOnScreen(draggedView);
                FlexboxLayout dragLayout = (FlexboxLayout) drag.flexLayout;
                // A release lower than the top of the piece's slot, relative to rootView, just
                // shows the piece again; a higher release restarts the drag layout at the touch
                // point and posts an AppTask with the slot position.
                if (owner.touchY > tilePos.y - boardPos.y) {
                    dragLayout.setVisibility(View.GONE);
                    draggedView.setVisibility(View.VISIBLE);
                } else {
                    tilePos.x = tilePos.x - boardPos.x - (tileWidth - draggedView.getWidth()) / 2;
                    tilePos.y = tilePos.y - boardPos.y - (tileHeight - draggedView.getHeight()) / 2;
                    drag.startDrag(rootView, (FlexboxLayout) draggedView, owner.getCellSize());
                    dragLayout.setX(owner.touchX);
                    dragLayout.setY(owner.touchY);
                    dragLayout.post(new AppTask(drag, tilePos, draggedView));
                }
            }
        }

        // Preview cells (1) return to free with no back image, and cells of a would-be full line
        // (3) return to placed (2); each is redrawn from frontImage.
        if (!manager.placing) {
            for (int row = 0; row < 9; row++) {
                for (int col = 0; col < 9; col++) {
                    int idx = row * 9 + col;
                    ImageView cell = (ImageView) board.getChildAt(idx);
                    CellState cs = (CellState) cell.getTag();
                    if (cs.width == 1) {
                        cs.width = 0;
                        cs.backImage = null;
                        cell.setImageDrawable(cs.frontImage);
                    } else if (cs.width == 3) {
                        cs.width = 2;
                        cell.setImageDrawable(cs.frontImage);
                    }
                }
            }

            // Example: dragStartY 500 and 40 dp = 120 px at density 3; a release at touchY 621
            // rotates, one at 620 does not. Over the keeper area it rotates only when nonLocalDrop
            // is true.
            if (manager.touchY > manager.dragStartY + AppUtils.dpToPx(manager.activity, 40)
                    && (!manager.hovering || nonLocalDrop)) {
                boolean isOriginal = manager.container.equals(draggedView.getParent());
                // Only a visible piece rotates; score grows by 90 per rotation, and the shape is
                // redrawn at calcCellSize when the view sits in container and at getKeeperSize
                // otherwise.
                if (draggedView.getVisibility() == View.VISIBLE) {
                    TileTag tag = (TileTag) draggedView.getTag();
                    rotate(tag);
                    tag.score = tag.score + 90;
                    int cs = isOriginal ? manager.calcCellSize(tag) : manager.getKeeperSize();
                    FlexboxLayout fl = (FlexboxLayout) draggedView;
                    manager.renderer.drawShape(fl, tag, cs, true, false);
                }
            }
        }
    }

    /**
     * Records the touch and decides whether the piece is over the keeper area; if not, it snaps
     * the piece's pixel rectangle to the board grid and has highlightArea preview it. The two
     * steps sit in separate try blocks, so an exception in the keeper test is logged and the board
     * preview still runs.
     */
    public static void onDragMove(
            BoardManager manager,
            float x,
            float y,
            View draggedView,
            View rootView) {

        manager.touchX = x;
        manager.touchY = y;
        FlexboxLayout board = (FlexboxLayout) rootView.findViewById(2131362582);
        try {
            int computedX = (int) manager.touchX;
            // Touch Y is shifted by windowOffset.y and offsetY before the comparison with bounds;
            // X is used unchanged.
            int computedY = (int) manager.touchY + manager.windowOffset.y - manager.offsetY;
            if (computedX >= manager.bounds.x && computedY >= manager.bounds.y) {
                manager.hovering = true;
                ScaledTile tile = manager.pendingMove;
                // While hovering, the pending piece is scaled to the dragged view's own size; on
                // leaving the area it is rescaled from sizes stored in the ScaledTile.
                int w = draggedView.getWidth(), h = draggedView.getHeight();
                tile.scaledWidth = w;
                tile.scaledHeight = h;
                tile.updateScale();
            } else {
                if (manager.hovering) {
                    ScaledTile tile = manager.pendingMove;
                    tile.scaledWidth = tile.height;
                    tile.scaledHeight = tile.baseHeight;
                    tile.updateScale();
                }
                manager.hovering = false;
            }
            if (manager.hovering) {
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        try {
            FlexboxLayout fl = (FlexboxLayout) draggedView;
            if (fl.getTag() != null) {
                int cs = manager.getCellSize();
                TileTag tag = (TileTag) fl.getTag();
                int tw = tag.grid[0].length * cs;
                int th = tag.grid.length * cs;
                int boardSize = cs * 9;
                // The piece rectangle is centered on the finger horizontally and sits wholly above
                // it vertically, in pixels from the board's top-left corner.
                int localX = (int) x - (manager.boardOrigin.x - manager.windowOffset.x) - tw / 2;
                int localY = (int) y - manager.offsetY - (manager.boardOrigin.y - manager.windowOffset.y) - th;

                // Example: cs 40, tw 120, board left 20 and x 200 give localX 120, snapX1
                // round(3.0) * 40 = 120 and snapX2 round(240 / 40) * 40 = 240, which covers
                // columns 3 to 5.
                int snapX1 = (int) Math.round((double) localX / (double) cs) * cs;
                int snapY1 = (int) Math.round((double) localY / (double) cs) * cs;
                int snapX2 = (int) Math.round((double) (tw + snapX1) / (double) cs) * cs;
                int snapY2 = (int) Math.round((double) (th + snapY1) / (double) cs) * cs;
                // Clamping to 0..boardSize keeps the rectangle on the board; a piece hanging off
                // an edge then finds fewer free cells than it has squares, and highlightArea shows
                // nothing.
                if (snapX1 < 0) {
                    snapX1 = 0;
                }
                if (snapY1 < 0) {
                    snapY1 = 0;
                }
                if (snapX2 > boardSize) {
                    snapX2 = boardSize;
                }
                if (snapY2 > boardSize) {
                    snapY2 = boardSize;
                }

                // The old preview is cleared before the new one is drawn.
                for (int row = 0; row < 9; row++) {
                    for (int col = 0; col < 9; col++) {
                        int idx = row * 9 + col;
                        ImageView cell = (ImageView) board.getChildAt(idx);
                        CellState cs2 = (CellState) cell.getTag();
                        if (cs2.width == 1) {
                            cs2.width = 0;
                            cs2.backImage = null;
                            cell.setImageDrawable(cs2.frontImage);
                        } else if (cs2.width == 3) {
                            cs2.width = 2;
                            cell.setImageDrawable(cs2.frontImage);
                        }
                    }
                }

                manager.highlightArea(fl, board, snapX1, snapY1, snapX2, snapY2, cs);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // Rotates the piece grid by 90 degrees clockwise
    public static void rotate(TileTag tag) {
        int[][] src = tag.grid;
        int rows = src.length;
        int cols = src[0].length;
        int[][] rotated = new int[cols][rows];
        int lastRow = rows - 1;

        // Source row r lands in column rows - 1 - r. Example: [[a, b], [c, d]] becomes [[c, a],
        // [d, b]], and a 1x3 row becomes a 3x1 column.
        for (int row = lastRow; row >= 0; row--) {
            int outCol = lastRow - row;
            for (int col = 0; col < cols; col++) {
                rotated[col][outCol] = tag.grid[row][col];
            }
        }
        tag.grid = rotated;
    }

    /**
     * Marks the free cells under a snapped piece rectangle as a preview, only when every filled
     * square of the piece finds one. minX..maxX and minY..maxY are pixel bounds relative to the
     * board; a cell qualifies only if it lies wholly inside them and its width is 0.
     */
    public final void highlightArea(
            FlexboxLayout tileView,
            FlexboxLayout board,
            int minX,
            int minY,
            int maxX,
            int maxY,
            int cellSize) {
        this.placedIndices = null;
        TileTag tag = (TileTag) tileView.getTag();
        // revealed is set by canPlacePiece, so a piece that fits nowhere gets no preview.
        if (!tag.revealed) {
            return;
        }

        ArrayList coords = new ArrayList();
        // baseRow and baseCol start past the last row and column and shrink to the top-left of the
        // qualifying cells, which is taken as the piece's grid origin.
        int baseRow = 9;
        int baseCol = 9;
        int offsetY = 0;

        for (int row = 0; row < 9; row++) {
            int offsetX = 0;
            for (int col = 0; col < 9; col++) {
                int idx = row * 9 + col;
                CellState cs = (CellState) ((ImageView) board.getChildAt(idx)).getTag();
                if (offsetX >= minX && offsetX + cellSize <= maxX
                        && offsetY >= minY && offsetY + cellSize <= maxY
                        && cs.width == 0) {
                    Point p = new Point();
                    p.x = row;
                    p.y = col;
                    coords.add(p);
                    if (row < baseRow) {
                        baseRow = row;
                    }
                    if (col < baseCol) {
                        baseCol = col;
                    }
                }
                offsetX += cellSize;
            }
            offsetY += cellSize;
        }

        ArrayList validCoords = new ArrayList();
        for (int i = 0; i < coords.size(); i++) {
            Point p = (Point) coords.get(i);
            int dx = p.x - baseRow;
            int dy = p.y - baseCol;
            // Maps the board cell to the piece child at the same offset from that origin; the
            // piece's children run row by row, grid[0].length per row.
            int childIdx = dx * tag.grid[0].length + dy;
            if (childIdx < tileView.getChildCount()) {
                ImageView iv = (ImageView) tileView.getChildAt(childIdx);
                if (iv != null && iv.getDrawable() != null) {
                    validCoords.add(p);
                }
            }
        }

        int neededCount = validCoords.size();
        int totalCount = 0;
        for (int i = 0; i < tileView.getChildCount(); i++) {
            ImageView iv = (ImageView) tileView.getChildAt(i);
            if (iv.getDrawable() != null) {
                totalCount++;
            }
        }
        // All or nothing: if fewer board cells line up than the piece has filled squares, nothing
        // is marked. Example: an L piece with 3 filled squares, one of which lands on a taken
        // cell, gives 2 against 3 and returns with placedIndices still null.
        if (neededCount != totalCount) {
            return;
        }

        this.dragHelper.getClass();

        // The first filled square's drawable is used for all preview cells and for full lines.
        Drawable sampleDrawable = null;
        for (int i = 0; i < tileView.getChildCount(); i++) {
            ImageView iv = (ImageView) tileView.getChildAt(i);
            Drawable d = iv.getDrawable();
            if (d != null) {
                sampleDrawable = d;
                break;
            }
        }

        for (int i = 0; i < validCoords.size(); i++) {
            Point p = (Point) validCoords.get(i);
            int idx = p.x * 9 + p.y;
            ((CellState) ((ImageView) board.getChildAt(idx)).getTag()).width = 1;
            if (this.placedIndices == null) {
                this.placedIndices = new ArrayList();
            }
            this.placedIndices.add(Integer.valueOf(idx));
        }

        // Each cell is tested for a full row and a full column; fillLine already repaints any full
        // line, and allComplete records whether at least one was found.
        boolean allComplete = false;
        for (int i = 0; i < validCoords.size(); i++) {
            Point p = (Point) validCoords.get(i);
            boolean rowComplete = fillLine(board, sampleDrawable, p, true);
            boolean colComplete = fillLine(board, sampleDrawable, p, false);
            if (!allComplete && (rowComplete || colComplete)) {
                allComplete = true;
            }
        }

        // fillLine gives the piece's own cells width 3 when their line is full, so they are set
        // back to 1 here; they show the piece drawable if any line completes and hintDrawable
        // otherwise.
        for (int i = 0; i < validCoords.size(); i++) {
            Point p = (Point) validCoords.get(i);
            ImageView iv = (ImageView) board.getChildAt(p.x * 9 + p.y);
            CellState cs = (CellState) iv.getTag();
            cs.width = 1;
            cs.backImage = sampleDrawable;
            iv.setImageDrawable(allComplete ? sampleDrawable : this.renderer.hintDrawable);
        }
    }

    /**
     * Checks whether the row (horizontal) or the column through cell would be full, counting any
     * non-zero width as filled and the given cell as filled whatever its width. If so, all nine
     * cells get width 3 and the drawable. Example: a row of 7 placed cells and 2 preview cells
     * passes; a single free cell elsewhere in it returns false and changes nothing.
     */
    public static boolean fillLine(FlexboxLayout board, Drawable drawable, Point cell, boolean horizontal) {
        for (int i = 0; i < 9; i++) {
            int idx = horizontal ? cell.x * 9 + i : i * 9 + cell.y;
            int cellIdx = cell.x * 9 + cell.y;
            CellState cs = (CellState) ((ImageView) board.getChildAt(idx)).getTag();
            if (cs.width == 0 && idx != cellIdx) {
                return false;
            }
        }

        for (int i = 0; i < 9; i++) {
            int idx = horizontal ? cell.x * 9 + i : i * 9 + cell.y;
            ImageView iv = (ImageView) board.getChildAt(idx);
            ((CellState) iv.getTag()).width = 3;
            iv.setImageDrawable(drawable);
        }
        return true;
    }

    /**
     * Tests whether the piece fits anywhere on the board, dims it to alpha 0.55 when it does not,
     * and stores the answer in the tag's revealed flag, which highlightArea and commitPlacement
     * read. A hidden piece counts as fitting and is left untouched.
     */
    public static boolean canPlacePiece(FlexboxLayout tileView, FlexboxLayout board) {
        if (tileView.getVisibility() != View.VISIBLE) {
            return true;
        }

        TileTag tag = (TileTag) tileView.getTag();
        ArrayList tilePoints = new ArrayList();
        ArrayList boardPoints = new ArrayList();

        for (int row = 0; row < tag.grid.length; row++) {
            for (int col = 0; col < tag.grid[0].length; col++) {
                int idx = row * tag.grid[0].length + col;
                if (idx < tileView.getChildCount()) {
                    ImageView iv = (ImageView) tileView.getChildAt(idx);
                    if (iv != null && iv.getDrawable() != null) {
                        Point p = new Point();
                        p.x = row;
                        p.y = col;
                        tilePoints.add(p);
                    }
                }
            }
        }

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = row * 9 + col;
                CellState cs = (CellState) ((ImageView) board.getChildAt(idx)).getTag();
                if (cs.width == 0) {
                    Point p = new Point();
                    p.x = row;
                    p.y = col;
                    boardPoints.add(p);
                }
            }
        }

        boolean placed = false;
        for (int b = 0; b < boardPoints.size(); b++) {
            Point bp = (Point) boardPoints.get(b);
            int offsetX = 0;
            int offsetY = 0;
            int matched = 0;

            boolean allMatched = true;
            for (int i = 0; i < tilePoints.size(); i++) {
                Point tp = (Point) tilePoints.get(i);
                // The offset is fixed by putting the first filled square on the candidate free
                // cell; every later square must land on a free cell at that offset. Example: a
                // vertical domino (0,0),(1,0) anchored at (8,3) needs (9,3), which is not on the
                // board, so that anchor fails.
                if (matched == 0) {
                    offsetX = bp.x - tp.x;
                    offsetY = bp.y - tp.y;
                }
                int targetX = tp.x + offsetX;
                int targetY = tp.y + offsetY;

                boolean foundMatch = false;
                for (int j = 0; j < boardPoints.size(); j++) {
                    Point tp2 = (Point) boardPoints.get(j);
                    if (targetX == tp2.x & targetY == tp2.y) {
                        matched++;
                        foundMatch = true;
                        break;
                    }
                }
                if (!foundMatch) {
                    allMatched = false;
                    break;
                }
            }

            // The first anchor that fits ends the search; with no free cells the loop never runs
            // and the result is false.
            placed = allMatched;
            if (allMatched) {
                break;
            }
        }

        TileTag tg = (TileTag) tileView.getTag();
        tileView.setAlpha(placed ? 1.0F : 0.55F);
        tg.revealed = placed;
        return placed;
    }

    /**
     * Frees both static caches so the getters load them again on next use. A failure in the first
     * loop is logged and returns, leaving the effect frames as they were.
     */
    public static void recycleBitmaps() {
        try {
            for (int i = 0; i < tileBitmaps.size(); i++) {
                Bitmap bmp = (Bitmap) tileBitmaps.get(i);
                bmp.recycle();
            }
            tileBitmaps.clear();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        try {
            for (int i = 0; i < effectFrames.size(); i++) {
                Bitmap bmp = (Bitmap) effectFrames.get(i);
                bmp.recycle();
            }
            effectFrames.clear();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Zeroes dragHelper.cellSize and dragHelper.boardSize, then counts each placed cell (width 2)
     * into boardSize and draws emptyDrawable over it. Cell widths are not changed here; the rest
     * runs later in the ActionRunnable3 posted to rootView with argument 2.
     */
    public final void resetBoard(FlexboxLayout board, PhotoTask photoTask) {
        this.dragHelper.cellSize = 0;
        this.dragHelper.boardSize = 0;

        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = row * 9 + col;
                ImageView iv = (ImageView) board.getChildAt(idx);
                CellState cs = (CellState) iv.getTag();
                if (cs.width == 2) {
                    this.dragHelper.boardSize++;
                    iv.setImageDrawable(this.renderer.emptyDrawable);
                }
            }
        }
        this.renderer.rootView.post(new ActionRunnable3(this, 2, board, photoTask));
    }

    public final Bitmap loadBitmap(int id) {
        Resources res = this.activity.getResources();
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * Loads 24 frames from asset paths built from the frame index, each scaled to a square 80% of
     * rootView's measured width, e.g. 800 x 800 for a width of 1000. The list is built once and
     * reused.
     */
    public final ArrayList getEffectFrames() {
        if (effectFrames.size() == 0) {
            for (int i = 0; i < 24; i++) {
                String path = StringMathUtils.appendInt(i, "effects/bomb/frame_");
                Bitmap bmp = AppUtils2.loadCandyBitmap(this.activity, path);
                int size = (int) Math.round(this.renderer.rootView.getMeasuredWidth() * 0.8D);
                ImageLoader loader = ImageLoader.getInstance();
                loader.getClass();
                Bitmap scaled = ImageLoader.scaleTo(bmp, size, size, true);
                effectFrames.add(scaled);
            }
        }
        return effectFrames;
    }

    /**
     * Decodes the ten drawables once, in the order listed; later calls return the cached list.
     */
    public final ArrayList getTileBitmaps() {
        if (tileBitmaps.size() == 0) {
            tileBitmaps.add(loadBitmap(2131231280));
            tileBitmaps.add(loadBitmap(2131231282));
            tileBitmaps.add(loadBitmap(2131231283));
            tileBitmaps.add(loadBitmap(2131231284));
            tileBitmaps.add(loadBitmap(2131231285));
            tileBitmaps.add(loadBitmap(2131231286));
            tileBitmaps.add(loadBitmap(2131231287));
            tileBitmaps.add(loadBitmap(2131231288));
            tileBitmaps.add(loadBitmap(2131231289));
            tileBitmaps.add(loadBitmap(2131231281));
        }
        return tileBitmaps;
    }

    /**
     * Fits the piece into the container less 30 dp: across its width when it has more columns than
     * rows, its height otherwise. Example: a 2x4 grid in a 600 px wide container, with 30 dp = 90
     * px, gives (600 - 90) / 4 = 127 px, rounded down.
     */
    public final int calcCellSize(TileTag tag) {
        int rows = tag.grid.length;
        int cols = tag.grid[0].length;
        int result;
        if (rows < cols) {
            result =
                    (this.container.getMeasuredWidth() - AppUtils.dpToPx(this.activity, 30))
                            / tag.grid[0].length;
        } else {
            result =
                    (this.container.getMeasuredHeight() - AppUtils.dpToPx(this.activity, 30))
                            / tag.grid.length;
        }
        return result;
    }

    /**
     * Returns the first FlexboxLayout child of container, or null when it has none.
     */
    public final FlexboxLayout findKeeper() {
        for (int i = 0; i < this.container.getChildCount(); i++) {
            if (this.container.getChildAt(i) instanceof FlexboxLayout) {
                return (FlexboxLayout) this.container.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Board cell size, fixed at the first non-zero result: the host uses screen width less 70 dp,
     * other players the parent view width less 60 dp, split over 9 columns. Example: 1080 px less
     * 210 px (70 dp at density 3) gives 870 / 9 = 96 px.
     */
    public final int getCellSize() {
        if (this.cellSize == 0) {
            if (this.renderer.isHost) {
                this.cellSize =
                        (AppUtils.getScreenSize(this.activity).x - AppUtils.dpToPx(this.activity, 70)) / 9;
            } else {
                this.cellSize =
                        (this.renderer.parentView.getWidth() - AppUtils.dpToPx(this.activity, 60)) / 9;
            }
        }
        return this.cellSize;
    }

    /**
     * Screen width times 0.45 over 15, rounded; 1080 px gives 32 px. Cached after the first call.
     */
    public final int getKeeperSize() {
        if (this.keeperSize == 0) {
            this.keeperSize = Math.round(AppUtils.getScreenSize(this.activity).x * 0.45F / 15.0F);
        }
        return this.keeperSize;
    }


    /**
     * Inclusive hit test of a touch point against a view's bounds, moved from screen into touch
     * coordinates by windowOffset.
     */
    public final boolean isInside(int x, int y, ViewGroup parent) {
        Point viewPos = AppUtils.getLocationOnScreen(parent);
        return x >= viewPos.x - this.windowOffset.x &&
                x <= parent.getWidth() + (viewPos.x - this.windowOffset.x)
                && y >= viewPos.y - this.windowOffset.y &&
                y <= parent.getHeight() + (viewPos.y - this.windowOffset.y);
    }


    /**
     * Draws a badge for cs.height, sized 3/5 of the view height, over highlightDrawable and keeps
     * the result as frontImage, so later redraws from frontImage keep the badge.
     */
    public final void applyPreview(ImageView iv, CellState cs) {
        ImageLoader loader = ImageLoader.getInstance();
        Drawable base = this.renderer.highlightDrawable;
        int index = cs.height;
        int w = iv.getMeasuredWidth();
        int h = iv.getMeasuredHeight();
        int size = iv.getMeasuredHeight() * 3 / 5;
        Bitmap composite = loader.drawBadge(this.activity, base, index, w, h, size);
        iv.setImageBitmap(composite);
        Resources res = this.activity.getResources();
        cs.frontImage = new BitmapDrawable(res, composite);
    }

    /**
     * Turns the current preview into placed cells. On the host, cells with width 1 or 3 become
     * width 2 and width-1 cells may get a special mark; when isHost is false, nothing is placed
     * and each cell is only redrawn from its stored state.
     */
    public final void commitPlacement(View pieceView, FlexboxLayout board) {
        FlexboxLayout tileView = (FlexboxLayout) pieceView;
        TileTag tag = (TileTag) tileView.getTag();
        // A piece that fits nowhere is only shown again.
        if (this.renderer.isHost && !tag.revealed) {
            tileView.setVisibility(View.VISIBLE);
            return;
        }

        int placedCount = 0;
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = row * 9 + col;
                ImageView cell = (ImageView) board.getChildAt(idx);
                CellState cs = (CellState) cell.getTag();
                if (this.renderer.isHost) {
                    // Both preview cells and cells of a full line are committed and counted, but
                    // only width 1 cells can be marked.
                    if (cs.width == 1 || cs.width == 3) {
                        cs.frontImage = cs.backImage;
                        cell.setImageDrawable(cs.frontImage);

                        boolean special = false;
                        if (cs.width == 1) {
                            // The chance of a mark is bonus in 10, since a roll of 1..10 must
                            // equal one of 1..bonus. Example: minScore 30 gives bonus 3, so rolls
                            // 1 to 3 mark the cell; a bonus outside 1..10 gives no mark.
                            int cells = this.renderer.state.minScore;
                            int roll = UiUtils.randomInRange(1, 10);
                            int bonus = cells / 10;
                            if (cs.width == 1 && bonus > 0 && bonus <= 10) {
                                for (int i = 1; i <= bonus; i++) {
                                    if (roll == i) {
                                        special = true;
                                        // First kind of mark: index becomes state.count / 2 and
                                        // the cell shows errorDrawable.
                                        cs.index = this.renderer.state.count / 2;
                                        Drawable errorDraw = this.renderer.errorDrawable;
                                        cell.setImageDrawable(errorDraw);
                                        cs.frontImage = errorDraw;
                                        break;
                                    }
                                }
                            }

                            // Tried only when the first mark missed; it sets height to 1..9 and
                            // draws its badge.
                            if (!special) {
                                int tiles = this.renderer.state.maxScore;
                                int roll2 = UiUtils.randomInRange(1, 10);
                                int bonus2 = tiles / 10;
                                if (cs.width == 1 && bonus2 > 0 && bonus2 <= 10) {
                                    for (int i = 1; i <= bonus2; i++) {
                                        if (roll2 == i) {
                                            special = true;
                                            cs.height = UiUtils.randomInRange(1, 9);
                                            applyPreview(cell, cs);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        cs.width = 2;
                        cs.tileTag = tag;
                        placedCount++;
                    }
                } else {
                    // When both index and height are set, the badge wins because it is drawn after
                    // errorDrawable.
                    if (cs.index > 0) {
                        Drawable errorDraw = this.renderer.errorDrawable;
                        cell.setImageDrawable(errorDraw);
                        cs.frontImage = errorDraw;
                    }
                    if (cs.height > 0) {
                        applyPreview(cell, cs);
                    }
                    if (cs.index <= 0 && cs.height <= 0) {
                        if (cs.width == 1) {
                            cell.setImageDrawable(cs.backImage);
                        } else {
                            cell.setImageDrawable(cs.frontImage);
                        }
                    }
                }
            }
        }

        // placedCount only grows on the host, so the clearing result is handled only there.
        if (placedCount > 0) {
            ArrayList indices = this.placedIndices;
            BoardState boardState = this.renderer.host.getOverlayHelper().settings;
            this.dragHelper.handleClearResult(pieceView, board, indices, null, boardState);
        }

        if (this.renderer.isHost) {
            if (placedCount > 0) {
                this.placing = true;
                // A keeper copy (widen) is removed from its parent; a slot piece is only hidden.
                if (tag.widen) {
                    ViewGroup vg = (ViewGroup) tileView.getParent();
                    vg.removeView(tileView);
                } else {
                    tileView.setVisibility(View.INVISIBLE);
                }
                this.renderer.playDropAnimation();
            } else {
                // Nothing was placed, so the piece is shown again.
                tileView.setVisibility(View.VISIBLE);
            }
        }
    }
}
