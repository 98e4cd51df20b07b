package deviceinfo;

import android.app.Activity;
import android.view.WindowManager;

import app.ui4.ActivityTracker;

/**
 * What the screen currently shows of the app's window.
 */
public final class DisplayInfo {

    private DisplayInfo() {
    }

    // Whether the top activity's window covers the status bar (FLAG_FULLSCREEN). Without a top
    // activity it is not.
    public static boolean isFullScreen() {
        Activity activity = ActivityTracker.getTopActivity();
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
