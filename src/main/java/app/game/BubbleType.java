package app.game;

/**
 * The kinds of bubble on a bubble-shooter board. code is the one-letter code a level's board
 * string uses (GameHandler.parseBlock), key the name under which a level's "shooters" list counts
 * launchers of the type (BubbleAnimator writes it, LevelManager reads it back through fromName).
 * levels holds the colour levels a type comes in (see StringMathUtils.mapLevelToColorKey); a type
 * without levels has a single look.
 */
public enum BubbleType {
    STANDARD("z", "standard", new int[]{1, 2, 3, 4, 5, 6}),
    REGULAR("r", "regular", new int[]{1, 2, 3, 4, 5, 6}),
    // Two-coloured bubbles: colour levels 7 to 11.
    h("h", "h", new int[]{7, 8, 9, 10, 11}),
    EXPANDER("x", "expander", new int[]{1, 2, 3, 4, 5, 6}),
    COLOR_BUBBLE("c", "color", new int[]{1, 2, 3, 4, 5, 6}),
    SPECIAL_BUBBLE("p", "special", null),
    ORB("o", "orb", null),
    LIGHTNING_ORB("l", "lightning", null),
    KEY_BUBBLE("k", "key", null),
    TOKEN_BUBBLE("t", "token", null),
    STAR_BUBBLE("s", "star", null),
    STEEL("i", "steel", null),
    FIREBALL("f", "fireball", null),
    BOMB("b", "bomb", null),
    MINE("m", "mine", null),
    METEORITE("e", "meteorite", null),
    SPACE("a", "space", null),
    SKULL("u", "skull", null),
    EMPTY_BUBBLE("y", "empty", null),
    RAINBOW("w", "rainbow", null),
    BLOCK_UNBREAKABLE("n", "unbreakable", null),
    BLOCK_BREAKABLE("d", "breakable", null),
    TELEPORTER("g", "teleporter", null),
    TELEPORT_BUBBLE("q", "teleport", null),
    ANIMATED("v", "animated", null);

    public final String code;
    public final String key;
    public final int[] levels;
    // MINE and LIGHTNING_ORB spin: their icon is drawn in 18 rotated frames.
    public final boolean multiFrame;

    BubbleType(String code, String key, int[] levels) {
        this.code = code;
        this.key = key;
        this.levels = levels;
        this.multiFrame = "MINE".equals(name()) || "LIGHTNING_ORB".equals(name());
    }

    // Returns null for a code no type has.
    public static BubbleType fromCode(String code) {
        for (BubbleType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    // Matches the key, as a level's "shooters" list writes it; null when no type has it.
    public static BubbleType fromName(String name) {
        for (BubbleType type : values()) {
            if (type.key.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
