package app.game2;

/**
 * A tile's children list holds these; BoardState.copy shares them in a new list.
 */
public final class TileSwap {
    public TileCell from;
    public TileCell to;
    public long duration;
    // The player who sent the swap.
    public app.bubble.Player sender;
    public boolean active;
}
