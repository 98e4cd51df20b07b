/*
 * Turns edits and switch changes on the block-settings screen into saves through
 * BlockSettingsFragment.updateUserData, with geyKeyFromType mapping each input type to a setting
 * key. onInput saves either the typed value or, for list types, the value and label read from the
 * chosen list. onValueChanged saves most switches as "true" or "false", but treats two keys
 * specially. ONLY_VERIFIED_PEOPLE may be refused with a dialog, and ONLY_MY_COUNTRY is saved as an
 * ALLOWED_COUNTRIES value.
 */
package com.mobile.eris.profile;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import app.dialogs.AppDialogs;
import app.dialogs.ValidatorClickListener;
import app.dialog.DialogDismissListener;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.custom.InputCallback;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.OptionCatalog;

import java.util.Iterator;
import java.util.List;

public final class SettingsChangeListener implements InputCallback, CheckValidator {
    public final BlockSettingsFragment fragment;

    public SettingsChangeListener(BlockSettingsFragment blockSettingsFragment) {
        this.fragment = blockSettingsFragment;
    }

    @Override // com.mobile.eris.custom.InputCallback
    public boolean onInput(View view, String type, String value, List list) {
        // Types starting with "list_" carry the choice in list, so value and label come from it.
        // Other types save value with no label.
        boolean startsWith = type.startsWith("list_");
        BlockSettingsFragment blockSettingsFragment = this.fragment;
        String geyKeyFromType = blockSettingsFragment.geyKeyFromType(type);
        // Only the distance key is saved as person data, and every other key is saved as a
        // setting.
        String dataType = "distance".equals(geyKeyFromType) ? "person" : "setting";
        if (startsWith) {
            blockSettingsFragment.updateUserData(view, dataType, geyKeyFromType, blockSettingsFragment.getValueFromKeyList(list), blockSettingsFragment.getLabelFromKeyList(list));
        } else {
            blockSettingsFragment.updateUserData(view, dataType, geyKeyFromType, value, null);
        }
        // The input is always reported as handled, whatever the save does.
        return true;
    }

    @Override // com.mobile.eris.custom.CheckValidator
    public boolean onValueChanged(String type, boolean checked) {
        BlockSettingsFragment blockSettingsFragment = this.fragment;
        String geyKeyFromType = blockSettingsFragment.geyKeyFromType(type);
        // Turning ONLY_VERIFIED_PEOPLE on is refused unless the current user's getCountry() is
        // "VE". In that case the switch is set back off, a dialog is shown, and false is returned
        // without saving. Turning it off goes to the generic save at the end.
        if ("ONLY_VERIFIED_PEOPLE".equals(geyKeyFromType) && checked && !"VE".equals(AppSession.instance.currentUser.getCountry())) {
            SwitchCompat switchCompat = blockSettingsFragment.onlyVerifiedBox;
            if (switchCompat != null) {
                switchCompat.setChecked(false);
            }
            AppDialogs appDialogs = AppDialogs.INSTANCE;
            try {
                BaseActivity topActivity = ActivityTracker.getTopActivity();
                if (topActivity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(topActivity, 2132017570);
                    // The positive button's ValidatorClickListener receives the activity, and the
                    // negative button gets a DialogDismissListener.
                    builder.setPositiveButton(AppUtils.getString(2131952484), new ValidatorClickListener(topActivity))
                            .setNegativeButton(AppUtils.getString(2131952465), new DialogDismissListener(15));
                    // The dialog is kept on the shared AppDialogs instance and is shown only while
                    // the activity is not finishing.
                    appDialogs.alertDialog = builder.setTitle(AppUtils.getString(2131953404)).setMessage(AppUtils.getString(2131953403)).create();
                    if (!topActivity.isFinishing()) {
                        appDialogs.alertDialog.show();
                        return false;
                    }
                }
            } catch (Throwable th) {
                CrashReporter.instance.logError(th, true);
            }
            // false is returned even when no activity was found or the dialog could not be shown.
            return false;
        }
        if ("ONLY_MY_COUNTRY".equals(geyKeyFromType)) {
            String countryCode = AppSession.instance.currentUser.getCountryCode();
            int i = BlockSettingsFragment.DEFAULT_VALUE;
            // Looks up the user's country code in option catalog CODE_24 to get the country name
            // to store. The first entry whose code matches is used.
            List options = OptionCatalog.getOptions(OptionCatalog.CODE_24, false);
            String name = null;
            if (options != null && countryCode != null) {
                Iterator iterator = options.iterator();
                while (iterator.hasNext()) {
                    EntryItem entryItem = (EntryItem) iterator.next();
                    if (countryCode.equals(entryItem.getCode())) {
                        name = entryItem.getName();
                        break;
                    }
                }
            }
            // If the code is null or not in the catalog, nothing is saved, but true is still
            // returned.
            if (name != null) {
                if (!checked) {
                    // Checking the switch saves the matched country name as ALLOWED_COUNTRIES, and
                    // unchecking it saves an empty string.
                    name = "";
                }
                blockSettingsFragment.updateUserData(null, "setting", "ALLOWED_COUNTRIES", name, null);
                String userSettingValue = blockSettingsFragment.getUserSettingValue(AppSession.instance.currentUser.getSettings(), "BLOCKED_COUNTRIES");
                // Turning the switch on also clears a non-empty BLOCKED_COUNTRIES setting, and
                // turning it off leaves that setting unchanged.
                if (checked && !AppUtils.isNullOrEmpty(userSettingValue)) {
                    blockSettingsFragment.updateUserData(null, "setting", "BLOCKED_COUNTRIES", "", null);
                }
                blockSettingsFragment.applyCountryState(checked, true);
            }
            return true;
        }
        // Any other switch is saved under its key as the string "true" or "false".
        blockSettingsFragment.updateUserData(null, "setting", geyKeyFromType, String.valueOf(checked), null);
        return true;
    }
}
