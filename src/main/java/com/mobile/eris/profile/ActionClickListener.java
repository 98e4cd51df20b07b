/*
 * Turns a tap on a relation row into one of two actions on the adapter's controller: kind 0 passes
 * the record to loadFriendIds as a one-element list, and any other kind opens the record's
 * profile. It holds no state beyond what the adapter gave it.
 */
package com.mobile.eris.profile;

import android.view.View;

import java.util.ArrayList;

import com.mobile.eris.model.TimedRecord;

import app.deviceinfo.CrashReporter;

public final class ActionClickListener implements View.OnClickListener {
    public final TimedRecord item;
    public final int kind;
    public final RelationAdapter adapter;
    
    public ActionClickListener(RelationAdapter adapter, TimedRecord item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }
    
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                RelationListLoader controller = this.adapter.controller;
                // loadFriendIds takes a list, so the single record is wrapped in one.
                ArrayList entry = new ArrayList();
                entry.add(this.item);
                controller.loadFriendIds(entry);
                break;
            default:
                try {
                    this.adapter.controller.openProfile(this.item);
                } catch (Exception ex) {
                    // Only the profile-opening branch is guarded, and its failures are logged
                    // rather than thrown into the click dispatch.
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
