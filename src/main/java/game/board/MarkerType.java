package game.board;

import java.util.ArrayList;
import java.util.Random;

/**
 * The pieces of the candy board. name (also resourceKey) is the image under game/candy/ and the
 * name a level's "tiles" grid uses; code is the one-letter form a saved board uses
 * (MatchStateCodec). pieceKind, also read as kind, tells plain pieces, the specials and the
 * blockers apart. value is a blocker's crush level: CustomLevelDialog resets every value to 1 and
 * sets the blockers' defaults before a level is read. count is how many more hits a piece takes.
 */
public enum MarkerType {
    PRIMARY("a", "blue", PieceKind.STANDARD),
    SECONDARY("b", "orange", PieceKind.STANDARD),
    TERTIARY("c", "vert", PieceKind.STANDARD),
    NEUTRAL("d", "jaune", PieceKind.STANDARD),
    HIGHLIGHT("e", "violet", PieceKind.STANDARD),
    ACCENT("f", "rouge", PieceKind.STANDARD),
    // The specials come in each colour, so a new special of a kind can take any colour.
    PRIMARY_H("g", "blueH", PieceKind.STRIPED_HORIZONTAL),
    PRIMARY_V("h", "blueV", PieceKind.STRIPED_VERTICAL),
    PRIMARY_E("i", "blueE", PieceKind.WRAPPED),
    SECONDARY_H("j", "orangeH", PieceKind.STRIPED_HORIZONTAL),
    SECONDARY_V("k", "orangeV", PieceKind.STRIPED_VERTICAL),
    SECONDARY_E("l", "orangeE", PieceKind.WRAPPED),
    TERTIARY_H("m", "vertH", PieceKind.STRIPED_HORIZONTAL),
    TERTIARY_V("n", "vertV", PieceKind.STRIPED_VERTICAL),
    TERTIARY_E("o", "vertE", PieceKind.WRAPPED),
    NEUTRAL_H("p", "jauneH", PieceKind.STRIPED_HORIZONTAL),
    NEUTRAL_V("q", "jauneV", PieceKind.STRIPED_VERTICAL),
    NEUTRAL_E("r", "jauneE", PieceKind.WRAPPED),
    HIGHLIGHT_H("s", "violetH", PieceKind.STRIPED_HORIZONTAL),
    HIGHLIGHT_V("t", "violetV", PieceKind.STRIPED_VERTICAL),
    HIGHLIGHT_E("u", "violetE", PieceKind.WRAPPED),
    ACCENT_H("v", "rougeH", PieceKind.STRIPED_HORIZONTAL),
    ACCENT_V("w", "rougeV", PieceKind.STRIPED_VERTICAL),
    ACCENT_E("x", "rougeE", PieceKind.WRAPPED),
    MARKER("y", "multi", PieceKind.COLOR_BOMB),
    KEY("z", "key", PieceKind.STANDARD),
    DEFAULT("0", "blocker", PieceKind.BLOCKER),
    INSET("1", "inset", PieceKind.BLOCKER),
    LIGHT_BLOCKER("2", "blocker1", PieceKind.BLOCKER),
    FIRM_BLOCKER("3", "blocker2", PieceKind.BLOCKER),
    SOLID_BLOCKER("4", "blocker3", PieceKind.BLOCKER),
    STURDY_BLOCKER("5", "blocker4", PieceKind.BLOCKER),
    HEAVY_BLOCKER("6", "blocker5", PieceKind.BLOCKER),
    KEY_BLOCKER("7", "blockerKey", PieceKind.BLOCKER);

    public static final Random random = new Random();

    public final String code;
    public final String name;
    public final String resourceKey;
    public final PieceKind pieceKind;
    public final PieceKind kind;
    public final String bitmapKey;
    // Colour index 2 to 7; 1 for the pieces that have no colour (the match search skips 1).
    public final int color;
    // Which burst a piece shows when it goes (BitmapCache.particleFrames): 2 disco, 3 and 5 the
    // two stripes, 4 wrapped, 6 a plain pop, 7 a blocker.
    public final int variant;
    public int value = 1;
    public int count = 1;
    public int scale = 1;

    MarkerType(String code, String name, PieceKind pieceKind) {
        this.code = code;
        this.name = name;
        this.resourceKey = name;
        this.pieceKind = pieceKind;
        this.kind = pieceKind;
        this.bitmapKey = name;
        // The six colours come first, then each colour's three specials.
        this.color = ordinal() < 6 ? ordinal() + 2 : ordinal() < 24 ? (ordinal() - 6) / 3 + 2 : 1;
        switch (pieceKind) {
            case COLOR_BOMB: this.variant = 2; break;
            case STRIPED_HORIZONTAL: this.variant = 3; break;
            case WRAPPED: this.variant = 4; break;
            case STRIPED_VERTICAL: this.variant = 5; break;
            case BLOCKER: this.variant = 7; break;
            default: this.variant = 6;
        }
    }

    public final boolean isBlocker() {
        return pieceKind == PieceKind.BLOCKER;
    }

    public final boolean isBlocking() {
        return isBlocker();
    }

    public final boolean isHorizontal() {
        return pieceKind == PieceKind.STRIPED_HORIZONTAL;
    }

    // A piece whose scale is above 1 shows it as a label.
    public final boolean hasLabel() {
        return scale > 1;
    }

    // Blockers fill their whole grid cell (INSET excepted, which callers test for).
    public final boolean isGridCell() {
        return pieceKind == PieceKind.BLOCKER;
    }

    // A random piece that can fall onto the board: any type but the blockers and the key.
    public static MarkerType random() {
        ArrayList<MarkerType> list = new ArrayList<>();
        for (MarkerType type : values()) {
            if (!type.isBlocker() && type != KEY) {
                list.add(type);
            }
        }
        return list.get(random.nextInt(list.size()));
    }

    public static MarkerType fromCode(String code) {
        for (MarkerType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }

    public static MarkerType fromName(String name) {
        for (MarkerType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
