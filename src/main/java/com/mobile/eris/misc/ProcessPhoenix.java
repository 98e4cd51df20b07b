/*
 * Restarts the app's screens. restartApp builds a launcher intent for MainActivity and, when the
 * caller is an ExternalSharingActivity, copies the shared content onto it. It then starts that
 * intent as a fresh task, finishes the caller and, when they differ, the main activity held by
 * TaskHandler, and starts a thread running an ActionRunnable. Started as an activity instead, it
 * launches the intents passed under its restart key, finishes and exits the process.
 */
package com.mobile.eris.misc;

import app.deviceinfo.ActionRunnable;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ExternalSharingActivity;
import com.mobile.eris.activity.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ProcessPhoenix extends Activity {

    private static final String KEY_RESTART_INTENTS = "phoenix_restart_intents";

    public static void restartApp(BaseActivity activity) {
        try {
            // Captured before anything is finished, because the main activity is closed separately
            // below only when the caller is not already it.
            boolean isMainActivity = activity instanceof MainActivity;

            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            if (activity instanceof ExternalSharingActivity) {
                final String requestType = activity.getIntent().getType();
                intent.setType(requestType);

                // Text shares copy subject and text. Any other type, a null type included, is
                // handled as media: image/ types set photoSharing and everything else sets
                // videoSharing.
                if (intent.getType() != null && intent.getType().startsWith("text/")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, activity.getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
                    intent.putExtra(Intent.EXTRA_TEXT, activity.getIntent().getStringExtra(Intent.EXTRA_TEXT));
                    intent.putExtra("textSharing", "true");
                } else {
                    final String sharingPhoto =
                            intent.getType() != null && intent.getType().startsWith("image/") ?
                                    "photoSharing" : "videoSharing";
                    intent.putExtra(sharingPhoto, "true");


                    // A single Uri goes in as one EXTRA_STREAM parcelable and several go in as a
                    // list; a null or empty list adds nothing.
                    ArrayList paths = TaskHandler.collectSharedUris(activity, activity.getIntent(), false);
                    if (paths != null && paths.size() > 0) {
                        if (paths.size() == 1) {
                            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) paths.get(0));
                        } else {
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, paths);
                        }
                    }
                }

                intent.putExtra("sharing_realpaths", "true");

                // The shortcut id is carried over only when the original intent has extras that
                // hold one.
                if (activity.getIntent().getExtras() != null &&
                        activity.getIntent().getExtras().getString(Intent.EXTRA_SHORTCUT_ID) != null) {
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ID,
                            activity.getIntent().getExtras().getString(Intent.EXTRA_SHORTCUT_ID));
                }
            }

            // NEW_TASK together with CLEAR_TASK makes the started MainActivity the root of a new
            // task and removes the activities already in that task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();

            if (!isMainActivity) {
                // The cast expects TaskHandler's context to be a MainActivity; any other type
                // throws, and the catch below only prints it.
                MainActivity main = (MainActivity) TaskHandler.getInstance().context;
                if (main != null) {
                    main.finish();
                }
            }

            Thread thread = new Thread(new ActionRunnable(1));
            thread.start();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Starts the whole list in one call so the intents keep their order as a back stack,
            // then exits the runtime with status 0, which ends the process.
            final ArrayList<Intent> parcelableArrayListExtra =
                    getIntent().getParcelableArrayListExtra(KEY_RESTART_INTENTS);
            startActivities(
                    parcelableArrayListExtra.toArray(new Intent[parcelableArrayListExtra.size()]));
            finish();

            Runtime.getRuntime().exit(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
