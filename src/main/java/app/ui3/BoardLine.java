package app.ui3;

/**
 * One row or column of the block puzzle's 9x9 board; JBlockView gives the board nine of each.
 */
public final class BoardLine {
    public final BoardManager board;

    public BoardLine(BoardManager board) {
        this.board = board;
    }
}
