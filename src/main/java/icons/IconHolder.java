package icons;

import android.view.View;

/**
 * An icon view together with the screen (ThemeHost) that tints it.
 */
public final class IconHolder {
    public View icon;
    public Object host;
}
