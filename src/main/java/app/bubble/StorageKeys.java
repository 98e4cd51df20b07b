/*
 * Holds the key strings used for the bubble game's stored and relayed state, each made by
 * StringMathUtils.concatPair from the shared "bs_" prefix and a two-letter suffix. The keys are
 * computed once at class initialisation, and the class also carries public references to a
 * broadcast controller and a bubble animator.
 */
package app.bubble;

import app.broadcast.ui.BroadcastController;
import app.util2.StringMathUtils;

public final class StorageKeys {
    public BroadcastController context;
    public BubbleAnimator animator;

    /**
     * Each key needs its own suffix; two constants with the same suffix would read and write the
     * same entry.
     */
    public static final String KEY_COLLISION = StringMathUtils.concatPair("bs_", "co");
    public static final String KEY_BIUBBLE = StringMathUtils.concatPair("bs_", "bi");
    public static final String KEY_PAUSE = StringMathUtils.concatPair("bs_", "pa");
    public static final String KEY_POINTS = StringMathUtils.concatPair("bs_", "pt");
    public static final String KEY_TIME = StringMathUtils.concatPair("bs_", "tm");
    public static final String KEY_TIMESTAMP = StringMathUtils.concatPair("bs_", "ts");
    public static final String KEY_LIFETIME = StringMathUtils.concatPair("bs_", "lf");
    public static final String KEY_POSITION = StringMathUtils.concatPair("bs_", "ps");
    public static final String KEY_TITLE = StringMathUtils.concatPair("bs_", "ti");
    // The level state the relay (kind 0) sends in fillStats and reads back in parseGameState.
    public static final String KEY_CODE = StringMathUtils.concatPair("bs_", "cd");
    public static final String KEY_MOVES = StringMathUtils.concatPair("bs_", "mv");
    public static final String KEY_CELLS = StringMathUtils.concatPair("bs_", "ce");
    public static final String KEY_SHAPES = StringMathUtils.concatPair("bs_", "sh");
}
