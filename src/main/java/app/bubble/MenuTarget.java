package app.bubble;

/**
 * Receives the id of the item picked in a team or member popup menu (TeamPanel.showTeamMenu).
 */
public interface MenuTarget {
    void onItemClick(int itemId);
}
