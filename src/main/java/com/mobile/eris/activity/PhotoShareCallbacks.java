/*
 * Receives the results of the FileChooser upload that PhotoShareClickListener starts. It collects
 * each returned photo id and, once every selected image has one, goes on according to the current
 * user's gender.
 */
package com.mobile.eris.activity;

import app.callback.IdCallback;
import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;

public final class PhotoShareCallbacks 
implements ActivityCallbacks,IdCallback {

    public final PhotoShareActivity activity;

    public PhotoShareCallbacks(PhotoShareActivity activity) {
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
        // Rebuilds the thumbnail strip from the activity's current selection.
        PhotoShareActivity.populateThumbnails(activity);
    }

    @Override
    public void onId(final Long n) {
        try {
            activity.photoIds.add(n);
            // Goes on only when the counts are equal; e.g. with 3 URIs, the third id triggers it.
            if (activity.photoIds.size() == activity.imageUris.size()) {
                // A user whose gender is "M" restarts image loading from index 0; any other user
                // sends the messages at once.
                if ("M".equals(AppSession.instance.currentUser.getGender())) {
                    activity.currentIndex = 0;
                    PhotoShareActivity.loadNextImage(activity);
                }
                else {
                    activity.sendMessages();
                }
            }
        }
        catch (final Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
