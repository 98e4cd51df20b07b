/*
 * Saves the inverse of a switch's state as the default-beauty setting, both in the stored beauty
 * parameters and in the current user's settings. Checking the switch stores and applies false.
 */
package R;

import android.widget.CompoundButton;

import app.ui4.AppSession;
import app.ui4.PrefsHolder;
import app.ui4.StorySettings;
import app.deviceinfo.CrashReporter;

public final class FaceFilterDefaultListener implements CompoundButton.OnCheckedChangeListener {

    public FaceFilterDefaultListener() {
    }

    @Override
    public final void onCheckedChanged(
            CompoundButton buttonView,
            boolean isChecked
    ) {
        try {
            StorySettings beautyParams = PrefsHolder.getInstance().beautyParams;
            boolean defaultBeauty = !isChecked;
            beautyParams
                    .cache
                    .store
                    .putValue("FACE_FILTER_DEFAULT_BEAUTY", String.valueOf(defaultBeauty));

            // Applied to the in-memory settings only after the store write succeeds; a failure
            // there is logged and skips this step.
            AppSession.instance.userProfile.getSettings().setDefaultBeauty(
                    defaultBeauty
            );
        } catch (Exception e2) {
            CrashReporter.instance.logError(
                    e2
                    , true
            );
        }
    }

}
