package app.ui3;

/**
 * Keeps the cell grid together with one tile tag.
 */
public final class BoardState extends OverlayItem {
    public CellState[][] cells;
    public TileTag tileTag;
    // A block-game player's state as a result message brings it (the player as model, the raw
    // message as extras): the score, the seconds left and the index of the block being placed.
    public int score;
    public int timeLeft;
    public int blockIndex;
}
