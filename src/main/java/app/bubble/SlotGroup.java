package app.bubble;

import java.util.ArrayList;

import app.game.Tile;

/**
 * Holds an entry tile with two lists that start empty.
 */
public final class SlotGroup {

    public final ArrayList items;
    public final ArrayList matches;
    public Tile entry;

    public SlotGroup(Tile m) {
        this.items = new ArrayList();
        this.matches = new ArrayList();
        this.entry = m;
    }
}
