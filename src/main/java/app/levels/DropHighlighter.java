/*
 * Handles presses that grab nothing. It finds the board cell under the finger and moves the shared
 * drop indicator onto it, leaving that cell in hoveredTile for DragTouchListener's ACTION_UP to
 * pass to onDropTo. A non-null lastEvent marks this mode as running; DragTouchListener only tests
 * it against null and clears it on release.
 */
package app.levels;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import app.game2.TileData;
import app.game2.WeaponType;

import app.live.ui.LiveBroadcastController;

import com.mobile.eris.R;
import com.mobile.eris.broadcast.game.survivor.view.SVDropView;

public final class DropHighlighter {

    public final DragController controller;
    public final SVDropView dropView;
    public final Drawable validDrawable;
    public final Drawable invalidDrawable;
    public View hoverView;
    public boolean active;
    public WeaponType weapon;
    public TileData hoveredTile;
    public MotionEvent lastEvent;

    public DropHighlighter(DragController controller, SVDropView dropView) {
        this.controller = controller;
        this.dropView = dropView;
        this.validDrawable = AppCompatResources.getDrawable(dropView.getContext(), R.drawable.trash_btn);
        this.invalidDrawable = AppCompatResources.getDrawable(dropView.getContext(), R.drawable.trash_btn_red);
    }

    /**
     * When weapon is null or unusable, nothing happens and lastEvent keeps its value. Cells are
     * tested in board order, each rectangle widened on every side by recorder.columns in local
     * coordinates, and the first hit wins. With columns 8, a cell spanning 100 to 160 accepts
     * local x from 92 to 168.
     */
    public final void highlightAt(MotionEvent event) {
        final WeaponType ww = weapon;
        if (ww != null && ww.isUsable()) {
            lastEvent = event;
            final LiveBroadcastController rc = controller.gameContext;
            final int tolerance = rc.recorder.columns;
            final float x = event.getX();
            final float y = event.getY();
            TileData found = null;
            for (TileData td : rc.boardState.cells) {
                if (controller.toLocal(x, true) >= td.bounds.left - tolerance
                        && controller.toLocal(x, true) <= td.bounds.right + tolerance
                        && controller.toLocal(y, false) >= td.bounds.top - tolerance
                        && controller.toLocal(y, false) <= td.bounds.bottom + tolerance) {
                    found = td;
                    break;
                }
            }
            // When no cell is found, hoveredTile becomes null but the indicator keeps its last
            // bounds and highlight.
            hoveredTile = found;
            if (hoveredTile != null && hoveredTile.bounds != null) {
                final float L = controller.toScreenX(hoveredTile.bounds.left, true);
                final float T = controller.toScreenX(hoveredTile.bounds.top, false);
                final float R = L + controller.gameContext.recorder.spacing;
                final float B = T + controller.gameContext.recorder.spacing;

                controller.indicator.setBounds(L, T, R, B);
                controller.indicator.selectIcon(hoveredTile, ww);
                controller.indicator.highlighted = true;

                // Clearing the will-not-draw flag lets Android call the drop view's onDraw, so the
                // indicator is drawn.
                dropView.setWillNotDraw(false);
                dropView.invalidate();
            }
        }
    }
}
