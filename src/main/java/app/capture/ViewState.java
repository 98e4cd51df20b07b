/*
 * Mutable holder for one flying view: start and end points, width, height, alpha, visibility,
 * drawable and image view.
 */
package app.capture;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ViewState {
    public Point endPoint;
    public boolean visible;
    public int alpha;
    public Drawable drawable;
    public int height;
    public int width;
    public Point startPoint;
    public ImageView image;
}
