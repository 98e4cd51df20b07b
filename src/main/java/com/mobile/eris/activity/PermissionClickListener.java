/*
 * Handles two buttons of the media picker. Mode 0 asks for read access to external storage and
 * passes a MediaCallbacks to handle the outcome; any other mode closes the activity.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.ui3.IndexUtils;
import app.ui.MediaCallbacks;
import app.deviceinfo.CrashReporter;

public final class PermissionClickListener 
implements View.OnClickListener {

    public final int mode;
    public final UMediaPickerActivity activity;

    public PermissionClickListener(UMediaPickerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onClick(final View view) {
        final UMediaPickerActivity activity = this.activity;
        switch (mode) {
            case 0:
                try {
                    try {
                        int n;
                        // When IndexUtils.matches(1, settings.fps) is true, 4 is passed to
                        // MediaCallbacks instead of the fps value; otherwise fps itself is passed.
                        if (IndexUtils.matches(1, (n = activity.settings.fps))) {
                            n = 4;
                        }
                        // MediaCallbacks gets both the computed value and the constant 4, along
                        // with the activity that receives the request result.
                        activity.requestPermission(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, new MediaCallbacks(activity, n, 4));
                    } catch (final Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                    }
                } catch (final Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                }
                break;
            default:
                try {
                    // Exceptions from finish are logged and not thrown to the click dispatcher.
                    this.activity.finish();
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
