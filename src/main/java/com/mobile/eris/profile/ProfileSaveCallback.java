/*
 * On a toggle change, optionally refreshes the ProfileEditFragment held as the
 * DialogButtonListener's value, then reports success through its callback, which must be a
 * LoadCallback. The refresh happens first, and a failure in either step is logged, skipping what
 * remains.
 */
package com.mobile.eris.profile;

import app.ui4.LoadCallback;
import app.ui4.ToggleListener;
import app.dialogs.DialogButtonListener;
import app.deviceinfo.CrashReporter;

public final class ProfileSaveCallback implements ToggleListener {
    public final DialogButtonListener callbacks;

    public ProfileSaveCallback(DialogButtonListener listener) {
        this.callbacks = listener;
    }

    @Override
    public void onStateChanged(boolean refresh) {
        DialogButtonListener buttonListener = this.callbacks;
        try {
            if (refresh) {
                ((ProfileEditFragment) buttonListener.value).refreshView();
            }
            ((LoadCallback) buttonListener.callback).onSuccesfull();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
