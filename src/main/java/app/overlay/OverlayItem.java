/*
 * Mutable record of one overlay frame plus its size and offsets.
 */
package app.overlay;

public final class OverlayItem {

    public OverlayFrame view;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
}
