/*
 * Handles drags over the level view. Start, location and end events pass the position to
 * LevelController, with dragState.enabled false during the drag and true after it. A drop replaces
 * the slot under the point with a copy of the palette tile whose code matches the clip text, and
 * keeps it only if the board still validates.
 */
package app.bubble;

import android.content.ClipData;
import android.view.DragEvent;
import android.view.View;

import com.mobile.eris.broadcast.game.bubble.core.BSLevelView;

import java.util.ArrayList;

import app.deviceinfo.CrashReporter;
import app.game.Tile;
import app.gifts.GameHandler;
import app.util2.StringMathUtils;

public final class BoardDragListener implements View.OnDragListener {

    public final LevelController owner;
    public final BSLevelView board;

    public BoardDragListener(LevelController levelController, BSLevelView levelView) {
        this.owner = levelController;
        this.board = levelView;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        try {
            int action = event.getAction();
            LevelController store = owner;

            try {
                switch (action) {
                    // Action 1 is ACTION_DRAG_STARTED, 2 is ACTION_DRAG_LOCATION, 3 is ACTION_DROP
                    // and 4 is ACTION_DRAG_ENDED; other actions return true untouched.
                    case 1:
                        store.dragState.enabled = false;
                        LevelController.updateDragPosition(store, event);
                        break;
                    case 2:
                        LevelController.updateDragPosition(store, event);
                        break;
                    case 3:
                        float x = event.getX();
                        float y = event.getY();
                        ClipData clipData = event.getClipData();
                        int index = 0;
                        // Only the first clip item is read. Its text is the tile type code, plus
                        // "-" and a color key when the column is not 0, in the same form
                        // DragTouchListener builds.
                        String code = clipData.getItemAt(0).getText().toString();

                        for (Tile slot : (ArrayList<Tile>) store.slots) {
                            if (slot.bounds.contains(x, y)) {
                                for (Tile tile : (ArrayList<Tile>) store.palette) {
                                    String tileCode = tile.type.code;
                                    if (tile.column != 0) {
                                        tileCode = tileCode + "-" + StringMathUtils.mapLevelToColorKey(tile.column);
                                    }

                                    if (code.equals(tileCode)) {
                                        store.game.pendingActions.getClass();
                                        Tile updated = GameHandler.copyBlock(tile);
                                        // The copy takes the target slot's bounds, so it draws
                                        // where the replaced tile was; index tracks the slot's
                                        // position for set.
                                        updated.bounds = slot.bounds;
                                        store.slots.set(index, updated);
                                        // undo the drop if the board is no longer valid
                                        if (!LevelController.validateBoard(store, false)) {
                                            store.slots.set(index, slot);
                                        }

                                        board.invalidate();
                                    }
                                }

                                // Only the first slot holding the point is handled, and a drop
                                // outside every slot is still reported as handled.
                                return true;
                            }

                            ++index;
                        }

                        return true;
                    case 4:
                        store.dragState.enabled = true;
                        LevelController.updateDragPosition(store, event);
                }

                return true;
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }

        // Reached only after an exception has been logged, so the event is reported as not
        // handled.
        return false;
    }
}
