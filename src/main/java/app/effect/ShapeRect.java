/*
 * Holds a rectangle with its paint, thickness, tile and overlay context, and derives a resized
 * copy of the bounds for each step.
 */
package app.effect;

import android.graphics.Paint;
import android.graphics.RectF;

import app.game2.TileCell;
import app.live.overlay.ReactionOverlay;

public final class ShapeRect {

    public Paint paint;
    public Long timestamp;
    public RectF bounds;

    public TileCell sprite;
    public int thickness;
    public ReactionOverlay context;

    public boolean mirrored;

    // Insets (mirrored) or outsets the bounds by a step-dependent fraction of the thickness.
    public final RectF insetRect(int corner) {
        // Example: corner 7 and thickness 8 give a factor of 0.5, so each edge moves by 2. Corner
        // 15 moves each edge by a full half thickness.
        float factor = (float) (corner + 1) / 16;
        if (mirrored) {
            RectF expanded = app.json.AppUtils2.copyRect(bounds);
            expanded.left += factor * thickness / 2.0f;
            expanded.right -= factor * thickness / 2.0f;
            expanded.top += factor * thickness / 2.0f;
            expanded.bottom -= factor * thickness / 2.0f;
            return expanded;
        } else {
            RectF shrunk = app.json.AppUtils2.copyRect(bounds);
            shrunk.left -= factor * thickness / 2.0f;
            shrunk.right += factor * thickness / 2.0f;
            shrunk.top -= factor * thickness / 2.0f;
            shrunk.bottom += factor * thickness / 2.0f;
            return shrunk;
        }
    }
}
