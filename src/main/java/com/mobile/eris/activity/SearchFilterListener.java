package com.mobile.eris.activity;

import android.view.View;

import com.mobile.eris.custom.CheckListener;
import com.mobile.eris.custom.SelectionListener;
import com.mobile.eris.model.EntryItem;

import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

import java.util.Iterator;
import java.util.List;

/**
 * Copies filter widget changes into the settings activity's criteria. Returns false only when
 * handling threw; unknown keys still return true.
 */
public final class SearchFilterListener implements SelectionListener, CheckListener {
    public final SearchSettingsActivity activity;

    public SearchFilterListener(SearchSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSelectionChanged(View view, String combo, String id, List list) {
        SearchSettingsActivity searchSettings = this.activity;
        try {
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
                searchSettings.criteria.setGender(selectedValue);
                return true;
            } else if ("combo_country".equals(combo)) {
                searchSettings.criteria.setCountry(selectedValue);
                // Changing country resets the city to "-1", so a city from the previous country is
                // not kept.
                searchSettings.criteria.setCity("-1");
                // New data is requested only for a real country choice, not for null or "-1".
                if (selectedValue != null && !"-1".equals(selectedValue))
                    ((ImageLoader) MainActivity.appState.activityRef).execute(searchSettings,
                            18, true, selectedValue, null);
                throw null;
            } else if ("combo_city".equals(combo)) {
                searchSettings.criteria.setCity(selectedValue);
                return true;
            } else if ("seekbar_between_ages".equals(combo)) {
                // Range widgets send id as "min-max", e.g. "18-35" gives min 18 and max 35. This
                // uses id, not the list selection. A value without '-' or with non-numeric parts
                // throws, is logged, and returns false.
                String[] values = id.split("-");
                searchSettings.criteria.setMinAge(Integer.parseInt(values[0].trim()));
                searchSettings.criteria.setMaxAge(Integer.parseInt(values[1].trim()));
                return true;
            } else if ("seekbar_between_heights".equals(combo)) {
                String[] values = id.split("-");
                searchSettings.criteria.setMinHeight(Integer.parseInt(values[0].trim()));
                searchSettings.criteria.setMaxHeight(Integer.parseInt(values[1].trim()));
                return true;
            } else if ("seekbar_between_weights".equals(combo)) {
                String[] values = id.split("-");
                searchSettings.criteria.setMinWeight(Integer.parseInt(values[0].trim()));
                searchSettings.criteria.setMaxWeight(Integer.parseInt(values[1].trim()));
                return true;
            } else if ("combo_relationship_status".equals(combo)) {
                searchSettings.criteria.setRelationshipStatus(selectedValue);
                return true;
            } else if ("combo_orientation".equals(combo)) {
                searchSettings.criteria.setOrientation(selectedValue);
                return true;
            } else if ("combo_online_status".equals(combo)) {
                searchSettings.criteria.setOnlineStatus(selectedValue);
                return true;
            } else if ("text_keyword".equals(combo)) {
                searchSettings.criteria.setKeyword(selectedValue);
                return true;
            } else if ("text_uid".equals(combo)) {
                searchSettings.criteria.setUid(selectedValue);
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
                searchSettings.criteria.setHasPhoto(value);
                return true;
            } else if ("checkbox_online".equals(combo)) {
                // Shares onlineStatus with combo_online_status: checked gives "1", unchecked gives
                // "-1". Whichever change arrives last wins.
                searchSettings.criteria.setOnlineStatus(value ? "1" : "-1");
                return true;
            } else if ("checkbox_show_only_new".equals(combo)) {
                searchSettings.criteria.setShowOnlyNew(value);
                return true;
            } else if ("checkbox_has_video".equals(combo)) {
                searchSettings.criteria.setHasVideo(value);
                return true;
            } else if ("checkbox_show_deleted_profiles".equals(combo)) {
                searchSettings.criteria.setShowDeletedProfiles(value);
                return true;
            }
        } catch (Throwable th) {
            CrashReporter.instance.logError(th, true);
            return false;
        }
        return true;
    }
}
