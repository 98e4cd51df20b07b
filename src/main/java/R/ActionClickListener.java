/*
 * Runs one of four actions when a view is clicked, chosen by kind, and casts host and payload to
 * the types that action expects. Kind 0 opens a media recorder on a member's storage directory and
 * kind 1 starts a broadcast. Kind 2 marks the screen busy and reports a profile as added or
 * updated, and any other kind adds a pending request to a team panel. The constructor that takes a
 * LiveBroadcastScreen and an Order always sets kind to 2; with the general constructor, the caller
 * must match host and payload to the chosen kind.
 */
package R;

import android.view.View;

import app.broadcast.team.TeamPanel;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.group.PendingRequest;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    public final Object host;
    public final Object payload;
    /**
     * Selects the branch in onClick, and host and payload must have the types that branch casts
     * to. Kind 1 has no try block, so a failure there reaches the caller instead of the crash
     * reporter.
     */
    public final int kind;
    public final boolean flag;

    public ActionClickListener(Object host, int kind, Object payload, boolean flag) {
        this.kind = kind;
        this.host = host;
        this.payload = payload;
        this.flag = flag;
    }

    public ActionClickListener(LiveBroadcastScreen host, boolean flag, Order payload) {
        this.kind = 2;
        this.host = host;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                try {
                    StreamListAdapter adapter = (StreamListAdapter) host;
                    LiveVideoBroadcastActivity activity = adapter.activity5;
                    File directory = ((Member) payload).getStorage().getDirectory();
                    // flag picks the recorder mode: true passes "V" and false passes "A". The same
                    // flag picks which toast string is shown.
                    AppUtils.openMediaRecorder(activity, directory, (flag) ? "V" : "A");
                    activity.showToast(AppUtils.getString(((flag) ? 2131953414 : 2131951760)));
                } catch (Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                }
                break;
            case 1:
                ((LiveVideoLayoutManager) host).startBroadcastNow((BroadcasterService) payload, flag);
                break;
            case 2:
                try {
                    LiveBroadcastScreen presenter = (LiveBroadcastScreen) host;
                    presenter.setBusy(true);
                    // The screen is marked busy and its pending send is cleared before the
                    // notifier runs. flag true reports the Order as updated and false reports it
                    // as added.
                    presenter.pendingSend = null;
                    boolean isUpdate = flag;

                    Order person = (Order) payload;
                    if (!isUpdate) {
                        presenter.profileNotifier.notifyAdded(person.getUserId(), person.getParentId(), person.getCreatorId(), person.getName());
                    } else {
                        presenter.profileNotifier.notifyUpdated(person.getUserId(), person.getParentId(), person.getCreatorId(), person.getName());
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
            default:
                try {
                    TeamPanel panel = (TeamPanel) host;
                    panel.activity.sessionManager.addRequest(((PendingRequest) payload).request);
                    // Teams are refreshed only when flag is false; with flag true the request is
                    // added with no refresh.
                    if (!flag) {
                        panel.refreshTeams();
                    }
                } catch (Exception ex9) {
                    CrashReporter.instance.logError(ex9, true);
                }
                break;
        }
    }
}
