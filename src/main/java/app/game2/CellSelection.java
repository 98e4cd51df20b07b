package app.game2;

import app.ui3.OverlayItem;

/**
 * Pairs a TileCell with a highlighted flag.
 */
public final class CellSelection extends OverlayItem {
    public TileCell cell;
    public boolean highlighted;
    // The selected player's level and score, as SyncManager.parseItem and the board's edits set them.
    public int level;
    public int score;
}
