package game.board;

import app.ui3.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain data holder for a level's counters and per-type maps.
 */
public final class LevelState extends OverlayItem {
    // Fields
    public ArrayList<Piece> pendingBoosts;
    /**
     * Raw maps. Nothing here fixes their key or value types.
     */
    public HashMap counts;
    public HashMap scoreByType;
    public boolean completed;
    public int movesLeft;
    public int score;
    public int targetScore;
    public int time;
    // The player's level (stage) and combo round, as MatchStateCodec sends and reads them.
    public int stage;
    public int round;
    // The level's configuration, handed to the game's start state.
    public Object config;
}
