package app.broadcast.ui;

import app.game.Tile;

import java.util.ArrayList;

/**
 * The bubble board's match group as BoardController.collectMatches gathers it and sendMoveStats
 * reports it: the accepted tiles of row 0, the first of them as anchor, and whether the group
 * starts on the left side.
 */
public final class GameEngine {
    public final ArrayList<Tile> items = new ArrayList<>();
    public Tile anchor;
    public boolean leftSide;
    public boolean found;
}
