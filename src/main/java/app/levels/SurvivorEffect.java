/*
 * Names each effect image and records whether it is a sprite sheet. Constants given a path are
 * single images. Constants with no argument take their path from their own lowercased name under
 * the split folder and are marked sliced, so BitmapCache.getEffectFrames cuts them into a grid
 * read from the name. For example, SPLIT3_4x5 loads game/survivor/effect/split/split3_4x5.png as 4
 * rows by 5 columns, giving 20 frames.
 */
package app.levels;

import app.deviceinfo.AccountHelper;

// Effects
public enum SurvivorEffect {


    // split image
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
    /**
     * One row of six frames.
     */
    SPLIT12_1x6,
    SPLIT13_1x3,
    SPLIT14_2x3,
    SPLIT15_2x3,
    SPLIT16_1x4,
    SPLIT17_4x5,
    SPLIT18_3x4,

    // fire
    FIRE_LEFT1("game/survivor/effect/fire/left1.png"),
    FIRE_LEFT2("game/survivor/effect/fire/left2.png"),
    FIRE_LEFT3("game/survivor/effect/fire/left3.png"),
    FIRE_RIGHT1("game/survivor/effect/fire/right1.png"),
    FIRE_RIGHT2("game/survivor/effect/fire/right2.png"),
    FIRE_RIGHT3("game/survivor/effect/fire/right3.png"),
    FIRE_RIGHT4("game/survivor/effect/fire/right4.png"),
    FIRE_UP1("game/survivor/effect/fire/up1.png"),
    FIRE_DOWN1("game/survivor/effect/fire/down1.png"),
    // static
    GLOWING1("game/survivor/effect/static/glowing1.png"),
    GLOWING2("game/survivor/effect/static/glowing2.png"),
    BLAST1("game/survivor/effect/static/blast1.png"),
    BLAST2("game/survivor/effect/static/blast2.png"),
    BLAST3("game/survivor/effect/static/blast3.png"),
    BLAST4("game/survivor/effect/static/blast4.png"),
    BLAST5("game/survivor/effect/static/blast5.png"),
    BLAST6("game/survivor/effect/static/blast6.png"),
    BLAST7("game/survivor/effect/static/blast7.png"),
    BLAST8("game/survivor/effect/static/blast8.png"),
    BLAST9("game/survivor/effect/static/blast9.png"),
    BLAST10("game/survivor/effect/static/blast10.png"),
    BLAST11("game/survivor/effect/static/blast11.png"),
    BLAST12("game/survivor/effect/static/blast12.png"),
    ENERGY1("game/survivor/effect/static/energy1.png"),
    CRACK1("game/survivor/effect/crack/1.png"),
    CRACK2("game/survivor/effect/crack/2.png"),
    CRACK3("game/survivor/effect/crack/3.png"),
    CRACK4("game/survivor/effect/crack/4.png"),
    CRACK5("game/survivor/effect/crack/5.png"),
    CRACK6("game/survivor/effect/crack/6.png"),
    CRACK7("game/survivor/effect/crack/7.png"),
    CRACK8("game/survivor/effect/crack/8.png"),

    GLOWING3("game/candy/effects/effect4.png");

    public final boolean sliced;
    public final String path;

    SurvivorEffect(String path) {
        this.path = path;
        this.sliced = false;
    }

    /**
     * name() already works in this body, because the constant's name is passed to the Enum
     * constructor first. A new sliced constant needs <rows>x<columns> right after its first
     * underscore; anything else fails to parse when its frames are first loaded.
     */
    SurvivorEffect() {
        this.path = "game/survivor/effect/split/" + name().toLowerCase(AccountHelper.locale) + ".png" ;
        this.sliced = true;
    }
}
