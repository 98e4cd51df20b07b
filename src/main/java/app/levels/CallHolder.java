package app.levels;

import android.util.Log;

/**
 * Logger that InviteHelper.findNativeLibrary hands its search through. Each line is the format
 * filled with its arguments, written to the debug log.
 */
public final class CallHolder {
    private static final String TAG = "CallHolder";

    public static void log(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
