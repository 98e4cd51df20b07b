/*
 * Opens the media picker when onAction fires; onReset and onRefresh do nothing.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;

public final class WallpaperCallbacks 
implements ActivityCallbacks {

    public final WallpaperActivity activity;

    public WallpaperCallbacks(WallpaperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onAction() {
        try {

            // Request code 3 marks this picker's result when it comes back to the activity's
            // onActivityResult. Any Throwable raised while starting the picker is logged.
            activity.startActivityForResult(activity.mediaPicker.buildPickerIntent(false,false,true,false), 3);
        }
        catch (final Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
