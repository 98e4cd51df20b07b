/*
 * A single callback object that serves three interfaces; the constructor's target and kind decide
 * what each callback does. onInput turns an edited profile field into an updateUserData call on
 * the profile edit fragment. onValueChanged stores or sends a settings checkbox change. onAction
 * either starts a media call for a profile or opens the photo picker for the user-editing screen,
 * and onReset and onRefresh do nothing.
 */
package com.mobile.eris.profile;

import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui.MediaListAdapter;

import com.mobile.eris.activity.ActivityCallbacks;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.custom.InputCallback;

import java.util.List;

/**
 * The meaning of target depends on the callback. It is ProfileEditFragment2 for onInput and
 * SettingsFragment for onValueChanged. For onAction, kind 2 needs PersonProfile and any other kind
 * needs ActionClickListener3.
 */
public final class SettingsChangeListener2
    implements InputCallback, ActivityCallbacks, CheckValidator
{

    /**
     * Read only by onAction: 2 starts a media call, and any other value opens the picker.
     */
    public final int kind;
    public final Object target;

    public SettingsChangeListener2(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    private final void noOpInput()
    {
    }

    private final void noOpCheck()
    {
    }

    private final void noOpReset()
    {
    }

    private final void noOpRefresh()
    {
    }

    @Override
    public boolean onInput(View view, String s, String s1, List list)
    {
        ProfileEditFragment2 profileeditfragment = (ProfileEditFragment2)target;
        // For the "sex" key the value comes from the selected list entry instead of the typed
        // string.
        String key = profileeditfragment.geyKeyFromType(s);
        if("sex".equals(key))
            s1 = profileeditfragment.getValueFromKeyList(list);
        String value;
        String label;
        String type;
        // Keys in fieldKeys become "personOption" updates with the first letter capitalised, so
        // "height" would be sent as "Height", together with a value and a label taken from the
        // list.
        if(profileeditfragment.fieldKeys.contains(key))
        {
            key = key.substring(0, 1).toUpperCase() + key.substring(1);
            value = profileeditfragment.getValueFromKeyList(list);
            label = profileeditfragment.getLabelFromKeyList(list);
            type = "personOption";
        } else
        {
            // This checks whether the key is a substring of "tags_profileHeader", so keys such as
            // "tags" or "profileHeader" take the list value and other keys keep s1.
            value = "tags_profileHeader".contains(key) ? profileeditfragment.getValueFromKeyList(list) : s1;
            type = "person";
            label = null;
        }
        ((ProfileEditFragment2)target).updateUserData(view, type, key, value, label);
        return true;
    }

    @Override
    public boolean onValueChanged(String s, boolean flag)
    {
        SettingsFragment settingsfragment = (SettingsFragment)target;
        try
        {
            // AUTO_LOGIN is saved only as a local "true" or "false" preference and is not sent
            // through updateUserData.
            String key = settingsfragment.geyKeyFromType(s);
            String s1 = String.valueOf(flag);
            if("AUTO_LOGIN".equals(key))
            {
                settingsfragment.mainActivity.getClass();
                ((ImageLoader)MainActivity.appState.preferenceStore).putPref("AUTO_LOGIN", String.valueOf(flag));
                return true;
            }
            // For these three privacy keys, redirectToVipIfNeeded may open the VIP screen. When it
            // does, false is returned and no update is sent.
            if(("SHOW_ME_ONLINE".equals(key) || "SHOW_MY_PROFILE_VISIT".equals(key) || "SHOW_MY_AGE".equals(key))
                    && SettingsFragment.redirectToVipIfNeeded(settingsfragment, AppUtils.getString(2131953247)))
                return false;
            ((SettingsFragment)target).updateUserData(null, "setting", key, s1, null);
            return true;
        }
        catch(Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
            // A failure is logged and the method still returns true.
            return true;
        }
    }

    @Override
    public void onReset()
    {
    }

    @Override
    public void onRefresh()
    {
    }

    @Override
    public void onAction()
    {
        switch(kind)
        {
        case 2:
            try
            {
                TaskHandler taskhandler = TaskHandler.getInstance();
                PersonProfile profile = (PersonProfile)target;
                taskhandler.getClass();
                TaskHandler.startMediaCall(profile.person, profile.pendingText, false);
            }
            catch(Throwable throwable)
            {
                CrashReporter.instance.logError(throwable, true);
            }
            return;

        // Expects the target to be an ActionClickListener3 whose own target is a MediaListAdapter.
        // Its source activity launches the picker intent, and the result comes back with request
        // code 3.
        default:
            try
            {
                UpdateUserActivity activity = (UpdateUserActivity)((MediaListAdapter)((ActionClickListener3)target).target).source;
                activity.startActivityForResult(activity.mediaFragment.getAdapterHelper().buildPickerIntent(false, false, false, false), 3);
            }
            catch(Throwable throwable)
            {
                CrashReporter.instance.logError(throwable, true);
            }
            return;
        }
    }

}
