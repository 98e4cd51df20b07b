package game;

/** A live board game's session; its settings hold the board size (a dead player's end position). */
public class GameSession {
    public final Settings settings = new Settings();

    /** The session's settings. */
    public static class Settings {
        public int boardSize;
    }
}
