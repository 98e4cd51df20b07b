/*
 * Handles id callbacks and activity actions for a WallpaperPicker. onId gathers ids only for a
 * user whose identifier is "M", and once as many are gathered as the grid has selected, it starts
 * loading the next image. onAction opens the grid's picker for a result.
 */
package app.ui;

import android.content.Intent;

import app.callback.IdCallback;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.BaseActivity;

public final class PermissionCallback implements IdCallback, ActivityCallbacks {
    public final WallpaperPicker owner;

    public PermissionCallback(WallpaperPicker owner) {
        this.owner = owner;
    }

    @Override
    public void onId(Long id) {
        WallpaperPicker fragment = owner;
        String roleType = AppSession.instance.currentUser.getIdentifier();
        boolean isMAdmin = "M".equals(roleType);
        try {
            if (isMAdmin) {
                fragment.pendingIds.add(id);

                // Uses equality, so loading starts only on the call that brings the count exactly
                // to selectedCount; with 3 selected, the third added id triggers it.
                if (fragment.pendingIds.size() == fragment.gridController.selectedCount) {
                    WallpaperPicker.loadNextImage(owner);
                }
            }
        } catch (Exception Ex) {
            CrashReporter.instance.logError(Ex, true);
        }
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
            Intent intent = owner.gridController.buildPickerIntent(true, false, false, false);

            BaseActivity activity = ActivityTracker.getTopActivity();

            // Request code 3 marks this result when it returns to the top activity.
            activity.startActivityForResult(intent, 3);
        } catch (Throwable Ex) {
            CrashReporter.instance.logError(Ex, true);
        }
    }
}
