package app.effects;

import game.board.Piece;
import game.board.PieceKind;

/**
 * Plain mutable holder whose fields start as null or 0.
 */
public final class SlotState
{
	public Piece move;
	public int power;
	public PieceKind type;
	public int x;
	public int y;
	public int score;
	// Board position: GameConstants names the column "column", BoardController "col".
	public int row;
	public int col;
	public int column;
	// The colour a match is made of: GameConstants calls it kind, BoardController color.
	public int kind;
	public int color;
	public int index;
	public Piece piece;
	// The special piece a match of this slot makes, if any.
	public PieceKind special;
}
