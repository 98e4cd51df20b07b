package game;

import app.ui3.JBlockView;

/**
 * A player panel's block board.
 */
public final class BoardController {
    public JBlockView board;
}
