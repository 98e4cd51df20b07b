/*
 * Handles clicks on the wallpaper entry at path. Mode 0 deletes that local wallpaper and refreshes
 * the list. Any other mode saves path under a settings key and closes the screen.
 */
package com.mobile.eris.activity;

import android.view.View;

import app.storage.ImageLoader;
import app.ui.WallpaperManager;
import app.deviceinfo.CrashReporter;

public final class WallpaperClickListener 
implements View.OnClickListener {

    public final int mode;
    public final WallpaperActivity activity;
    public final String path;

    public WallpaperClickListener(WallpaperActivity activity, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                try {
                    // Removed before the refresh, so the rebuilt list no longer shows this entry.
                    WallpaperManager.instance.removeLocalWallpaper(path);

                    activity.refreshWallpapers();
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try {
                    ((ImageLoader) MainActivity.appState.callback).saveSetting("DEFAULT_WALL_PAPER_PREFIX_ac", path);
                    activity.finish();
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
