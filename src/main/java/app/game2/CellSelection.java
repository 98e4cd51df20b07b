package app.game2;

import app.ui3.OverlayItem;

/**
 * Pairs a TileCell with a highlighted flag.
 */
public final class CellSelection extends OverlayItem {
    public TileCell cell;
    public boolean highlighted;
}
