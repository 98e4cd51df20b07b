/*
 * Lists the fire modes; fromCode maps code 1 to MULTI_FIRE and any other code to null.
 */
package app.game2;

public enum FireMode {
    MULTI_FIRE;

    public static FireMode fromCode(int i) {
        for (FireMode fireMode : values()) {
            if (i != 1)
                continue;
            return fireMode;
        }
        return null;
    }
}
