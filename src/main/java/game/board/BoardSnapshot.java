package game.board;

import app.ui3.BaseState;

import java.util.ArrayList;

/**
 * A board snapshot: the tile list, the removed tiles, the level and a label.
 */
public final class BoardSnapshot extends BaseState {
    // Fields
    public Level level;
    public ArrayList removedTiles;
    public String label;
    public ArrayList tiles;

    // Methods

    /**
     * Returns a copy that shares this snapshot's removed tiles, level, label and base state, its
     * clock (remaining, which the board's timer counts down) starting at the snapshot's time.
     * The tile list is not carried over.
     */
    public final BoardSnapshot copy() {
        BoardSnapshot copyState;

        copyState = new BoardSnapshot();
        // removedTiles and extras are shared by reference, so changing them affects both
        // snapshots.
        copyState.removedTiles = this.removedTiles;
        copyState.level = this.level;
        copyState.index = this.index;
        copyState.width = this.width;
        copyState.height = this.height;
        // Set through setSelected rather than by assigning the field.
        copyState.setSelected(this.selected);
        copyState.extras = this.extras;
        copyState.x = this.x;
        copyState.label = this.label;
        copyState.time = this.time;
        // tiles stays null in the copy.
        return copyState;
    }
}
