package app.game2;

import app.deviceinfo.CrashReporter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The weapons of the survivor game. Like HealingItem, the constants hold mutable fields, so
 * parse changes them for every user of the enum. code is the short form sent in turn messages,
 * key the name under which a level's JSON lists the weapon. active weapons are laid on a tile
 * (mines, bombs); instant ones hit at once without a flight, as a mine that goes off does (its
 * BoardController.playExplosionSprites branch, which sets off no queued events again). range is
 * the number of columns a shot reaches.
 */
public enum WeaponType {
    LASER("a", 30, 4, true),
    MACHINE_GUN("b", 20, 3, true),
    TANK("c", 40, 2, false),
    FIGHTER_JET("d", 50, 5, false),
    ROCKET("e", 45, 4, false),
    DRONE("f", 35, 5, false),
    BOMB("g", 60, 1, false),
    MINE("h", 50, 0, true),
    GRENADE("i", 25, 2, false),
    SWORD("j", 15, 1, true),
    SHURIKEN("k", 10, 2, false),
    GUN("l", 12, 3, true),
    AXE("m", 18, 1, false),
    POISON("n", 8, 2, false),
    ARROW("o", 10, 3, false),
    // The unnamed melee weapon, handled like SWORD and GUN.
    w("p", 12, 1, true);

    public final String code;
    public final String key;
    public final int damage;
    public final int range;
    // Heavy weapons (40 damage and up) blow a hit tile's pieces wider apart
    // (ReactionOverlay.buildReactionItems).
    public final boolean power;
    public final boolean active;
    public final boolean instant;
    public int price;
    public int count;
    public int remaining;
    public int stock;
    public int sellValue;
    // Shots a weapon comes with, and the count a player's stock is reset to.
    public int ammo;
    public int defaultCount;
    // The quantity range offered when buying the weapon (ItemClickListener).
    public int maxValue;
    public int minValue;

    WeaponType(String code, int damage, int range, boolean instant) {
        this.code = code;
        this.key = name();
        this.damage = damage;
        this.range = range;
        this.power = damage >= 40;
        this.active = "MINE".equals(name()) || "BOMB".equals(name());
        this.instant = instant;
        this.price = 1;
        this.sellValue = damage * 20;
    }

    // Shots left in this game: the one stock that a shot lowers, a purchase raises and a round's reset sets.
    public final boolean isUsable() {
        return count > 0;
    }

    public final boolean isAvailable() {
        return count > 0;
    }

    // A weapon dragged onto the board: one laid on a tile, or one that is not fired at once.
    public final boolean isPlaceable() {
        return active || !instant;
    }

    /**
     * Keys are codes or names. Only the first constant present, in declaration order, is updated
     * and returned: [price, shots]. Bad JSON is logged and gives null.
     */
    public static WeaponType parse(String name, boolean useCodes) {
        try {
            JSONObject jsonObject = new JSONObject(name);
            for (WeaponType weapon : values()) {
                String resolvedKey = useCodes ? weapon.code : weapon.key;
                if (!jsonObject.isNull(resolvedKey)) {
                    JSONArray jsonArray = jsonObject.getJSONArray(resolvedKey);
                    weapon.price = jsonArray.getInt(0);
                    weapon.remaining = jsonArray.getInt(1);
                    weapon.count = weapon.remaining;
                    weapon.stock = weapon.remaining;
                    weapon.defaultCount = weapon.remaining;
                    // as a medicine's cooldown and uses: the range offered to buy is five times its shots
                    weapon.minValue = weapon.remaining;
                    weapon.maxValue = weapon.remaining * 6;
                    return weapon;
                }
            }
            return null;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }
}
