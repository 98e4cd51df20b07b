/*
 * Plain mutable holder for two double ratios and four integer edge coordinates; it has no
 * behaviour.
 */
package media.edit;

public final class DragState {
    public double ratioX, ratioY;
    public int left, top, right, bottom;
}
