package game.board;

import java.util.HashMap;

/**
 * A candy level: how many specials of each kind it starts with, its move and time limits, its
 * background, the key blocker's place and crush level, and its tiles by board index
 * (MarkerType values); a saved match (MatchStateCodec) carries the counts, the moves, the background
 * and the key's. LevelManager.clampValues keeps the limits in range.
 */
public final class Level {
    public int multiCount;
    public int strideHCount;
    public int strideVCount;
    public int wrappedCount;
    public int moveCount;
    public int time;
    public int bgColor;
    public int keyIndex;
    public int crushLevel;
    public HashMap tiles;
    public int flags;
    public int colorCount;
    public int animation;
    public int background;
    public int obstacle1;
    public int obstacle2;
    public int timeLimit;
    public int moveLimit;
    // The level's number in its list.
    public int number;
}
