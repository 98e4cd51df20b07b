package app.live;

import app.bubble.LiveBoard;
import app.bubble.Player;

/** Runs on the UI thread after a kill: kind 0 for the killer, 1 for the victim; refreshes the player on the board. */
public class PlayerTask implements Runnable {
    public final LiveBoard board;
    public final Player player;
    public final int kind;

    public PlayerTask(LiveBoard board, Player player, int kind) {
        this.board = board;
        this.player = player;
        this.kind = kind;
    }

    @Override
    public void run() {
        board.refreshPlayer(player);
    }
}
