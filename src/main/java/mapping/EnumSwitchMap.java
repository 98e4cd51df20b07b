/*
 * Builds a lookup table with one slot per StateType position; only slot 0 is set to 1, so every
 * other slot stays 0.
 */
package mapping;

import app.states.StateType;

/**
 * Switch table for {@link StateType}.
 */
public abstract class EnumSwitchMap {
    public static final int[] $SwitchMap$app$states$StateType;

    static {
        int[] map = new int[StateType.values().length];
        try {
            StateType first = StateType.INITIAL;
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$states$StateType = map;
    }
}
