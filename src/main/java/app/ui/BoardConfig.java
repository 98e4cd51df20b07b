package app.ui;

/**
 * A bubble board's config (BoardView.state.config): the launcher angle, the colour seed and the
 * rows of bubble codes, nine to a row.
 */
public final class BoardConfig {
    public int angle;
    public int seed;
    public String[][] grid;

    public BoardConfig(int kind) {
    }
}
