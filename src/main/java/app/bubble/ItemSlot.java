package app.bubble;

import app.game.Tile;

/**
 * Pairs a tile with an index; both start unset.
 */
public final class ItemSlot {
    public int index;
    public Tile item;

    public ItemSlot() {
    }
}
