/*
 * Shows the notification settings screen: onCreateView inflates the layout, and
 * bindNotificationToggles sets seven checkboxes from stored preferences, each with its own
 * AppCallbacks listener code from 16 to 22. Five toggles read a string key from the preference
 * cache and stay on unless it holds exactly "false"; the other two take their state from appParams
 * methods. Any error while building is logged and the inflated view is still returned.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.LabelWithCheckBox;

import app.ui4.PrefsHolder;
import app.storage.ImageLoader;
import R.AppCallbacks;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public class NotificationSettingsFragment extends UpdateUserFragment {

    /**
     * The toggles are bound only when MainActivity.appState.preferences (the preference store) is set. Otherwise the
     * boxes stay at their layout defaults with no listener.
     */
    public final void bindNotificationToggles(View rootView) {
        // The cast is checked at runtime, so a preference object of another type throws;
        // onCreateView catches and logs that.
        ImageLoader loader = (ImageLoader) MainActivity.appState.preferences;
        if (loader != null) {
            LabelWithCheckBox toggle;
            toggle = rootView.findViewById(R.id.settings_entry_4);
            // A missing NOTIFY_ALERTS value reads as null, and since null is not "false" the
            // toggle starts on.
            toggle.bindLabel(null, AppUtils.getString(R.string.profile_settings_22), !"false".equals(PrefsHolder.getInstance().appParams.cache.store.getValue("NOTIFY_ALERTS")), true);
            // Codes run 16 through 22 in binding order, one per toggle; moving a block must keep
            // each code with its checkbox.
            toggle.setResultListener(new AppCallbacks(16));

            LabelWithCheckBox insideAlertsToggle = rootView.findViewById(R.id.settings_entry_5);
            insideAlertsToggle.bindLabel(null, AppUtils.getString(R.string.profile_settings_17), !"false".equals(PrefsHolder.getInstance().appParams.cache.store.getValue("NOTIFY_INSIDE_ALERTS")), true);
            insideAlertsToggle.setResultListener(new AppCallbacks(17));

            LabelWithCheckBox groupsToggle = rootView.findViewById(R.id.settings_entry_6);
            groupsToggle.bindLabel(null, AppUtils.getString(R.string.profile_settings_20), !"false".equals(PrefsHolder.getInstance().appParams.cache.store.getValue("NOTIFY_GROUPS")), true);
            groupsToggle.setResultListener(new AppCallbacks(18));

            LabelWithCheckBox liveStreamsToggle = rootView.findViewById(R.id.settings_entry_7);
            liveStreamsToggle.bindLabel(null, AppUtils.getString(R.string.profile_settings_21), !"false".equals(PrefsHolder.getInstance().appParams.cache.store.getValue("NOTIFY_LIVE_STREAMS")), true);
            liveStreamsToggle.setResultListener(new AppCallbacks(19));

            LabelWithCheckBox soundToggle = rootView.findViewById(R.id.settings_entry_8);
            // State comes from an appParams method instead of a raw key, so the "false"-string
            // rule above does not apply to this box.
            soundToggle.bindLabel(null, AppUtils.getString(R.string.profile_settings_24), PrefsHolder.getInstance().appParams.storiesNotifyEnabled(), true);
            soundToggle.setResultListener(new AppCallbacks(20));

            LabelWithCheckBox emojiToggle = rootView.findViewById(R.id.settings_entry_3);
            emojiToggle.bindLabel(null, AppUtils.getString(R.string.profile_settings_18), !"false".equals(PrefsHolder.getInstance().appParams.cache.store.getValue("NOTIFY_EMOJI_REACTIONS")), true);
            emojiToggle.setResultListener(new AppCallbacks(21));

            LabelWithCheckBox vibrateToggle = rootView.findViewById(R.id.settings_entry_9);
            vibrateToggle.bindLabel(null, AppUtils.getString(R.string.vibrate_option), PrefsHolder.getInstance().appParams.notifyInvitationsEnabled(), true);
            vibrateToggle.setResultListener(new AppCallbacks(22));
        }
    }

    /**
     * Returns null only if inflation itself failed; a failure during binding leaves later toggles
     * unbound.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = null;

        try {
            root = inflater.inflate(R.layout.fragment_notification_settings, container, false);
            this.bindNotificationToggles(root);
        } catch (Throwable throwable) {
            CrashReporter.instance.logError(throwable, true);
        }

        return root;
    }
}
