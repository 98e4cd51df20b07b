package app.ui3;

/**
 * Mutable holder used as a view tag. ScaledTile reads grid as grid[row][col].
 */
public final class TileTag {
    public int[] counts;
    public int[][] grid;
    public boolean revealed;
    public int rows;
    public BlockType stats;
    public int score;
    public boolean widen;
    public int index;
    // The piece's image and how far it is turned, in degrees (a multiple of 90).
    public int resId;
    public int rotation;
}
