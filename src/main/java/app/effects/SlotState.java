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
}
