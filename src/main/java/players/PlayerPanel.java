package players;

import game.BoardController;

/**
 * A player's panel in a block game, with the controller of the board it shows.
 */
public final class PlayerPanel {
    public BoardController controller;
}
