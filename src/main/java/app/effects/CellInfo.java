/*
 * Plain holder of a cell's position, size and piece; no logic.
 */
package app.effects;

import game.board.Piece;

public final class CellInfo {
    public int row;
    public int column;
    public int width;
    public int height;
    public Piece sprite;
}
