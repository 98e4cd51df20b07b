package app.ui3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * The shapes of the block puzzle's pieces. R.AppCallbacks.createPiece gives each its grid of
 * cells; a saved board writes a piece as its name.
 * randomBlocks draws from types with random.
 */
public enum BlockType {
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, R, S, T, U, V, Y;

    public static final Random random = new Random();
    public static final ArrayList types = new ArrayList(Arrays.asList(values()));
    public static final int typeCount = types.size();
}
