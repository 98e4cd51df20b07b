/*
 * Handles the two floating buttons of the stream screen. Action 0 asks the main activity for
 * camera, audio-recording and audio-settings permissions and passes an ActivityActionHandler as
 * the continuation. Any other action opens GroupListActivity. Exceptions are logged through
 * CrashReporter instead of propagating out of the click.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.GroupListActivity;
import com.mobile.eris.activity.MainActivity;

import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

public final class StreamButtonListener implements View.OnClickListener {
    // 0 = start a broadcast, anything else = open the group list
    public final int action;
    public final StreamFragment owner;

    public StreamButtonListener(StreamFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                try {
                    // The shared context is cast to MainActivity, so this path expects the main
                    // activity to be current.
                    BaseActivity activity = (MainActivity) TaskHandler.getInstance().context;
                    // All three permissions go in one request, and handler code 2 carries on once
                    // the result arrives.
                    activity.requestPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                            "android.permission.MODIFY_AUDIO_SETTINGS"}, new ActivityActionHandler(this, activity, 2));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default: {
                Intent intent;
                try {
                    intent = new Intent(this.owner.activity, GroupListActivity.class);
                    // The extra is passed as a long, -1L.
                    intent.putExtra("PROFILE_ID", -1L);
                    this.owner.startActivity(intent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }
}
