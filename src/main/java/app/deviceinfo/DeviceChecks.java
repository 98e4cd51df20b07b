package app.deviceinfo;

import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.mobile.eris.misc.ApplicationExt;

import java.io.File;

/**
 * Checks of the device and the build that DeviceInfo2 reports with the app info.
 */
public final class DeviceChecks {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su", "/su/bin/su"};

    private DeviceChecks() {
    }

    /** False when the system is built with test keys or an su binary is present. */
    public static boolean isNotRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return false;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    /** True unless the app was built debuggable. */
    public static boolean isRelease() {
        ApplicationInfo info = ApplicationExt.getInstance().getApplicationInfo();
        return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
