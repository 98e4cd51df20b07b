/*
 * Opens a member's profile when a row of the group members grid is tapped. The loader's
 * handleLongClick gets the click first. Only when it returns false and the row item is a
 * DatedRecord does the listener read the record's source id. For anyone but the current user, it
 * then starts ProfileActivity with that id. The adapter is refreshed after any DatedRecord click,
 * and exceptions are logged.
 */
package R;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.streaming.mux.TaskHandler;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.ProfileActivity;
import com.mobile.eris.model.DatedRecord;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;

import java.util.HashMap;

public final class ProfileItemClickListener implements AdapterView.OnItemClickListener {
    public final GroupMembersLoader loader;
    public final MainActivity activity;

    public ProfileItemClickListener(GroupMembersLoader groupMembersLoader, MainActivity mainActivity) {
        this.loader = groupMembersLoader;
        this.activity = mainActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        MainActivity mainActivity = this.activity;
        GroupMembersLoader groupMembersLoader = this.loader;
        try {
            if (!groupMembersLoader.handleLongClick(view, i)) {
                if (groupMembersLoader.adapter.getItem(i) instanceof DatedRecord) {
                    Long id = ((DatedRecord) groupMembersLoader.adapter.getItem(i)).getSource().getId();
                    if (!UiUtils.isCurrentUser(id)) {
                        Intent intent = new Intent(mainActivity, ProfileActivity.class);
                        // Only the id goes into the intent extra; the whole source object is
                        // handed over through TaskHandler's shared target map under PERSON.
                        intent.putExtra("PROFILE_ID", id);
                        ((HashMap) TaskHandler.getInstance().target).put("PERSON", ((DatedRecord) groupMembersLoader.adapter.getItem(i)).getSource());
                        mainActivity.startActivity(intent);
                    }
                    groupMembersLoader.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            return;
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }
}
