/*
 * Click handler for an entry of BroadcastListAdapter, where mode chooses the action on the given
 * Member. Mode 0 rejects the user and mode 1 picks the user, both through the adapter's data
 * source. Other modes open ProfileActivity for the member. Every action logs exceptions instead of
 * throwing them.
 */
package R;

import android.content.Intent;
import android.view.View;

import app.streaming.mux.TaskHandler;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.Member;

import java.util.HashMap;

public final class UserItemClickListener implements View.OnClickListener {

    public final int mode;
    public final BroadcastListAdapter host;
    public final Member profile;

    public UserItemClickListener(BroadcastListAdapter owner, Member profile, int mode) {
        this.mode = mode;
        this.host = owner;
        this.profile = profile;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                try {
                    this.host.dataSource.rejectUser(profile);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            case 1:
                try {
                    this.host.dataSource.pickUser(this.host.broadcastActivity, profile);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                    BroadcastListAdapter adapter = host;
                    Member member = profile;
                    try {
                        Intent intent = new Intent(adapter.broadcastActivity, ProfileActivity.class);
                        // The intent carries only the member's joined-at value as PROFILE_ID; the
                        // converted profile model goes through the TaskHandler target map under
                        // PERSON, written before startActivity.
                        intent.putExtra("PROFILE_ID", member.getJoinedAt());
                        ((HashMap) TaskHandler.getInstance().target)
                                .put("PERSON", LiveBroadcastScreen.toProfileModel(member));
                        adapter.broadcastActivity.startActivity(intent);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    break;
        }
    }
}
