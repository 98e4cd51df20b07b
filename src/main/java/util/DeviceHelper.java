package util;

import android.content.res.Configuration;

import com.mobile.eris.misc.ApplicationExt;

/**
 * What kind of device the app runs on.
 */
public final class DeviceHelper {

    private DeviceHelper() {
    }

    /** A tablet: the screen's smallest width is 600 dp or more. */
    public static boolean isTablet() {
        Configuration config = ApplicationExt.getInstance().getApplicationContext().getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }
}
