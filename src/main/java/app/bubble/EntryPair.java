package app.bubble;

import app.game.Tile;

/**
 * Holds two tiles; either may be null.
 */
public final class EntryPair {

    public Tile first;
    public Tile second;
}
