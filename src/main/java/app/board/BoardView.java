package app.board;

import android.content.Context;
import android.view.View;

import app.ui.BoardConfig;

/**
 * A bubble level's board as a view (LevelController.activity.board): the launcher angle, the
 * state holding the config its rows are drawn from, and redraw, which draws the board again.
 */
public class BoardView extends View {
    public int angle;
    public final State state = new State();

    public BoardView(Context context) {
        super(context);
    }

    /** The board's state: the config whose rows the board draws. */
    public static final class State {
        public BoardConfig config;
    }

    public final void redraw() {
        invalidate();
    }
}
