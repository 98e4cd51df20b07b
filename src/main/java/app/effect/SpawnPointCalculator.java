/*
 * Chooses where a weapon effect starts. computeTarget classifies the origin by quadrant of a
 * square board and picks a rule by WeaponType, then moveTo writes the chosen edge or corner
 * position into target. Explosive kinds use a fixed corner, and rockets pick one of two sides at
 * random. The tank, fighter jet, machine gun and laser group use a single side, and every other
 * kind picks one of four edge segments at random. computeTarget must run before moveTo, because
 * only computeTarget allocates target.
 */
package app.effect;

import app.deviceinfo.UiUtils;
import app.game2.WeaponType;
import app.live.ui.LiveBroadcastController;

import android.graphics.Point;

/**
 * Picks a point on or beyond the board edge for a target position, depending on
 * the target's quadrant and the weapon type.
 */
public final class SpawnPointCalculator {

    /**
     * Set only in the rocket and fixed-side branches; the explosive and random-edge branches leave
     * the previous value, which starts at 0.
     */
    public int lastSide;
    public final Point origin;
    /**
     * Positions placed beyond the board step out by radius, and side positions subtract radius / 2
     * using integer division, so 101 gives 50.
     */
    public final int radius;
    public final WeaponType kind;
    public final int size;
    public Point target;

    public SpawnPointCalculator(final LiveBroadcastController state,
                                 final Point src,
                                final WeaponType type, final int targetSize) {
        // The recorder width serves as both width and height of the board.
        this.size = state.recorder.width;
        this.origin = src;
        this.radius = targetSize;
        this.kind = type;
    }

    public final Point computeTarget() {
        // A fresh Point on each call, so Points returned by earlier calls are not changed.
        this.target = new Point();
        final int mMediumScreenDimension = this.size / 2;
        // Drawn once before the quadrant tests and used only by the random-edge branches; rockets
        // make their own separate draw.
        final int randomInt = UiUtils.randomInRange(0, 3);
        final int x = this.origin.x;
        final int y = this.origin.y;
        final int n = mMediumScreenDimension;
        // Quadrants overlap where x == n or y == n, so a point on a midline goes to the first test
        // that matches; with size 1000, (500, 500) takes this branch.
        if (x >= n && y <= n) {
            if (this.isExplosive()) {
                this.moveTo(10);
            } else if (this.kind == WeaponType.ROCKET) {
                // Example: size 1000, origin (700, 200), radius 100 and a draw of 0 give
                // moveTo(1), so target becomes (-100, 150) and lastSide becomes 2.
                if (UiUtils.randomInRange(0, 1) == 0) {
                    this.moveTo(1);
                    this.lastSide = 2;
                } else {
                    this.moveTo(4);
                    this.lastSide = 3;
                }
            } else if (this.kind == WeaponType.TANK ||
                    this.kind == WeaponType.FIGHTER_JET ||
                    this.kind == WeaponType.MACHINE_GUN ||
                    this.kind == WeaponType.LASER) {
                this.moveTo(1);
                this.lastSide = 2;
            } else if (randomInt == 0) {
                this.moveTo(5);
            } else if (randomInt == 1) {
                this.moveTo(7);
            } else if (randomInt == 2) {
                this.moveTo(8);
            } else if (randomInt == 3) {
                this.moveTo(16);
            }
        } else if (x >= n && y >= n) {
            if (this.isExplosive()) {
                this.moveTo(9);
            } else if (this.kind == WeaponType.ROCKET) {
                if (UiUtils.randomInRange(0, 1) == 0) {
                    this.moveTo(1);
                    this.lastSide = 2;
                } else {
                    this.moveTo(3);
                    this.lastSide = 4;
                }
            } else if (this.kind == WeaponType.TANK ||
                    this.kind == WeaponType.FIGHTER_JET ||
                    this.kind == WeaponType.MACHINE_GUN ||
                    this.kind == WeaponType.LASER) {
                this.moveTo(1);
                this.lastSide = 2;
            } else if (randomInt == 0) {
                this.moveTo(5);
            } else if (randomInt == 1) {
                this.moveTo(7);
            } else if (randomInt == 2) {
                this.moveTo(14);
            } else if (randomInt == 3) {
                this.moveTo(6);
            }
        } else if (x <= n && y <= n) {
            if (this.isExplosive()) {
                this.moveTo(11);
            } else if (this.kind == WeaponType.ROCKET) {
                if (UiUtils.randomInRange(0, 1) == 0) {
                    this.moveTo(2);
                    this.lastSide = 1;
                } else {
                    this.moveTo(4);
                    this.lastSide = 3;
                }
            } else if (this.kind == WeaponType.TANK ||
                    this.kind == WeaponType.FIGHTER_JET ||
                    this.kind == WeaponType.MACHINE_GUN ||
                    this.kind == WeaponType.LASER) {
                this.moveTo(2);
                this.lastSide = 1;
            } else if (randomInt == 0) {
                this.moveTo(13);
            } else if (randomInt == 1) {
                this.moveTo(15);
            } else if (randomInt == 2) {
                this.moveTo(16);
            } else if (randomInt == 3) {
                this.moveTo(8);
            }
        } else if (x <= n && y >= n) {
            if (this.isExplosive()) {
                this.moveTo(12);
            } else if (this.kind == WeaponType.ROCKET) {
                if (UiUtils.randomInRange(0, 1) == 0) {
                    this.moveTo(3);
                    this.lastSide = 4;
                } else {
                    this.moveTo(2);
                    this.lastSide = 1;
                }
            } else if (this.kind == WeaponType.TANK ||
                    this.kind == WeaponType.FIGHTER_JET ||
                    this.kind == WeaponType.MACHINE_GUN ||
                    this.kind == WeaponType.LASER) {
                this.moveTo(2);
                this.lastSide = 1;
            } else if (randomInt == 0) {
                this.moveTo(13);
            } else if (randomInt == 1) {
                this.moveTo(15);
            } else if (randomInt == 2) {
                this.moveTo(6);
            } else if (randomInt == 3) {
                this.moveTo(14);
            }
        }
        return this.target;
    }

