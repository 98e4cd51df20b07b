/*
 * Lists effect images, each carrying an asset path and whether it is a grid sprite sheet.
 * Constants built with no arguments derive their path from their own name in the split folder and
 * count as sheets; SpriteFrameLoader.loadEffectFrames reads a sheet's grid size from the part of
 * the name after the underscore, so SPLIT10_5x6 yields 5 columns by 6 rows. Entries flagged false
 * load as a single image.
 */
package app.bubble;

import app.deviceinfo.AccountHelper;

public enum EffectAsset {
    /**
     * Resolves to game/survivor/effect/split/split1_5x5.png.
     */
    SPLIT1_5x5,
    SPLIT2_5x5,
    SPLIT3_4x5,
    SPLIT4_5x5,
    SPLIT5_5x5,
    SPLIT6_3x3,
    SPLIT7_3x3,
    SPLIT8_4x4,
    SPLIT9_5x5,
    SPLIT10_5x6,
    SPLIT11_3x4,
    SPLIT12_1x6,
    SPLIT13_1x3,
    SPLIT14_2x3,
    SPLIT15_2x3,
    SPLIT16_1x4,
    SPLIT17_4x5,
    SPLIT18_3x4,
    /**
     * Explicit path, but still a sheet whose 1x4 grid comes from the name.
     */
    SPLIT19_1x4("game/bubble/img/frames/dust/split.png", true),
    SPLIT20_1x4("game/bubble/img/frames/empty_bubble/split.png", true),


    /**
     * Single images with no grid.
     */
    FIRE_LEFT1("game/survivor/effect/fire/left1.png", false),
    FIRE_LEFT2("game/survivor/effect/fire/left2.png", false),
    FIRE_LEFT3("game/survivor/effect/fire/left3.png", false),
    FIRE_RIGHT1("game/survivor/effect/fire/right1.png", false),
    FIRE_RIGHT2("game/survivor/effect/fire/right2.png", false),
    FIRE_RIGHT3("game/survivor/effect/fire/right3.png", false),
    FIRE_RIGHT4("game/survivor/effect/fire/right4.png", false),
    FIRE_UP1("game/survivor/effect/fire/up1.png", false),
    FIRE_DOWN1("game/survivor/effect/fire/down1.png", false),

    GLOWING1("game/survivor/effect/static/glowing1.png", false),
    GLOWING2("game/survivor/effect/static/glowing2.png", false),

    BLAST1("game/survivor/effect/static/blast1.png", false),
    BLAST2("game/survivor/effect/static/blast2.png", false),
    BLAST3("game/survivor/effect/static/blast3.png", false),
    BLAST4("game/survivor/effect/static/blast4.png", false),
    BLAST5("game/survivor/effect/static/blast5.png", false),
    BLAST6("game/survivor/effect/static/blast6.png", false),
    BLAST7("game/survivor/effect/static/blast7.png", false),
    BLAST8("game/survivor/effect/static/blast8.png", false),
    BLAST9("game/survivor/effect/static/blast9.png", false),
    BLAST10("game/survivor/effect/static/blast10.png", false),
    BLAST11("game/survivor/effect/static/blast11.png", false),
    BLAST12("game/survivor/effect/static/blast12.png", false),

    ENERGY1("game/survivor/effect/static/energy1.png", false),


    CRACK1("game/survivor/effect/crack/1.png", false),
    CRACK2("game/survivor/effect/crack/2.png", false),
    CRACK3("game/survivor/effect/crack/3.png", false),
    CRACK4("game/survivor/effect/crack/4.png", false),
    CRACK5("game/survivor/effect/crack/5.png", false),
    CRACK6("game/survivor/effect/crack/6.png", false),
    CRACK7("game/survivor/effect/crack/7.png", false),
    CRACK8("game/survivor/effect/crack/8.png", false),
    GLOWING3("game/candy/effects/effect4.png", false);


    public final String assetPath;
    public final boolean isSpriteSheet;

    EffectAsset() {
        // Lowercased with AccountHelper.locale, so the file name matches the constant name in
        // lower case.
        assetPath = "game/survivor/effect/split/" + name().toLowerCase(AccountHelper.locale) + ".png";

        isSpriteSheet = true;
    }

    /**
     * With sheet true, the name must still end in an underscore and a CxR grid, or parsing it
     * fails.
     */
    EffectAsset(String paths, boolean sheet) {
        assetPath = paths;
        isSpriteSheet = sheet;
    }
}
