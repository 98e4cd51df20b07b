package app.customgame;

import game.board.PieceKind;

import java.util.ArrayList;

/**
 * The special piece kinds the candy board can make, in the order they are tried.
 */
public final class SpecialPieceRules {
    public ArrayList<PieceKind> pieceKinds;
    public BroadcastOverlayController controller;
}
