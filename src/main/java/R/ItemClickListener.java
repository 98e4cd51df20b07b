/*
 * Handles clicks on a matches row tied to one ProfileInfo, with action selecting the outcome. 0
 * opens a chat, 1 opens the profile, 2 asks MatchesAdapter to show its remove dialog, and any
 * other value opens the photo full screen. Each branch logs its own exception instead of throwing.
 */
package R;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.ProfileInfo;

import java.util.HashMap;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final MatchesAdapter owner;
    public final ProfileInfo profile;

    public ItemClickListener(MatchesAdapter matchesAdapter, ProfileInfo profileInfo, int i) {
        this.action = i;
        this.owner = matchesAdapter;
        this.profile = profileInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    MatchesAdapter matchesAdapter = this.owner;
                    ProfileInfo profileInfo = this.profile;
                    matchesAdapter.getClass();
                    BaseActivity activity = matchesAdapter.activity3;
                    Intent intent = new Intent(activity, ChatActivity.class);
                    // The chat is opened for the profile's group id, tagged with source
                    // "NOTIFIER", and started from the adapter's activity3.
                    intent.putExtra("PROFILE_ID", profileInfo.getGroupId());
                    intent.putExtra("SOURCE", "NOTIFIER");
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    MatchesAdapter matchesAdapter2 = this.owner;
                    ProfileInfo profileInfo2 = this.profile;
                    Intent intent2 = new Intent(matchesAdapter2.activity3, ProfileActivity.class);
                    // Before the screen starts, the converted person model goes into the task
                    // handler's shared map under "PERSON", replacing any earlier entry. The intent
                    // is built with activity3 but started from the adapter's activity field.
                    intent2.putExtra("PROFILE_ID", profileInfo2.getGroupId());
                    ((HashMap) TaskHandler.getInstance().target).put("PERSON", MatchesAdapter.toPersonModel(profileInfo2, false));
                    matchesAdapter2.activity.startActivity(intent2);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
            case 2:
                try {
                    MatchesAdapter.showRemoveDialog(this.owner, this.profile);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return;
                }
            default:
                try {
                    MatchesAdapter.openPhotoFullscreen(this.owner, this.profile);
                    return;
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, true);
                    return;
                }
        }
    }
}
