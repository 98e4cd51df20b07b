package app.bubble;

import java.util.ArrayList;

/** The survivor board of a live game (game is its LiveBroadcastController). */
public class LiveBoard {
    public Object game;
    public final ArrayList<Player> refreshed = new ArrayList<>();

    // Marks the player for a redraw on the board.
    public void refreshPlayer(Player player) {
        if (!refreshed.contains(player)) {
            refreshed.add(player);
        }
    }
}
