/*
 * Holds shared render fields: a surface renderer, an action handler, a tag, a label and a
 * timestamp.
 */
package render2;

import R.ActivityActionHandler;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public class RenderBase {

    public CustomSurfaceViewRenderer surfaceRenderer;

    public ActivityActionHandler renderer;

    public String tag;

    public String label;

    public Long timestamp;
}
