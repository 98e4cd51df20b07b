package game.candy;

import app.candy.model.CandyClock;

/** The marble (candy) game: its board and its state with the clock. */
public class CandyGame {
    public final Board board = new Board();
    public final State state = new State();

    /** The game's board. */
    public static class Board {
        public boolean turnStarted;

        // Marks the turn as started.
        public void startTurn() {
            this.turnStarted = true;
        }
    }

    /** The game's state; holds its clock. */
    public static class State {
        public final CandyClock clock = new CandyClock();
    }
}
