/*
 * Dispatches clicks on the photo screen by mode: 0 shows the popup menu, 1 closes the screen, and
 * 2 and every other value call PhotoActivity.savePhoto with true or false.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class PhotoPageClickListener 
implements View.OnClickListener {

    public final int mode;
    public final PhotoActivity activity;

    public PhotoPageClickListener(PhotoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0: {
                try {
                    // Only this branch catches errors; exceptions from finish or savePhoto in the
                    // other branches propagate.
                    activity.popupMenu.show();
                }
                catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            }
            case 1: {
                activity.finish();
                break;
            }
            case 2: {
                // Mode 2 passes true, and every unlisted mode passes false.
                PhotoActivity.savePhoto(activity, true);
                break;
            }
            default: {
                PhotoActivity.savePhoto(activity, false);
                break;
            }
        }
    }
}
