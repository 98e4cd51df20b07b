/*
 * Click listener for the group list screen, with behaviour chosen by the action code. Action 0
 * opens GroupActivity, action 1 loads the current user's groups, action 2 loads the default group
 * search, and any other code closes the screen. Actions 1 and 2 change the activity's shared
 * searchParams before asking its loader to rebuild the list.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.view.View;

import app.streaming.mux.TaskHandler;

import app.deviceinfo.CrashReporter;

import app.ui4.AppSession;

import java.util.HashMap;

public final class GroupListClickListener implements View.OnClickListener {
    public final int action;
    public final GroupListActivity activity;

    public GroupListClickListener(GroupListActivity groupListActivity, int i) {
        this.action = i;
        this.activity = groupListActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    Intent intent = new Intent(this.activity.getApplicationContext(), GroupActivity.class);
                    ((HashMap) TaskHandler.getInstance().target).put("GROUP", null);
                    this.activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    this.activity.searchParams.put("searchType", "user_groups");
                    // The current user's id is sent as a string under "profileId".
                    this.activity.searchParams.put("profileId", String.valueOf(AppSession.instance.currentUser.getId()));
                    this.activity.loader.setupGroupList(this.activity, this.activity.searchParams);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, false);
                    return;
                }
            case 2:
                try {
                    this.activity.searchParams.put("searchType", "default");
                    this.activity.loader.setupGroupList(this.activity, this.activity.searchParams);
                    return;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, false);
                    return;
                }
            // Any action code other than 0, 1 or 2 closes the activity.
            default:
                this.activity.finish();
                return;
        }
    }
}
