/*
 * Handles drag events for the puzzle grid. While a tile is dragged over another, the target shows
 * the dragged image and keeps its own drawable in a tag; leaving restores it, and a drop records
 * the move in the board's slots array. After a drop it refreshes the tiles, counts filled slots
 * and submits the board once enough new tiles are placed. Every event returns true so the view
 * keeps receiving the drag.
 */
package app.ui3;

import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

public final class ImageDragListener implements View.OnDragListener {

    public final PuzzleGame board;

    public ImageDragListener(PuzzleGame board) {
        this.board = board;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        PuzzleGame puzzle = this.board;
        try {
            // Drags without a local view, and calls without a view, are consumed and ignored.
            if (event.getLocalState() == null || view == null) {
                return true;
            }
            View dragged = (View) event.getLocalState();
            ImageView dragView = (ImageView) dragged;
            // The target is the tile the board finds under the drag point; null means no tile is
            // there.
            ImageView target = puzzle.findTileAt(dragView, event);
            if (target == null) target = null;
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DROP:
                    if (target == null) return true;
                    target.setBackgroundColor(0);
                    // A tile that was dropped before carries its slot in tag 2131363113; otherwise
                    // its own slot is read from the board's tagKey tag.
                    Object sourceTag = dragged.getTag(2131363113);
                    Integer key = puzzle.tagKey;
                    int sourceSlot;
                    if (sourceTag != null) {
                        sourceSlot = (Integer) dragged.getTag(2131363113);
                    } else {
                        sourceSlot = (Integer) dragged.getTag(key.intValue());
                    }
                    target.setTag(2131363113, Integer.valueOf(sourceSlot));
                    int targetSlot = (Integer) target.getTag(key.intValue());
                    int idx = 0;
                    // Every slot that already held this source is cleared to -1 first, so the tile
                    // occupies at most one slot after the move.
                    while (idx < puzzle.slots.length) {
                        if (puzzle.slots[idx] == sourceSlot) {
                            puzzle.slots[idx] = -1;
                        }
                        idx = idx + 1;
                    }
                    // A target index beyond the slots array records nothing, but the tiles are
                    // still refreshed.
                    if (targetSlot < puzzle.slots.length) {
                        puzzle.slots[targetSlot] = sourceSlot;
                    }
                    puzzle.refreshTiles();
                    int[] slotsNow = puzzle.slots;
                    int length = slotsNow.length;
                    int filled = 0;
                    for (int j = 0; j < length; j++) {
                        if (slotsNow[j] != -1) filled = filled + 1;
                    }
                    String label = puzzle.controller.round.source;
                    int count;
                    // Tiles named in the round's source are subtracted so only newly placed ones
                    // count. Example: source "a,b" with 5 filled gives 3, which is at least 3 and
                    // a multiple of 3, so the board is submitted; 7 filled gives 5, which submits
                    // only if every grid cell is filled.
                    if (label != null) {
                        count = filled - label.split(",").length;
                    } else {
                        count = filled;
                    }
                    if (count >= 3 || filled == PuzzleGame.gridRows * PuzzleGame.gridCols) {
                        if (count % 3 == 0 || filled == PuzzleGame.gridRows * PuzzleGame.gridCols) {
                            puzzle.submitResult(false);
                        }
                    }
                    return true;
                // Returning true on start is what registers this view for the rest of the drag.
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    if (target != null) {
                        puzzle.clearTouchListeners();
                        target.setTag(2131363114, "1");
                        // The tile's drawable is saved unless something is already saved and it
                        // already shows the dragged image, so repeated location events keep the
                        // original for the exit restore.
                        if (target.getTag(2131363110) == null || target.getDrawable() != dragView.getDrawable()) target.setTag(2131363110, target.getDrawable());
                        target.setImageDrawable(dragView.getDrawable());
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (target != null) {
                        target.setImageDrawable((Drawable) target.getTag(2131363110));
                    }
                    dragView.setBackgroundColor(0);
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The dragged view is shown again when the drag ends, however it ended.
                    dragged.setVisibility(View.VISIBLE);
                    puzzle.clearTouchListeners();
                    return true;
                default:
                    return true;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return true;
        }
    }
}
