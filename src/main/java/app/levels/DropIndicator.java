/*
 * Picks the marker bitmap for the tile under a dragged weapon and sizes the marker's rectangle.
 * The constructor loads all four bitmaps once from the controller's game context. selectIcon sets
 * both currentBitmap and the expanded flag, and setBounds reads that flag, so selectIcon should
 * run before setBounds for the same tile.
 */
package app.levels;

import android.graphics.Bitmap;
import android.graphics.RectF;

import androidx.appcompat.content.res.AppCompatResources;

import app.callback.ImageLoader;
import app.game2.MineSpawn;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;
import app.ui4.AppSession;

import java.util.ArrayList;

import com.mobile.eris.R;

/**
 * Manages the drop-target indicator icon on the tile board.
 * Shows the appropriate icon (default/neutral/correct/wrong)
 * based on the currently hovered tile and held weapon.
 */
public final class DropIndicator {
    /**
     * The drag controller compares this rectangle's left and top with the portal bounds to tell
     * whether the marker sits on the portal.
     */
    public final RectF bounds;
    public boolean expanded;
    public Bitmap currentBitmap;
    public boolean highlighted;
    public final DragController controller;
    public final Bitmap defaultBitmap;
    public final Bitmap neutralBitmap;
    public final Bitmap correctBitmap;
    public final Bitmap wrongBitmap;

    /**
     * Needs the controller's game context, activity and audio mixer to be set already, because
     * every bitmap is fetched here.
     */
    public DropIndicator(DragController controller) {
        this.controller = controller;
        defaultBitmap = ImageLoader.drawableToBitmap(
                AppCompatResources.getDrawable(controller.gameContext.activity, R.drawable.ic_obj_bg));
        neutralBitmap = controller.gameContext.audioMixer.getTileBitmap(-1);
        correctBitmap = controller.gameContext.audioMixer.getImage("correct_target");
        wrongBitmap = controller.gameContext.audioMixer.getImage("wrong_target");
        this.bounds = new RectF();
    }

    /**
     * Update indicator appearance based on hovered tile and held weapon.
     *
     * @param hoveredTile tile currently under the drag pointer (or null)
     * @param weapon      active weapon being held (or null)
     * @return true if indicator is in expanded mode
     */
    public final boolean selectIcon(TileData hoveredTile, WeaponType weapon) {
        // a tile holding a mine only accepts another mine from an active weapon
        if (weapon != null && weapon.active && hoveredTile != null
                && hoveredTile.links != null && !hoveredTile.links.isEmpty()) {
            // Only the first mine link matters: a non-mine weapon gets the default bitmap and is
            // refused, while a mine breaks out and goes on to the occupancy checks.
            for (MineSpawn link : (ArrayList<MineSpawn>) hoveredTile.links) {
                if (link.kind == WeaponType.MINE) {
                    if (weapon != WeaponType.MINE) {
                        currentBitmap = defaultBitmap;
                        expanded = false;
                        return false;
                    }
                    break;
                }
            }
        }
        // Only an occupied tile with a weapon gets an expanded marker; a missing weapon or an
        // empty tile gets the neutral bitmap.
        if (weapon != null && hoveredTile.cells != null && !hoveredTile.cells.isEmpty()) {
            if (hoveredTile.achievement != null) {
                currentBitmap = wrongBitmap;
                expanded = true;
                return true;
            }
            boolean hasLocalPlayer = false;
            for (TileCell cell : hoveredTile.cells) {
                if (AppSession.instance.currentUser.getUserId().equals(cell.model.getId())) {
                    hasLocalPlayer = true;
                    break;
                }
            }
            // For example, a tile holding only other players, with a grenade held, shows the
            // correct bitmap.
            if (!hasLocalPlayer && weapon != WeaponType.MINE) {
                currentBitmap = correctBitmap;
                expanded = true;
                return true;
            }
            // Reached when the local player is on the tile or the weapon is a mine. An inactive
            // weapon with two or more occupants still shows correct; anything else shows wrong.
            if (!weapon.active && hoveredTile.cells.size() != 1) {
                currentBitmap = correctBitmap;
                expanded = true;
                return true;
            }
            currentBitmap = wrongBitmap;
            expanded = true;
            return true;
        }
        currentBitmap = neutralBitmap;
        expanded = false;
        return false;
    }

    public final void setBounds(float left, float top, float right, float bottom) {
        if (expanded) {
            // The margin comes from the width alone and is applied on all four sides. For example,
            // a 100-by-100 box at 100..200 grows by 30 each way and becomes 70..230.
            float expand = (right - left) * 0.3f;
            left -= expand;
            right += expand;
            top -= expand;
            bottom += expand;
        }
        this.bounds.left = left;
        this.bounds.top = top;
        this.bounds.right = right;
        this.bounds.bottom = bottom;
    }
}
