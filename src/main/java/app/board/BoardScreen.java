package app.board;

import app.game.Tile;

/**
 * The bubble board screen a LevelController reads (its activity): the board view and the level,
 * whose next bubble the preview image shows.
 */
public final class BoardScreen {
    public BoardView board;
    public Level level;

    /** The level being played: the bubble that comes next. */
    public static final class Level {
        public Tile nextBubble;
    }
}
