/*
 * Pairs a fire mode with an integer value; BoardState.copy clones these field by field.
 */
package app.game2;

public final class FireConfig {
    public FireMode mode;
    public int value;
}
