/*
 * Applies search filter edits from input widgets, keyed by string names, to the search settings of
 * a SearchSettingsActivity. onInput handles combos, range seekbars and text fields, while
 * onValueChanged handles checkboxes. Both return false only when applying a value throws, and true
 * otherwise, including for unknown keys, which change nothing.
 */
package com.mobile.eris.activity;

import android.view.View;

import com.mobile.eris.custom.CheckValidator;
import com.mobile.eris.custom.InputCallback;
import com.mobile.eris.model.EntryItem;

import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

import java.util.Iterator;
import java.util.List;

public final class SearchFilterListener implements InputCallback, CheckValidator {
    public final SearchSettingsActivity activity;

    public SearchFilterListener(SearchSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onInput(View view, String combo, String id, List list) {
        SearchSettingsActivity searchSettings = this.activity;
        try {
            // Starts with the raw id. When a list is given, the first selected EntryItem's name
            // wins; if none is selected, the id stays.
            String selectedValue = id;
            if(list != null) {
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    EntryItem entryItem = (EntryItem) iterator.next();
                    if (entryItem.isSelected()) {
                        selectedValue = entryItem.getName();
                        break;
                    }
                }
            }

            if ("combo_sex".equals(combo)) {
                searchSettings.settings.setGender(selectedValue);
                return true;
            } else if ("combo_country".equals(combo)) {
                searchSettings.settings.setCountry(selectedValue);
                // Changing the country resets the city to -1. Then, for a value other than null or
                // -1, task 18 is started with the country through the ImageLoader in app state.
                searchSettings.settings.setCity("-1");
                if (selectedValue != null && !"-1".equals(selectedValue))
                    ((ImageLoader) MainActivity.appState.activityRef).execute(searchSettings,
                            18, true, selectedValue, null);
                return true;
            } else if ("combo_city".equals(combo)) {
                searchSettings.settings.setCity(selectedValue);
                return true;
            } else if ("seekbar_between_ages".equals(combo)) {
                // Ranges use the raw id, not the list value, in the form "min - max"; for example,
                // "18 - 31" splits into "18 " and " 31", which trim to 18 and 31. Text without a
                // dash or with non-numbers throws and returns false, and a leading minus sign adds
                // another split point.
                String[] values = id.split("-");
                searchSettings.settings.setMinAge(Integer.parseInt(values[0].trim()));
                searchSettings.settings.setMaxAge(Integer.parseInt(values[1].trim()));
                return true;
            } else if ("seekbar_between_heights".equals(combo)) {
                String[] values = id.split("-");
                searchSettings.settings.setMinHeight(Integer.parseInt(values[0].trim()));
                searchSettings.settings.setMaxHeight(Integer.parseInt(values[1].trim()));
                return true;
            } else if ("seekbar_between_weights".equals(combo)) {
                String[] values = id.split("-");
                searchSettings.settings.setMinWeight(Integer.parseInt(values[0].trim()));
                searchSettings.settings.setMaxWeight(Integer.parseInt(values[1].trim()));
                return true;
            } else if ("combo_relationship_status".equals(combo)) {
                searchSettings.settings.setRelationshipStatus(selectedValue);
                return true;
            } else if ("combo_orientation".equals(combo)) {
                searchSettings.settings.setOrientation(selectedValue);
                return true;
            } else if ("combo_online_status".equals(combo)) {
                // Shares onlineStatus with checkbox_online below, so whichever handler ran last
                // sets the value.
                searchSettings.settings.setOnlineStatus(selectedValue);
                return true;
            } else if ("text_keyword".equals(combo)) {
                searchSettings.settings.setKeyword(selectedValue);
                return true;
            } else if ("text_uid".equals(combo)) {
                searchSettings.settings.setUid(selectedValue);
                return true;
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return false;
        }
        return true;
    }

    @Override
    public boolean onValueChanged(String combo, boolean value) {
        SearchSettingsActivity searchSettings = this.activity;
        try {
            if ("checkbox_has_photo".equals(combo)) {
                searchSettings.settings.setHasPhoto(value);
                return true;
            } else if ("checkbox_online".equals(combo)) {
                // Maps the checkbox onto the same string field as the combo: checked gives 1 and
                // unchecked gives -1.
                searchSettings.settings.setOnlineStatus(value ? "1" : "-1");
                return true;
            } else if ("checkbox_show_only_new".equals(combo)) {
                searchSettings.settings.setShowOnlyNew(value);
                return true;
            } else if ("checkbox_has_video".equals(combo)) {
                searchSettings.settings.setHasVideo(value);
                return true;
            } else if ("checkbox_show_deleted_profiles".equals(combo)) {
                searchSettings.settings.setShowDeletedProfiles(value);
                return true;
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return false;
        }
        return true;
    }
}
