package app.ui3;

/**
 * Keeps the cell grid together with one tile tag.
 */
public final class BoardState extends BaseState {
    public CellState[][] cells;
    public TileTag tileTag;
}
