/*
 * Load callback that, on success, saves the user setting SCRN_C as "true" or "false" according to
 * the flag given at construction; failures are ignored.
 */
package com.mobile.eris.profile;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class ScreenSettingCallback implements LoadCallback {
    public final boolean enabled;

    public ScreenSettingCallback(boolean enable) {
        enabled = enable;
    }

    @Override
    public final void onFailed(Object... obj) {
        // No implementation
    }

    @Override
    public final void onSuccesfull(Object... obj) {
        try {
            String value = String.valueOf(enabled);
            UpdateUserFragment fragment = UpdateUserFragment.getInstance();
            // Errors from the update are logged and not rethrown.
            fragment.updateUserData(null, "setting", "SCRN_C", value, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

}
