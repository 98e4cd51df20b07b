/*
 * Routes a view click by mode: mode 0 asks the WallpaperPicker to request permissions, and any
 * other mode dismisses the picker's dialog.
 */
package app.ui;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class ClickHandler implements View.OnClickListener {
    public final WallpaperPicker owner;
    public final int mode;

    public ClickHandler(WallpaperPicker owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Failures in either branch are logged through CrashReporter and never reach the click
        // dispatcher.
        switch (mode) {
            case 0: {
                try {
                    owner.requestPermissions();
                } catch (Throwable Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
                break;
            }
            default:
                try {
                    owner.dialog.dismiss();
                } catch (Exception Ex) {
                    CrashReporter.instance.logError(Ex, true);
                }
        }
    }
}
