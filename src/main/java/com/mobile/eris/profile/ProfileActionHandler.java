/*
 * Adapts several callback interfaces to one object that holds two untyped references, primary and
 * secondary, and reads them differently in each callback. onAction reads them as an
 * UpdateUserActivity and a ProfilePhotosFragment. onCancel reads them as an Integer amount and a
 * MultiActionClickListener. markNoUpdate reads them as a TimedRecord and a TextView. A handler
 * only works for the callback that matches the pair it was built with. Failures inside the try
 * blocks are sent to CrashReporter. onConfirm, onReset and onRefresh do nothing.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.widget.TextView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.MultiActionClickListener;
import app.net2.ProfileActions;
import R.ChatOverlayPanel;
import app.storage.ImageLoader;
import app.ui4.AppSession;
import app.ui4.CallbackListener;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.model.TimedRecord;

public final class ProfileActionHandler implements CallbackListener, ProfileActions, ActivityCallbacks {
    public final Object primary;
    public final Object secondary;

    /**
     * Takes secondary first and primary second, the reverse of the field order.
     */
    public ProfileActionHandler(Object secondary, Object primary) {
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Builds the TimedRecord and TextView pair that markNoUpdate expects.
     */
    public ProfileActionHandler(TimedRecord user, TextView view) {
        this.primary = user;
        this.secondary = view;
    }

    @Override
    public void onConfirm() {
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
            UpdateUserActivity activity = (UpdateUserActivity) this.primary;
            ProfilePhotosFragment photosFragment = (ProfilePhotosFragment) this.secondary;

            Intent intent = photosFragment.getAdapterHelper().buildPickerIntent(false, false, false, false);
            // The activity gets the picker result back under request code 3.
            activity.startActivityForResult(intent, 3);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onCancel() {
        MultiActionClickListener listener = (MultiActionClickListener) this.secondary;
        try {
            // Subtracts the Integer held in primary from the current user's points.
            ChatOverlayPanel.subtractPoints(AppSession.instance.currentUser.getUserId(), (Integer) this.primary);
            MainActivity activity = (MainActivity) listener.view;

            ((ImageLoader) MainActivity.appState.imageLoader).execute((ProfilePhotoDialog) listener.extra, 15, true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void markNoUpdate() {
        TextView view = (TextView) this.secondary;
        try {
            TimedRecord record = (TimedRecord) this.primary;
            // Sets the record's limit B to 1 before the label shows the no-update text.
            record.getCategory().getLimitSettings().setLimitB(1);

            view.setText("- " + AppUtils.getString(2131953067));
            view.setTag("noupdate");
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
