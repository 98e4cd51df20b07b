/*
 * Answers one pending join request from a dialog button: action 0 rejects it and any other value
 * approves it. Each branch hides the dialog, sends the matching update for the group and request
 * through the panel's team state, then refreshes the panel's team list.
 */
package app.broadcast.team;

import android.view.View;

import app.deviceinfo.CrashReporter;

import app.group.GroupInfo;
import app.group.PendingRequest;
import app.group.RequestType;

import com.mobile.eris.custom.ViewDialog;

public final class RequestClickListener implements View.OnClickListener {

    public final int action;
    public final TeamPanel owner;
    public final ViewDialog dialog;
    public final GroupInfo group;
    public final PendingRequest request;

    public RequestClickListener(TeamPanel owner, ViewDialog viewDialog, GroupInfo groupInfo, PendingRequest pendingRequest, int action) {
        this.action = action;
        this.owner = owner;
        this.dialog = viewDialog;
        this.group = groupInfo;
        this.request = pendingRequest;
    }

    @Override
    public final void onClick(View view) {
        // Both branches run the same three steps in the same order and differ only in the request
        // type sent.
        switch (action) {
            case 0:
                TeamPanel rejectPanel = owner;
                try {
                    dialog.hide();
                    // The dialog is already hidden before this call, so if the send throws, the
                    // dialog stays hidden, the refresh is skipped and the error is only logged.
                    rejectPanel.model.teamState.sendTeamUpdate(group, RequestType.REJ_REQ, request);
                    rejectPanel.refreshTeams();
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
            default:
                TeamPanel approvePanel = owner;
                try {
                    dialog.hide();
                    approvePanel.model.teamState.sendTeamUpdate(group, RequestType.APP_REQ, request);
                    approvePanel.refreshTeams();
                    return;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                    return;
                }
        }
    }
}
