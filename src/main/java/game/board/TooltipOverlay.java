package game.board;

import app.callback.MenuAnimator;
import app.customgame.BroadcastOverlayController;
import app.deviceinfo.CrashReporter;
import app.json.AppUtils2;
import app.overlay.OverlayItem;
import app.overlay.OverlayListener;
import app.ui3.IndexUtils;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Builds the board overlay's {@link Tile} list on an 8x8 grid and hides the overlay, either by
 * animating it toward its anchor view or by removing its item views from the window content.
 */
public final class TooltipOverlay {
    // Fields
    public ArrayList tiles;
    public Object anchorView;
    public Object listener;
    public Object animation;
    public int cellSize;
    public int boardWidth;
    public int padding;
    public boolean shown;
    // Set while queued animations run; the render thread draws only then.
    public boolean animating;
    public boolean pendingRemove;

    // Methods

    /**
     * Rebuilds {@link #tiles} from the listener's board pieces, one {@link Tile} per piece on an
     * 8x8 grid. A piece's bounds are computed when missing or when {@code force} is set.
     *
     * @return false when there are no pieces or building failed
     */
    public boolean buildTiles(boolean force) {
        BroadcastOverlayController overlay;

        overlay = (BroadcastOverlayController) this.listener;
        try {
            if (overlay.dialog.tiles != null) {
                // An empty list returns false before clearing, so the previous tiles stay. A null
                // list also ends in false.
                if (overlay.dialog.tiles.isEmpty()) return false;
                // Integer division drops the remainder. A width of 805 gives columns of 100,
                // leaving 5 pixels unused.
                int colWidth = this.boardWidth / 8;
                ArrayList<Tile> tileList = this.tiles;
                // The same list is cleared and refilled, so each build replaces the tiles of the
                // last one.
                tileList.clear();
                for (int row = 0; row < 8; row++) {
                    for (int col = 0; col < 8; col++) {
                        int position = row * 8 + col;
                        // Only the first 64 pieces get a tile. Grid slots past the end of the list
                        // stay empty.
                        if (position < overlay.dialog.tiles.size()) {
                            Piece piece = (Piece) overlay.dialog.tiles.get(position);
                            if (piece.bounds == null || force) {
                                RectF bounds;
                                if (piece.pieceType.isGridCell() && !piece.pieceType.equals(MarkerType.INSET)) {
                                    // Grid cells span the board edge to edge, and every row moves
                                    // down by padding. With colWidth 100 and padding 10, row 0 col
                                    // 2 is (200,10,300,110) and row 1 col 2 is (200,110,300,210).
                                    bounds = new RectF(col * colWidth,
                                        row * colWidth + this.padding,
                                        col * colWidth + colWidth,
                                        row * colWidth + this.padding + colWidth);
                                } else {
                                    // Other pieces sit on a padded grid. With cellSize 90 and
                                    // padding 10 the step is 100, so row 0 col 1 is
                                    // (110,10,200,100).
                                    int cellStep = this.cellSize + this.padding;
                                    bounds = new RectF(col * cellStep + this.padding,
                                        row * cellStep + this.padding,
                                        col * cellStep + this.padding + this.cellSize,
                                        row * cellStep + this.padding + this.cellSize);
                                }
                                piece.bounds = bounds;
                            }
                            Tile tile = new Tile();
                            // Unless this matches, the tile keeps a null bitmap.
                            if (IndexUtils.matches(1, piece.power))
                                tile.bitmap = piece.bitmap;
                            tile.duration = 0L;
                            tile.index = position;
                            tile.piece = piece;
                            tile.bounds = AppUtils2.copyRect(piece.bounds);
                            tileList.add(tile);
                        }
                    }
                }
                return true;
            }
        } catch (Exception err) {
            // The error is logged and false returned. The tiles list may hold only part of the
            // grid.
            CrashReporter.instance.logError(err, true);
        }
        return false;
    }

    /**
     * Returns the centre of the anchor view relative to the content view, correcting the anchor's
     * screen location by the part of the display the content view doesn't cover.
     */
    public Point computeAnchor() {
        Point screenAnchor;
        Point displaySize;
        int[] anchorPosition;
        Rect contentFrame;
        View anchor;

        anchorPosition = new int[2];
        // anchorView must be a ViewGroup whose context is an Activity, or these casts throw.
        anchor = (ViewGroup) this.anchorView;
        anchor.getLocationOnScreen(anchorPosition);
        contentFrame = new Rect();
        getContentView().getWindowVisibleDisplayFrame(contentFrame);
        displaySize = new Point();
        ((Activity) anchor.getContext()).getWindowManager().getDefaultDisplay().getSize(displaySize);
        // Subtracts the width of the display that the content view does not cover. When both
        // widths are 1080 there is no shift.
        anchorPosition[0] = anchorPosition[0] - (displaySize.x - getContentView().getMeasuredWidth());
        // This is the frame bottom minus the content height. With a frame top of 63 and height
        // 2277 against a content height of 2277, 63 is subtracted.
        int visibleHeight = (contentFrame.height() + contentFrame.top) - getContentView().getMeasuredHeight();
        anchorPosition[1] = anchorPosition[1] - visibleHeight;
        screenAnchor = new Point(anchorPosition[0], anchorPosition[1]);
        // Moves the point from the anchor's top-left corner to its centre.
        screenAnchor.x += anchor.getMeasuredWidth() / 2;
        screenAnchor.y += anchor.getMeasuredHeight() / 2;
        return screenAnchor;
    }

    /** @return the root content view of the window the anchor view belongs to */
    public View getContentView() {
        return ((Activity) ((ViewGroup) this.anchorView).getContext())
            .getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * Hides the overlay: animates it toward the anchor when asked and an animator is set (unless
     * the animator reports it is already expanded), otherwise removes the item views from the
     * content view; then notifies the listener.
     */
    public void hide(boolean animate) {
        if (animate && this.animation != null) {
            MenuAnimator animator = (MenuAnimator) this.animation;
            // An expanded animator returns here, so shown is not cleared and the listener is not
            // told.
            if (animator.expanded) return;
            animator.animateOpen(computeAnchor());
        } else {
            for (int i = 0; i < this.tiles.size(); i++)
                ((ViewGroup) getContentView()).removeView(((OverlayItem) this.tiles.get(i)).view);
        }
        // Cleared on both paths before the listener is called.
        shown = false;
        OverlayListener listener = (OverlayListener) this.listener;
        if (listener != null)
            listener.onHide();
    }
}
