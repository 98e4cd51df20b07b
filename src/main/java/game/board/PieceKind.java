/*
 * Six piece kinds, declared in order from BLOCKER to STRIPED_HORIZONTAL.
 */
package game.board;

public enum PieceKind {
    BLOCKER,
    STANDARD,
    COLOR_BOMB,
    WRAPPED,
    STRIPED_VERTICAL,
    STRIPED_HORIZONTAL
}
