/*
 * An empty MediaProjection.Callback subclass that overrides none of the callback's methods.
 */
package R;

import android.media.projection.MediaProjection;

public final class ProjectionCallback extends MediaProjection.Callback {}
