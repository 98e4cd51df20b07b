package app.ui4;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.deviceinfo.CrashReporter;

/**
 * Opens a URI that a load returned (ActionCallback's default kind), in the top activity.
 */
public final class UriHandler {

    public static void handleUri(UriHandler handler, Uri uri) {
        try {
            Activity activity = ActivityTracker.getTopActivity();
            if (activity != null) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
