package app.game2;

/**
 * BoardState.copy copies these fields and shares the from and to cells.
 */
public final class TileSwap {
    public TileCell from;
    public TileCell to;
    public long duration;
    public boolean active;
}
