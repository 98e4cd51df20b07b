/*
 * Draws a weapon that travels from originPoint to targetPoint, along with its fire or arrow
 * effects. updateBitmap picks the base bitmap from direction and weaponType and must run before
 * drawing, because drawWeapon, drawFire and applyRotation all read the bitmap field. Rotated
 * bitmaps are fetched from and stored in the audio mixer's position cache, keyed by a name and an
 * angle, so each angle is rotated only once. computeRect interpolates positions along the path,
 * and computeAngle aims rotations from the target back towards bounds.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.Locale;

import app.bubble.Renderer;
import app.callback.ImageLoader;
import app.deviceinfo.AccountHelper;
import app.game2.TileCell;
import app.game2.WeaponType;
import app.levels.SurvivorEffect;
import app.live.overlay.ReactionOverlay;
import app.live.ui.LiveBroadcastController;
import app.util2.StringMathUtils;

public final class WeaponRenderer {

    public Bitmap bitmap;
    public int direction;
    public boolean flipped;

    public RectF bounds;
    public int size;

    public TileCell sprite;

    public Long timestamp;
    public Point originPoint;
    public Point targetPoint;
    public ReactionOverlay context;
    public WeaponType weaponType;
    public int[] frameIndices;

    /**
     * Shifts the rectangle by n along one axis and sets the far edge so the rectangle is square,
     * using the other axis as the side. Example: (0,0,40,40) with n -72, horizontal, becomes left
     * -72, right -32.
     */
    public static void offsetRect(int n, RectF rectF, boolean horizontal) {
        if (horizontal) {
            rectF.left += n;
            rectF.right = (rectF.bottom - rectF.top) + rectF.left;
        } else {
            rectF.top += n;
            rectF.bottom = ((rectF.right - rectF.left) + rectF.top);
        }
    }

    /**
     * Direction 0 uses the plain icon. Directions 1 to 4 mean left, right, up and down.
     */
    public final void updateBitmap() {
        if (direction == 0) {
            bitmap = ((LiveBroadcastController) context.state).audioMixer.getWeaponIcon(weaponType);
            return;
        }
        String position = null;
        switch (direction) {
            case 1:
                position = "LEFT";
                break;
            case 2:
                position = "RIGHT";
                break;
            case 3:
                position = "TOP";
                break;
            case 4:
                position = "BOTTOM";
                break;
            default:
                // Any direction outside 0 to 4 throws.
                throw new NullPointerException();
        }
        // some weapons only have a single sprite orientation
        if (weaponType == WeaponType.ROCKET) {
            position = "RIGHT";
        } else if (weaponType == WeaponType.FIGHTER_JET) {
            position = "LEFT";
        } else if (weaponType == WeaponType.LASER || weaponType == WeaponType.MACHINE_GUN) {
            position = "RIGHT";
        }
        // The position bitmap has to be loaded first, because the applyRotation calls below rotate
        // whatever is in bitmap at that moment.
        bitmap = ((LiveBroadcastController) context.state).audioMixer.getWeaponPositionBitmap(weaponType, position);
        if (weaponType == WeaponType.FIGHTER_JET) {
            // Jet art faces left, so facing right needs a flip.
            if (direction == 2) {
                applyRotation(0, true);
            }
        } else if (weaponType == WeaponType.LASER || weaponType == WeaponType.MACHINE_GUN) {
            if (direction == 1) {
                applyRotation(0, true);
            }
        } else if (weaponType == WeaponType.ROCKET) {
            // Rocket art faces right: up rotates by -90, down rotates by 90, and left flips.
            if (direction == 3) {
                applyRotation(-90, false);
            } else if (direction == 4) {
                applyRotation(90, false);
            } else if (direction == 1) {
                applyRotation(0, true);
            }
        }
    }

    public final void drawFire(Renderer renderer, int frame, int frameCount, RectF drawRect) {
        // With frame equal to frameCount this is the rectangle at targetPoint, sized 0.9 × size.
        // Flames that cross its edge are not drawn.
        RectF targetRect = computeRect(frameCount, frameCount, false);
        if (weaponType == WeaponType.ARROW) {
            RectF expanded = context.expandedRectAt(
                    new Point(Math.round(bounds.centerX()), Math.round(bounds.centerY())), 0.5f);
            int expandedSize = Math.round(expanded.right - expanded.left);
            // The difference and frameCount / 2 are both ints, so the division truncates. For
            // example, a gap of 100 with 12 frames gives 16. frameCount must be at least 2, or
            // this division throws.
            float stepX = (targetPoint.x - originPoint.x) / (frameCount / 2);
            float stepY = (targetPoint.y - originPoint.y) / (frameCount / 2);
            expanded.left += stepX;
            expanded.right = expanded.left + expandedSize;
            expanded.top += stepY;
            expanded.bottom = expanded.top + expandedSize;
            Bitmap[] frames = ((LiveBroadcastController) context.state).audioMixer.getEffectFrames(
                    SurvivorEffect.SPLIT16_1x4);
            int angle = (int) Math.round(computeAngle());
            // A frame beyond frameIndices falls back to the first index.
            int frameIdx = frame >= frameIndices.length ? frameIndices[0] : frameIndices[frame];
            Bitmap rotated = ((LiveBroadcastController) context.state).audioMixer.getPositionBitmap(
                    angle, "bow" + frameIdx);
            // On a cache miss, the bow frame is rotated once and stored under "bow" plus its index
            // at this angle.
            if (rotated == null) {
                rotated = ImageLoader.rotateBitmap(frames[frameIdx], angle, false);
                ((LiveBroadcastController) context.state).audioMixer.putPositionBitmap(
                        "bow" + frameIdx, angle, rotated);
            }
            renderer.drawBitmap(rotated, expanded, null);
            // The arrow uses the weapon's own bitmap turned 45 degrees less than the bow, cached
            // under its lower-case name.
            int axeAngle = angle - 45;
            Bitmap axeBitmap = ((LiveBroadcastController) context.state).audioMixer.getPositionBitmap(
                    axeAngle, weaponType.name().toLowerCase(AccountHelper.locale));
            if (axeBitmap == null) {
                axeBitmap = ImageLoader.rotateBitmap(bitmap, axeAngle, false);
                ((LiveBroadcastController) context.state).audioMixer.putPositionBitmap(
                        weaponType.name().toLowerCase(AccountHelper.locale), axeAngle, axeBitmap);
            }
            renderer.drawBitmap(axeBitmap, drawRect, null);
            return;
        }
        // The offset is 1.8 × size, so size 40 gives 72.
        int halfSize = Math.round(size * 1.8f);
        SurvivorEffect effectType = null;
        if (direction == 1) {
            effectType = SurvivorEffect.FIRE_LEFT1;
            if (weaponType == WeaponType.ROCKET) {
                effectType = SurvivorEffect.FIRE_LEFT2;
            } else if (weaponType == WeaponType.FIGHTER_JET) {
                effectType = SurvivorEffect.FIRE_LEFT3;
            }
            // drawRect is changed in place, so the caller's rectangle ends up shifted and squared.
            offsetRect(-halfSize, drawRect, true);
            // Once the flame would pass the target's edge, nothing is drawn. Direction 0 leaves
            // effectType null and also draws nothing.
            if (drawRect.left < targetRect.left) {
                return;
            }
        } else if (direction == 2) {
            effectType = SurvivorEffect.FIRE_RIGHT1;
            if (weaponType == WeaponType.ROCKET) {
                effectType = SurvivorEffect.FIRE_RIGHT2;
            } else if (weaponType == WeaponType.FIGHTER_JET) {
                effectType = SurvivorEffect.FIRE_RIGHT3;
            }
            offsetRect(halfSize, drawRect, true);
            if (drawRect.right > targetRect.right) {
                return;
            }
        } else if (direction == 3) {
            effectType = SurvivorEffect.FIRE_UP1;
            offsetRect(-halfSize, drawRect, false);
            if (drawRect.top < targetRect.top) {
                return;
            }
        } else if (direction == 4) {
            effectType = SurvivorEffect.FIRE_DOWN1;
            offsetRect(halfSize, drawRect, false);
            if (drawRect.bottom > targetRect.bottom) {
                return;
            }
        }
        // Each weapon type moves the flame vertically by its own share of size, using integer
        // division. Only the jet moves it down.
        if (effectType != null) {
            if (weaponType == WeaponType.FIGHTER_JET) {
                drawRect.top += size / 2;
                drawRect.bottom += size / 2;
            } else if (weaponType == WeaponType.MACHINE_GUN) {
                drawRect.top -= size / 3;
                drawRect.bottom -= size / 3;
            } else if (weaponType == WeaponType.ROCKET) {
                drawRect.top -= size / 8;
                drawRect.bottom -= size / 8;
            } else {
                drawRect.top -= size / 5;
                drawRect.bottom -= size / 5;
            }
            Bitmap[] fireFrames = ((LiveBroadcastController) context.state).audioMixer.getEffectFrames(effectType);
            // Only the first frame of the effect is drawn.
            renderer.drawBitmap(fireFrames[0], drawRect, null);
        }
    }

    public final void drawWeapon(Renderer renderer, int frame, RectF drawRect) {
        Bitmap drawBitmap = null;
        if (direction != 0) {
            drawRect = app.json.AppUtils2.copyRect(drawRect);
            float rectWidth = drawRect.right - drawRect.left;
            // This is the aspect ratio, capped at 2.2. Which edge gets stretched depends on
            // whether the bitmap is wide or tall, not only on direction. A wide bitmap with
            // direction 3 or 4 is left unchanged.
            float bmWidth = (float) bitmap.getWidth() / bitmap.getHeight();
            if (bmWidth > 2.2f) {
                bmWidth = 2.2f;
            }
            if (bmWidth >= 1.0f) {
                if (direction == 1) {
                    // Example: a 300×100 bitmap caps at 2.2, so with a 40-wide rectangle the left
                    // edge moves out by 48.
                    drawRect.left -= rectWidth * (bmWidth - 1.0f);
                } else if (direction == 2) {
                    drawRect.right = StringMathUtils.mapRangeFloat(
                            bmWidth, 1.0f, rectWidth, drawRect.right);
                }
            } else {
                float bmHeight = (float) bitmap.getHeight() / bitmap.getWidth();
                if (bmHeight > 2.2f) {
                    bmHeight = 2.2f;
                }
                if (direction == 3) {
                    // The vertical stretch also uses the rectangle's width as its unit.
                    drawRect.top -= rectWidth * (bmHeight - 1.0f);
                } else if (direction == 4) {
                    drawRect.bottom = StringMathUtils.mapRangeFloat(
                            bmHeight, 1.0f, rectWidth, drawRect.bottom);
                }
            }
        }
        if (weaponType == WeaponType.SHURIKEN) {
            // The shuriken turns a quarter turn per frame, cycling through 0, 90, 180 and 270, and
            // is rotated from its "flat" bitmap.
            int angle = frame * 90 % 360;
            drawBitmap = ((LiveBroadcastController) context.state).audioMixer.getPositionBitmap(
                    angle, weaponType.name().toLowerCase(AccountHelper.locale));
            if (drawBitmap == null) {
                Bitmap flatBitmap = ((LiveBroadcastController) context.state).audioMixer.getWeaponPositionBitmap(
                        weaponType, "flat");
                drawBitmap = ImageLoader.rotateBitmap(flatBitmap, angle, false);
                ((LiveBroadcastController) context.state).audioMixer.putPositionBitmap(
                        weaponType.name().toLowerCase(AccountHelper.locale),
                        angle, drawBitmap);
            }
        } else if (weaponType == WeaponType.AXE) {
            // The axe adds 45 degrees to the aim angle. Its cache key is the lower-case name,
            // which is kept apart from applyRotation's upper-case entries.
            int angle = (int) Math.round(computeAngle()) + 45;
            drawBitmap = ((LiveBroadcastController) context.state).audioMixer.getPositionBitmap(
                    angle, weaponType.name().toLowerCase(AccountHelper.locale));
            if (drawBitmap == null) {
                drawBitmap = ImageLoader.rotateBitmap(bitmap, angle, false);
                ((LiveBroadcastController) context.state).audioMixer.putPositionBitmap(
                        weaponType.name().toLowerCase(AccountHelper.locale),
                        angle, drawBitmap);
            }
            // The axe is drawn in a rectangle rebuilt around the old center with 0.3.
            drawRect = context.expandedRectAt(
                    new Point(Math.round(drawRect.centerX()), Math.round(drawRect.centerY())),
                    0.3f);
        }
        // Weapons without a rotated variant draw the base bitmap as it is.
        if (drawBitmap != null) {
            renderer.drawBitmap(drawBitmap, drawRect, null);
        } else {
            renderer.drawBitmap(bitmap, drawRect, null);
        }
    }

    public final RectF computeRect(int frame, int frameCount, boolean small) {
        RectF result = new RectF();
        // The float cast keeps the interpolation fractional. Example: origin (0,0), target
        // (120,60), frameCount 12 and frame 3 give a corner at (30,15). With size 50 the rectangle
        // is 45 wide.
        result.left = ((float) (targetPoint.x - originPoint.x) / frameCount) * frame
                + originPoint.x;
        result.top = ((float) (targetPoint.y - originPoint.y) / frameCount) * frame
                + originPoint.y;
        result.right = result.left + size * (small ? 0.6f : 0.9f);
        result.bottom = result.top + size * (small ? 0.6f : 0.9f);
        return result;
    }

    // Angle in degrees from the target's center towards the point halfway to the bounds' center.
    public final double computeAngle() {
        int tx = targetPoint.x;
        int ty = targetPoint.y;
        int halfSize = size / 2;
        int cx = tx + halfSize;
        int cy = ty + halfSize;
        // Example: a target at (100,100) with size 40 has its center at (120,120). A bounds center
        // of (20,120) gives (70,120), so dx is -50, dy is 0, and the angle is 180. Screen y grows
        // downward, so positive angles point below the target.
        int ox = Math.round((cx - bounds.centerX()) / 2.0f + bounds.centerX());
        int oy = Math.round((cy - bounds.centerY()) / 2.0f + bounds.centerY());
        int dx = ox - cx;
        int dy = oy - cy;
        return Math.atan2(dy, dx) * 180.0 / Math.PI;
    }

    public final void applyRotation(int angle, boolean flip) {
        // The cache key is the upper-case enum name plus the angle, and the flip flag is not part
        // of the key. On a miss, the current bitmap is rotated, stored, and then replaces bitmap.
        Bitmap result = ((LiveBroadcastController) context.state).audioMixer.getPositionBitmap(
                angle, weaponType.name());
        if (result == null) {
            result = ImageLoader.rotateBitmap(bitmap, angle, flip);
            ((LiveBroadcastController) context.state).audioMixer.putPositionBitmap(
                    weaponType.name(), angle, result);
        }
        bitmap = result;
    }
}
