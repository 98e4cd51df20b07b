/*
 * Feeds results into a ContactPicker: a finished post list replaces the picker's contacts, is
 * added to its adapter and triggers a shortcut refresh, while item-change notices are re-posted to
 * the UI thread through a TaskDispatcher with code 16. Failures are logged, not thrown.
 */
package app.ui;

import com.mobile.eris.model.Post;

import java.util.ArrayList;
import java.util.Set;

import app.deviceinfo.CrashReporter;
import app.dispatch.TaskDispatcher;
import app.ui4.SetCallback;

public final class AdapterUpdater implements ListCallback, SetCallback {
    public final ContactPicker host;

    public AdapterUpdater(ContactPicker contactPickerActivity) {
        this.host = contactPickerActivity;
    }

    @Override
    public void onReset() {

    }


    @Override
    public void onItemsChanged(Set modified_i) {
        host.activity.runOnUiThread(new TaskDispatcher(this, modified_i, 16));
    }


    @Override
    public void onResults(ArrayList<Post> result) {
        try {
            host.contacts = result;
            host.adapter.addItems(host.contacts.toArray(), false);
            host.adapter.notifyDataSetChanged();

            // Runs after the adapter update so shortcuts are built from the new contacts.
            host.refreshShortcuts();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }


}
