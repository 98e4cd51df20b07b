/*
 * Builds the settings screen as a list of labelled checkboxes set from the signed-in user's
 * current values. Most boxes share one SettingsChangeListener2, whose onValueChanged stores the
 * auto-login preference locally, may send the user to the VIP screen for the privacy options, and
 * otherwise calls updateUserData. The two story boxes use separate AppCallbacks instead.
 * redirectToVipIfNeeded opens the VIP screen unless one is already tracked.
 */
package com.mobile.eris.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import R.AppCallbacks;
import app.storage.ImageLoader;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.ui4.PrefsHolder;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.VipActivity;
import com.mobile.eris.custom.LabelWithCheckBox;

public class SettingsFragment extends UpdateUserFragment
{

    public SettingsFragment()
    {
    }

    /**
     * Returns true and starts VipActivity with message s when the user is not a guest and no
     * VipActivity is tracked. It returns false for guests or when a VIP screen is already open,
     * and the caller then goes ahead with the update.
     */
    public static boolean redirectToVipIfNeeded(SettingsFragment settingsfragment, String s)
    {
        if(!AppSession.instance.currentUser.isGuest() && ActivityTracker.findActivity(VipActivity.class) == null)
        {
            Intent intent = new Intent(settingsfragment.mainActivity, VipActivity.class);
            intent.putExtra("fromVipRequired", true);
            intent.putExtra("alertMsg", s);
            settingsfragment.mainActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Does nothing when there is no current user. Each label key is the setting name with a
     * "checkbox_" prefix.
     */
    public final void setupCheckboxes(View view)
    {
        AppSession session = AppSession.instance;
        if(session.currentUser != null)
        {
            SettingsChangeListener2 listener = new SettingsChangeListener2(this, 0);
            LabelWithCheckBox labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364319);
            // SHARE_LOCATION reads its state through hasTrueValue, while most other options use
            // checkForNotification on the same children list.
            labelwithcheckbox.bindLabel("checkbox_SHARE_LOCATION", AppUtils.getString(2131952936), hasTrueValue(session.currentUser.getChildren(), "SHARE_LOCATION"), true);
            labelwithcheckbox.setResultListener(listener);
            mainActivity.getClass();
            // Auto-login shows as on unless the stored preference is exactly "false", so a missing
            // preference appears checked.
            boolean flag = !"false".equals(((ImageLoader)MainActivity.appState.preferenceStore).getPref("AUTO_LOGIN"));
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364317);
            labelwithcheckbox.bindLabel("checkbox_AUTO_LOGIN", AppUtils.getString(2131952933), flag, true);
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364313);
            labelwithcheckbox.bindLabel("checkbox_ACCEPT_COMMENTS", AppUtils.getString(2131952929), checkForNotification(session.currentUser.getChildren(), "ACCEPT_COMMENTS"), true);
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364315);
            labelwithcheckbox.bindLabel("checkbox_ACCEPT_MEDIA_MESSAGES", AppUtils.getString(2131952931), checkForNotification(session.currentUser.getChildren(), "ACCEPT_MEDIA_MESSAGES"), true);
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364314);
            labelwithcheckbox.bindLabel("checkbox_RECEIVE_MEDIA_CALL", AppUtils.getString(2131952930), checkForNotification(session.currentUser.getChildren(), "RECEIVE_MEDIA_CALL"), true);
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364320);
            labelwithcheckbox.bindLabel("checkbox_SHOW_ME_ONLINE", AppUtils.getString(2131952937), checkForNotification(session.currentUser.getChildren(), "SHOW_ME_ONLINE"), true);
            // selectable is set only on SHOW_ME_ONLINE, SHOW_MY_PROFILE_VISIT and SHOW_MY_AGE, the
            // three keys onValueChanged may route to the VIP screen.
            labelwithcheckbox.selectable = true;
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364323);
            labelwithcheckbox.bindLabel("checkbox_SHOW_MY_PROFILE_VISIT", AppUtils.getString(2131952940), checkForNotification(session.currentUser.getChildren(), "SHOW_MY_PROFILE_VISIT"), true);
            labelwithcheckbox.selectable = true;
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364322);
            labelwithcheckbox.bindLabel("checkbox_SHOW_FOLL_LIST", AppUtils.getString(2131952939), checkForNotification(session.currentUser.getChildren(), "SHOW_FOLL_LIST"), true);
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364325);
            // The story options read from PrefsHolder story params instead of the user's children.
            // They report through AppCallbacks codes 24 and 25 instead of the shared listener.
            labelwithcheckbox.bindLabel("checkbox_show_stories", AppUtils.getString(2131953320), PrefsHolder.getInstance().storyParams.showStoriesEnabled(), true);
            labelwithcheckbox.setResultListener(new AppCallbacks(24));
            // The story-visits box is bound only after the user has posted a story. Otherwise it
            // is hidden and never gets a listener.
            if(PrefsHolder.getInstance().storyParams.hasPostedStory())
            {
                labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364324);
                labelwithcheckbox.bindLabel("checkbox_show_story_visits", AppUtils.getString(2131953322), PrefsHolder.getInstance().storyParams.showMyStoryVisitsEnabled(), true);
                labelwithcheckbox.setResultListener(new AppCallbacks(25));
            } else
            {
                view.findViewById(2131364324).setVisibility(View.GONE);
            }
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364321);
            // SHOW_MY_AGE shows as checked when isAccessible() is false, the inverse of the user
            // flag.
            labelwithcheckbox.bindLabel("checkbox_SHOW_MY_AGE", AppUtils.getString(2131952938), !session.currentUser.isAccessible(), true);
            labelwithcheckbox.selectable = true;
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364316);
            labelwithcheckbox.bindLabel("checkbox_ALLOW_ADULT_CONTENT", AppUtils.getString(2131952932), checkForNotification(session.currentUser.getChildren(), "ALLOW_ADULT_CONTENT"), true);
            labelwithcheckbox.setResultListener(listener);
            labelwithcheckbox = (LabelWithCheckBox)view.findViewById(2131364318);
            labelwithcheckbox.bindLabel("checkbox_SCRN_C", AppUtils.getString(2131952934), checkForNotification(session.currentUser.getChildren(), "SCRN_C"), true);
            labelwithcheckbox.setResultListener(listener);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = null;
        try
        {
            // If inflation fails, the error is logged and null is returned. If setupCheckboxes
            // throws, the inflated view is still returned, with the remaining boxes left unbound.
            view = layoutinflater.inflate(2131558874, viewgroup, false);
            setupCheckboxes(view);
            return view;
        }
        catch(Throwable throwable)
        {
            CrashReporter.instance.logError(throwable, true);
            return view;
        }
    }


}
