/*
 * Holds a visibility flag and a float rectangle, false and null until set.
 */
package app.levels;

import android.graphics.RectF;

public final class TileBounds {
    public boolean visible;
    public RectF bounds;
}
