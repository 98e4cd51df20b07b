/*
 * Mutable data for one board piece; power and scale start at 1, and the overlay fills bounds
 * lazily.
 */
package game.board;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class Piece {
    // Fields
    public Bitmap bitmap;
    public MarkerType pieceType;
    public int power = 1;
    public RectF bounds;
    public int scale = 1;
    public boolean locked;
    public boolean falling;
    public boolean matched;
}
