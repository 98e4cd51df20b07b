/*
 * Routes a click to one board action chosen by the code given at construction: 0 dismisses the
 * board's dialog, 1 and 2 call zoom with true and false, 3 submits with true, and any other code
 * shows the answer for the current round's label.
 */
package app.ui3;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {

    public final PuzzleGame board;
    public final int action;

    public ActionClickListener(PuzzleGame board, int action) {
        this.action = action;
        this.board = board;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                this.board.dialog.dismiss();
                return;
            case 1:
                PuzzleGame.zoom(this.board, true);
                return;
            case 2:
                PuzzleGame.zoom(this.board, false);
                return;
            case 3:
                this.board.submitResult(true);
                return;
            default:
                PuzzleGame puzzle = this.board;
                puzzle.showAnswer(puzzle.controller.round.label, true);
                return;
        }
    }
}
