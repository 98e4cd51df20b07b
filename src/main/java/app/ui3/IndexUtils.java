/*
 * Small static helpers for int values and indexes.
 */
package app.ui3;

import java.util.HashMap;

public abstract class IndexUtils {
    public static final int[] SEQUENCE = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};

    public static boolean matches(int value, int other) {
        if(value == 0) {
            throw null;
        }
        return value == other;
    }

    /**
     * Parses the map value's string form; a missing key becomes "null" and parseInt throws
     * NumberFormatException.
     */
    public static int getMapInt(String key, HashMap map) {
        return Integer.parseInt(String.valueOf(map.get(key)));
    }

    public static int decrement(int value) {
        if(value == 0) {
            throw null;
        }
        return value - 1;
    }

    /**
     * Returns the first length values of SEQUENCE. For example, 3 gives {1, 2, 3}, and any length
     * above 16 makes arraycopy throw.
     */
    public static int[] copyPrefix(int length) {
        int[] result = new int[length];
        System.arraycopy(IndexUtils.SEQUENCE, 0, result, 0, length);
        return result;
    }
}
