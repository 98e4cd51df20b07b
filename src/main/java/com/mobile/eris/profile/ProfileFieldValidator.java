/*
 * Validates one edited account field and applies it when it passes. The checks run in order and
 * stop at the first failure, which shows a toast: empty value, then malformed email, then password
 * length, then name length. A valid language choice is written to the settings store and to the
 * application's language and locale, and then the process restarts. Any other valid field goes
 * through ProfileEditFragment.updateUserData under the "account" section.
 */
package com.mobile.eris.profile;

import android.util.Patterns;
import android.view.View;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.InputCallback;
import com.mobile.eris.misc.ApplicationExt;
import com.mobile.eris.model.EntryItem;

import java.util.List;
import java.util.Locale;

public final class ProfileFieldValidator implements InputCallback, ProfileMarker {
    public final ProfileEditFragment owner;

    public ProfileFieldValidator(ProfileEditFragment fragment) {
        this.owner = fragment;
    }

    @Override // com.mobile.eris.custom.InputCallback
    public boolean onInput(View view, String type, String value, List list) {
        boolean valid;
        // Emptiness is checked for every type, so even a language pick needs a non-empty value to
        // get through.
        if (AppUtils.isEmpty(value)) {
            this.owner.mainActivity.showToast(AppUtils.getString(2131952464));
            valid = false;
        } else if ("text_email".equals(type) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            this.owner.mainActivity.showToast(AppUtils.getString(2131953259));
            valid = false;
        } else if ("text_password".equals(type) && (value.length() < 4 || value.length() > 15)) {
            this.owner.mainActivity.showToast(AppUtils.getString(2131953269));
            valid = false;
        } else if (!"text_name".equals(type) || value.length() >= 3) {
            valid = true;
        } else {
            this.owner.mainActivity.showToast(AppUtils.getString(2131953268));
            valid = false;
        }
        boolean result = true;
        if (valid) {
            if ("combo_application_language".equals(type)) {
                EntryItem selectedOption = this.owner.getSelectedOption(list);
                // If no option is selected the method still returns true, but nothing is saved or
                // restarted.
                if (selectedOption != null) {
                    AccountHelper accountHelper = AccountHelper.getInstance();
                    String name = selectedOption.getName();
                    accountHelper.getClass();
                    ((ImageLoader) ((MainActivity) TaskHandler.getInstance().context).appState.settingsStore).putSetting("DEFAULT_LANGUAGE", name);
                    ApplicationExt applicationExt = ApplicationExt.getInstance();
                    applicationExt.languageCode = name;
                    applicationExt.locale = new Locale(name);
                    if (AppSession.instance.currentUser != null) {
                        AppSession.instance.currentUser.setUrl(name);
                    }
                    TaskHandler.getInstance();
                    // Restarting is the last step, after the setting, the application language and
                    // the current user have all been updated.
                    TaskHandler.restartProcess((MainActivity) TaskHandler.getInstance().context);
                }
            } else {
                ProfileEditFragment profileEditFragment = this.owner;
                profileEditFragment.updateUserData(view, "account", profileEditFragment.geyKeyFromType(type), value, null);
            }
            return result;
        }
        result = false;
        return result;
    }
}
