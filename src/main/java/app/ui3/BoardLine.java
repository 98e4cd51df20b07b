package app.ui3;

/**
 * One row or column of the block puzzle's 9x9 board, FrameAnimator's other name: the board's
 * placedItems holds nine row and nine column FrameAnimators.
 */
public final class BoardLine {
    public final BoardManager board;

    public BoardLine(BoardManager board) {
        this.board = board;
    }
}
