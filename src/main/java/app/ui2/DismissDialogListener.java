/*
 * Click listener for buttons of the post settings dialog. Mode 0 may submit the dialog's settings
 * through the app's request handler before dismissing the main dialog; any other mode just
 * dismisses the popup dialog.
 */
package app.ui2;

import android.view.View;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryLoadCallback;

public final class DismissDialogListener implements View.OnClickListener {

    public final int mode;
    public final PostSettingsDialog owner;

    public DismissDialogListener(PostSettingsDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PostSettingsDialog dialog = this.owner;
        switch (mode) {
            case 0: {
                try {
                    // The getClass calls only force a NullPointerException when listener or
                    // activity is null. The outer catch logs it, and the dialog then stays open.
                    StoryLoadCallback listener = dialog.listener;
                    listener.getClass();
                    int initialIndex = StoryActivity.INITIAL_INDEX;
                    StoryActivity activity = listener.activity;
                    activity.getClass();

                    try {
                        // Settings are sent only when the story activity is marked as its own
                        // story. The request handler is cast to ImageLoader and given the activity
                        // and dialog.settings.
                        if (activity.isOwnStory) {
                            activity.mainActivity.getClass();
                            ((ImageLoader) MainActivity.appState
                                    .requestHandler)
                                    .execute(
                                            activity, 125, false, 4, dialog.settings);
                        }
                    } catch (Throwable throwable) {
                        // Catching Throwable here keeps a failed request from skipping the dismiss
                        // below.
                        CrashReporter.instance.logError(throwable, true);
                    }

                    dialog.dialog.dismiss();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
            default: {
                try {
                    // Any non-zero mode closes popupDialog, not the main dialog.
                    dialog.popupDialog.dismiss();
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }

                return;
            }
        }
    }
}
