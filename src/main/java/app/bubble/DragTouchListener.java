/*
 * Starts a drag of the palette tile at index when it is pressed and then moved. A press records
 * the time and arms the listener. The first move more than 50 ms later disarms it, cancels pending
 * actions, resets dragState with the tile and fresh geometry, and starts a system drag carrying
 * the tile code that BoardDragListener matches on drop.
 */
package app.bubble;

import android.content.ClipData;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import app.gifts.GiftAdapter;
import app.game.Tile;
import app.deviceinfo.CrashReporter;
import app.util2.StringMathUtils;

public final class DragTouchListener implements View.OnTouchListener {

    public final int index;
    public final GiftAdapter owner;

    public long lastTouchTime;
    /**
     * Set on press and cleared when a drag starts, so one press starts at most one drag.
     */
    public boolean dragging;

    public DragTouchListener(GiftAdapter giftAdapter, int i) {
        this.owner = giftAdapter;
        this.index = i;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        LevelController store = (LevelController) owner.owner;

        try {
            if (event.getAction() == 0) {
                event.getX();
                event.getY();
                lastTouchTime = System.currentTimeMillis();
                dragging = true;
                return true;
            } else if (event.getAction() == 2 && dragging && System.currentTimeMillis() - lastTouchTime > 50) {
                    dragging = false;
                    store.game.pendingActions.cancelPending();
                    Tile element = (Tile) store.palette.get(index);
                    String code = element.type.code;
                    if (element.column != 0) {
                        code = code + "-" + StringMathUtils.mapLevelToColorKey(element.column);
                    }

                    ClipData clipCode = ClipData.newPlainText("marbleCode", code);
                    ViewShadowBuilder shadow = new ViewShadowBuilder(v, v);
                    // Stops the parent from taking over the rest of the gesture, for example to
                    // scroll.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    store.dragState.context = element;
                    store.dragState.container = new RectF();
                    store.dragState.owner = new Point();
                    // Flag 512 is View.DRAG_FLAG_OPAQUE. No local state is passed, so the drop
                    // side learns the tile only from the clip text.
                    v.startDragAndDrop(clipCode, shadow, null, 512);
                    return true;
                }

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return true;
        }
        // Every touch is consumed, whether or not it led to a drag.
        return true;
    }
}
