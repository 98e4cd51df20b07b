/*
 * Collects overlay frames with their sizes. build() then creates a TooltipOverlay anchored on
 * container and copies the builder's settings onto it. It also wires a click handler and the
 * animator back to the overlay and attaches the unsized frames. container must be set before
 * build().
 */
package app.overlay;

import com.mobile.eris.R;
import app.callback.MenuAnimator;
import app.media2.ClickHandler2;
import app.tiles.UiTaskRunnable;
import game.board.TooltipOverlay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public final class OverlayBuilder {

    public ViewGroup container;
    public int padding;
    public int startAngle;
    public int endAngle;
    public final ArrayList items;
    public MenuAnimator callbacks;
    public final boolean cancelable;

    public OverlayBuilder(Activity activity) {
        this.items = new ArrayList<>();
        this.padding = activity.getResources().getDimensionPixelSize(R.dimen.overlay_padding);
        this.startAngle = 180;
        this.endAngle = 270;
        this.callbacks = new MenuAnimator();
        this.cancelable = true;
    }

    /**
     * Offsets start at zero; a width or height of 0 marks the frame to be attached in build().
     */
    public final void addItem(OverlayFrame view, int width, int height) {
        OverlayItem item = new OverlayItem();
        item.view = view;
        item.width = width;
        item.height = height;
        item.offsetX = 0;
        item.offsetY = 0;
        items.add(item);
    }

    public final TooltipOverlay build() {
        View anchor = container;
        TooltipOverlay overlay = new TooltipOverlay();
        overlay.anchorView = anchor;
        // The overlay reads the arc as cellSize (start angle), padding (end angle) and
        // boardWidth (radius), its animator as animation and the animate flag as animating.
        overlay.cellSize = startAngle;
        overlay.padding = endAngle;
        overlay.boardWidth = padding;
        // The list is shared, not copied, so items added after build() reach tiles but are never
        // attached.
        overlay.tiles = items;
        overlay.animation = callbacks;
        overlay.animating = cancelable;
        overlay.shown = false;
        overlay.listener = null;

        anchor.setClickable(true);
        anchor.setOnClickListener(new ClickHandler2(overlay, 19));
        if (callbacks != null) {
            // The animator gets a back reference to the overlay; a null animator is skipped.
            callbacks.target = overlay;
        }

        // Only items without a fixed size are added to the content view here
        Iterator<OverlayItem> itr = items.iterator();
        while (true) {
            OverlayItem item;
            do {
                if (!itr.hasNext()) {
                    return overlay;
                }
                item = itr.next();
            } while (item.width != 0 && item.height != 0);

            ViewGroup itemContainer = (ViewGroup) overlay.getContentView();
            OverlayFrame itemView = item.view;
            itemContainer.addView(itemView);
            // Each attached frame starts fully transparent, and its follow-up task is queued on
            // the view instead of running now.
            itemView.setAlpha(0.0f);
            itemView.post(new UiTaskRunnable(overlay, item, 15));
        }
    }
}
