/*
 * Describes a link between two keys with a weapon kind and a fire mode; a MINE link draws a random
 * bomb count when it is constructed.
 */
package app.game2;

import app.deviceinfo.UiUtils;

public final class MineSpawn {
    public final Long startKey;
    public final Long endKey;
    public int bombs;

    public final WeaponType kind;
    public final FireMode mode;

    public MineSpawn(Long startKey, Long endKey, WeaponType kind, FireMode mode) {
        this.startKey = startKey;
        this.endKey = endKey;
        this.kind = kind;
        this.mode = mode;

        // Any other kind keeps bombs at 0 until it is set later, as BoardState.copy does.
        if (this.kind == WeaponType.MINE) {
            bombs = UiUtils.randomInRange(0, 12);
        }
    }
}
