package R;

import android.app.Activity;

/**
 * A themed screen an icon belongs to; its activity gives the theme's colours.
 */
public final class ThemeHost {
    public Activity activity;
}
