/*
 * Routes touches by kind: kind 1 hands them to a popup menu's drag-to-open listener, and kind 2
 * drags a block game piece through BoardManager. In kind 2, a down that beginDrag accepts leaves a
 * pending move in the board, which the drag layer paints. Moves update that move's position and
 * scale, and up or cancel clears the layer and the move before finishDrop. A down returning false
 * gets no further events of that gesture.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;
import app.ui3.BoardManager;

import com.mobile.eris.broadcast.game.JBlockEvent$CustomDragLayout;

/**
 * Serves two touch jobs through one listener, chosen by kind: 1 for a tile's popup menu anchor on
 * the live video layout (LiveVideoLayoutManager, the menu, the tile holder), 2 for the block game's
 * drag layer (BoardManager, the game's root view, the drag layout).
 */
public final class BoardTouchListener implements View.OnTouchListener {
    /**
     * In kind 2 owner is the BoardManager and first and second are the root view and drag layout;
     * kind 1 reads only first, the PopupMenu.
     */
    public final Object owner;
    public final int kind;
    public final Object first;
    public final Object second;

    public BoardTouchListener(Object owner, int kind, Object first, Object second) {
        this.owner = owner;
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind) {
            case 1:
                // Dragging from the anchor opens the tile's menu and picks an item on release.
                return ((PopupMenu) this.first).getDragToOpenListener().onTouch(view, motionEvent);
            case 2:
                try {
                    BoardManager board = (BoardManager) this.owner;
                    View rootView = (View) this.first;
                    JBlockEvent$CustomDragLayout dragLayout = (JBlockEvent$CustomDragLayout) this.second;
                    // Coordinates are relative to the touched view and truncated to whole pixels,
                    // e.g. 12.7 becomes 12.
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            board.touchX = x;
                            board.touchY = y;
                            // dragStartY keeps the down position, while touchX and touchY are
                            // overwritten again at release.
                            board.dragStartY = y;
                            board.hovering = false;
                            board.placing = false;
                            // The piece under the finger is painted by the drag layer while it moves.
                            if (BoardManager.beginDrag(board, rootView, x, y)) {
                                dragLayout.setDragInfo(board.pendingMove);
                                dragLayout.invalidate();
                                return true;
                            }
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            // Without a pending move, because the down was refused, moves are not
                            // consumed.
                            if (board.pendingMove != null) {
                                board.pendingMove.touchX = x;
                                board.pendingMove.touchY = y;
                                BoardManager.onDragMove(board, x, y, board.pendingMove.view, rootView);
                                board.pendingMove.updateScale();
                                dragLayout.invalidate();
                                return true;
                            }
                            return false;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (board.pendingMove != null) {
                                // The dragged view is read before pendingMove is cleared, since
                                // finishDrop still needs it.
                                View draggedView = board.pendingMove.view;
                                board.touchX = x;
                                board.touchY = y;
                                dragLayout.setDragInfo(null);
                                dragLayout.invalidate();
                                // Clearing the move before finishDrop means a second up or cancel
                                // finds nothing and returns false instead of dropping twice.
                                board.pendingMove = null;
                                BoardManager.finishDrop(board, draggedView, rootView);
                                return true;
                            }
                            return false;
                        default:
                            return false;
                    }
                } catch (Exception e) {
                    // Any failure is logged and the touch is reported as not consumed.
                    CrashReporter.instance.logError(e, true);
                }
                return false;
            default:
                return false;
        }
    }
}
