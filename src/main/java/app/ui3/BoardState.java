package app.ui3;

import com.mobile.eris.model.Member;

import java.util.HashMap;

/**
 * Keeps the cell grid together with one tile tag.
 */
public final class BoardState extends BaseState {
    public CellState[][] cells;
    public TileTag tileTag;
    // A block-game player's state as a result message brings it: the player, the raw message,
    // the score, the seconds left and the index of the block being placed.
    public Member member;
    public HashMap data;
    public int score;
    public int timeLeft;
    public int blockIndex;
}
