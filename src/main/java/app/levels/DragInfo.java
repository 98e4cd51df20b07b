/*
 * Snapshots a dragged view and turns the finger position into a top-left drawing position for the
 * drag overlay. The bitmap is rendered from the view at the drag state's size, and dimmed when the
 * weapon in dragState.extra is not usable.
 */
package app.levels;

import app.callback.ImageLoader;

import app.game2.WeaponType;

import android.graphics.Bitmap;
import android.view.View;

public final class DragInfo {
    public Bitmap bitmap;
    public final DragController controller;
    public boolean snapped;
    public final int width;
    public final int height;
    /**
     * A value of 1 draws at scale 1; any other value, including the default 0, draws at scale 2.
     */
    public int mode;
    public final View layout;
    public final View parent;

    public int x;
    public int y;
    public int left;
    public int top;
    public float scaleX;
    public float scaleY;

    public DragInfo(DragController dragController, View view, View parentView, int startX, int startY) {
        controller = dragController;
        layout = view;
        parent = parentView;
        x = startX;
        y = startY;
        width = dragController.dragState.width;
        height = dragController.dragState.height;
        bitmap = ImageLoader.getInstance().viewToBitmap(dragController.dragState.width, view, dragController.dragState.height);
        WeaponType weapon = (WeaponType) dragController.dragState.extra;
        if (weapon != null && !weapon.isUsable()) {
            this.bitmap = ImageLoader.getInstance().dimmedCopy(this.bitmap);
        }
        // mode is still 0 here, so the first left and top use scale 2 even when the caller sets
        // mode to 1 right after construction. The new scale applies only on the next
        // updatePosition.
        updatePosition();
    }

    /**
     * Example: x 200, y 300, width 40, height 50 at scale 2 give left 80 and top 100, which places
     * the image centred above the finger.
     */
    public final void updatePosition() {
        if (mode == 1) {
            scaleY = 1.0f;
            scaleX = 1.0f;
        } else {
            scaleY = 2.0f;
            scaleX = 2.0f;
        }
        left = (int) (((float) x) / scaleX - (width / 2));
        top = (int) (((float) y) / scaleY - height);
    }
}
