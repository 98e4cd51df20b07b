package app.render;

import game.candy.CandyGame;

/** Presents a game; EventRelay kind 2 reads the game it shows (a CandyGame). */
public class ListPresenter {
    public Object game;

    // Pauses the shown game's clock.
    public void pauseGame() {
        if (game instanceof CandyGame) {
            ((CandyGame) game).state.clock.paused = true;
        }
    }
}
