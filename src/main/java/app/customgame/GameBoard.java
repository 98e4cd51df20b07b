package app.customgame;

import app.bubble2.BoardController;
import app.candy.CandyCellAnimator;

/**
 * The candy board's view state: the selected cell (-1 when none), whether hints are shown, the
 * animator that moves the cells, and the binding to the activity that shows the board.
 */
public final class GameBoard {
    public int selectedIndex;
    public boolean hintsEnabled;
    public BroadcastOverlayController controller;
    public ActivityBinding activityBinding;
    public CandyCellAnimator animator;

    /** A swap was played on the board, so no cell stays selected. */
    public final void bindMove(BoardController move) {
        this.selectedIndex = -1;
    }
}
