package render2;

import R.ActivityActionHandler;

/**
 * Plain data holder; unset fields stay at zero and false.
 */
public final class RenderState extends RenderBase {

    /**
     * Told when the viewer's peer connects (BroadcastController sets it before a reset).
     */
    public ActivityActionHandler stateListener;

    public int offsetX;

    public int offsetY;

    public int height;

    public int width;

    public int scale;

    public int orientation;

    public boolean visible;
}
