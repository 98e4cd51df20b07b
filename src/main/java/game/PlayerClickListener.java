package game;

import app.game.AttachTask;

/**
 * Click on a player's panel; task is the attach task of the panel's game view.
 */
public final class PlayerClickListener {
    public AttachTask task;
}