    public final void moveTo(final int mode) {
        final int siz2 = this.size / 2;
        // The first chain handles the corners and modes 1 and 2; the second chain starts with a
        // new if, and the two chains share no mode, so at most one branch runs.
        if (mode == 9) {
            this.target.x = 0;
            this.target.y = 0;
        } else if (mode == 10) {
            this.target.x = 0;
            this.target.y = this.size;
        } else if (mode == 12) {
            this.target.x = this.size;
            this.target.y = 0;
        } else if (mode == 11) {
            this.target.x = this.size;
            this.target.y = this.size;
        } else if (mode == 2) {
            // Modes 1 and 2 use the origin's y less half the radius, with x at size for mode 2 or
            // at -radius for mode 1.
            this.target.x = this.size;
            this.target.y =
                    this.origin.y - this.radius / 2;
        } else if (mode == 1) {
            this.target.x = -this.radius;
            this.target.y =
                    this.origin.y - this.radius / 2;
        }
        // Modes 3 and 4 use the origin's x less half the radius, with y at -radius for mode 3 or
        // at size for mode 4.
        if (mode == 3) {
            this.target.x =
                    this.origin.x - this.radius / 2;
            this.target.y = -this.radius;
        } else if (mode == 4) {
            this.target.x =
                    this.origin.x - this.radius / 2;
            this.target.y = this.size;
        } else if (mode == 5) {
            this.target.x = -this.radius;
            this.target.y =
                    UiUtils.randomInRange(0, siz2);
        } else if (mode == 6) {
            this.target.y = -this.radius;
            this.target.x =
                    UiUtils.randomInRange(0, siz2);
        } else if (mode == 7) {
            this.target.x = -this.radius;
            this.target.y =
                    UiUtils.randomInRange(siz2, this.size);
        } else if (mode == 8) {
            this.target.x =
                    UiUtils.randomInRange(0, siz2);
            this.target.y = this.size;
        } else if (mode == 13) {
            this.target.x = this.size;
            this.target.y =
                    UiUtils.randomInRange(0, siz2);
        } else if (mode == 14) {
            this.target.y = -this.radius;
            this.target.x =
                    UiUtils.randomInRange(siz2, this.size);
        } else if (mode == 15) {
            this.target.x = this.size;
            this.target.y =
                    UiUtils.randomInRange(siz2, this.size);
        } else if (mode == 16) {
            this.target.x =
                    UiUtils.randomInRange(siz2, this.size);
            this.target.y = this.size;
        }
    }

    /**
     * These five kinds take the corner branch in computeTarget before any other kind test.
     */
    public final boolean isExplosive() {
        return this.kind == WeaponType.MINE ||
                this.kind == WeaponType.DRONE ||
                this.kind == WeaponType.GRENADE ||
                this.kind == WeaponType.POISON ||
                this.kind == WeaponType.BOMB;
    }

}
