package render2;

/**
 * Plain data holder; unset fields stay at zero and false.
 */
public final class RenderState extends RenderBase {

    public int offsetX;

    public int offsetY;

    public int height;

    public int width;

    public int scale;

    public int orientation;

    public boolean visible;
}
