/*
 * Keeps the app's option lists in one static map from an integer code to a list of EntryItem.
 * Screens read those lists, copy them and look up labels in them. Lists arrive through putOptions
 * or are built here by loadGenderOptions (code 500) and loadYesNoOptions (code 501). getOptions
 * and findOptionLabel only read the map, and autoSubmitProfile rebinds the profile edit screen
 * once the code 4 list exists.
 */
package com.mobile.eris.model;

import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import com.mobile.eris.R;
import com.mobile.eris.activity.UpdateUserActivity;
import com.mobile.eris.profile.ProfileEditFragment2;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class OptionCatalog extends BaseModel {

    public static final HashMap optionCache = new HashMap();

    public static final Integer CODE_4 = 4;

    public static final Integer CODE_5 = 5;
    public static final Integer CODE_6 = 6;
    public static final Integer CODE_7 = 7;
    public static final Integer CODE_8 = 8;
    public static final Integer CODE_9 = 9;
    public static final Integer CODE_10 = 10;
    public static final Integer CODE_11 = 11;
    public static final Integer CODE_12 = 12;
    public static final Integer CODE_13 = 13;
    public static final Integer CODE_14 = 14;
    public static final Integer CODE_15 = 15;
    public static final Integer CODE_16 = 16;
    public static final Integer CODE_17 = 17;
    public static final Integer CODE_18 = 18;
    public static final Integer CODE_19 = 19;
    public static final Integer CODE_20 = 20;
    public static final Integer CODE_21 = 21;
    public static final Integer CODE_22 = 22;
    public static final Integer CODE_23 = 23;
    public static final Integer CODE_24 = 24;
    public static final Integer CODE_25 = 25;
    public static final Integer CODE_26 = 26;
    // The country list (code 24), as the country filter names it.
    public static final Integer COUNTRIES = CODE_24;

    /**
     * Does nothing unless the top activity is an UpdateUserActivity whose locationFragment still
     * misses a selection and has its rootView and changeListener, and the code 4 list is cached.
     * Calling it before putOptions(4, ...) therefore has no effect. Exceptions at either level go
     * to CrashReporter rather than to the caller.
     */
    public static void autoSubmitProfile() {

        try {

            if (ActivityTracker.getTopActivity() instanceof UpdateUserActivity) {

                final UpdateUserActivity activity = (UpdateUserActivity) ActivityTracker.getTopActivity();

                try {

                    final ProfileEditFragment2 fragment = activity.locationFragment;

                    if (fragment != null && fragment.isSelectionMissing &&
                            OptionCatalog.getOptions(4, false) != null && fragment.rootView != null && fragment.changeListener != null) {

                        fragment.bindProfileFields();

                    }

                }
                catch (final Exception e) {

                    CrashReporter.instance.logError(e, true);

                }
            }

        }

        catch (final Exception e) {

            CrashReporter.instance.logError(e, true);

        }

    }

    /**
     * With cloning false it returns the cached list itself, so a caller's edits change the cache.
     * With cloning true it returns a new list of new EntryItem objects. A code that was never put
     * gives null in both modes.
     */
    public static List getOptions(final int code, final boolean cloning) {

        List entries = (List) optionCache.get(code);

        if (cloning && entries != null) {

            // copy each entry so the cached items stay unchanged

            List entries1 = entries;
            entries = new ArrayList();

            // Only index, description, name and value are copied, so a copy's selected flag is not
            // taken from the cached entry.
            for (EntryItem entry : (List<EntryItem>) entries1) {

                final EntryItem item = new EntryItem(0);
                item.index = entry.index;
                item.description = entry.description;
                item.name = entry.name;
                item.value = entry.value;

                entries.add(item);

            }

        }

        return entries;

    }

    /**
     * Scans the list for code in order and returns the description of the first match. With
     * valueMode true an entry matches on value, then on name; with valueMode false only name
     * counts. For example, after loadYesNoOptions, findOptionLabel(501, "1", false) returns the
     * text_yes string. value must not be null once a list exists, and no list or no match gives
     * null.
     */
    public static String findOptionLabel(final int code, final String value, boolean valueMode) {

        final List entries = (List) optionCache.get(code);

        if (entries != null) {

            for (Object entry : entries) {

                if (valueMode && value.equals(((EntryItem) entry).value)) { return ((EntryItem) entry).description; }

                if (value.equals(((EntryItem) entry).name)) { return ((EntryItem) entry).description; }

            }

        }

        return null;

    }

    /**
     * Replaces any earlier list under code and stores the given list as is, so later changes to it
     * show in the cache.
     */
    public static void putOptions(final int code, ArrayList entries) {

        optionCache.put(code, entries);

    }

    /**
     * Builds blank ("-1"), M and F entries with indexes 0 to 2 and stores them under 500, outside
     * the CODE_ range 4 to 26. An entry is marked selected when the current user's identifier
     * equals its name; for example, identifier "F" selects only the third. With no user or a null
     * identifier, no selected flag is set here.
     */
    public static void loadGenderOptions() {

        ArrayList entries = new ArrayList();

        final AppSession appSession = AppSession.instance;

        {

            final EntryItem entry = new EntryItem(0);
            entry.name = "-1";
            entry.description = "";

            Order user;

            user =  appSession.currentUser;

            if (user != null && user.identifier != null) {

                entry.selected = user.identifier.equals(entry.name);

            }

            entry.index = 0;
            entries.add(entry);

        }

        {

            final EntryItem entry = new EntryItem(0);
            entry.name = "M";
            entry.description = AppUtils.getString(R.string.text_male);

            Order user;

            user =  appSession.currentUser;

            if (user != null && user.identifier != null) {

                entry.selected = user.identifier.equals(entry.name);

            }

            entry.index = 1;
            entries.add(entry);

        }

        {

            final EntryItem entry = new EntryItem(0);
            entry.name = "F";
            entry.description = AppUtils.getString(R.string.text_female);

            Order user;

            user =  appSession.currentUser;

            if (user != null && user.identifier != null) {

                entry.selected = user.identifier.equals(entry.name);

            }

            entry.index = 2;
            entries.add(entry);

        }

        optionCache.put(500, entries);

    }

    /**
     * Builds blank ("-1"), yes ("1") and no ("0") entries under 501. Unlike the gender list, it
     * marks no entry as selected.
     */
    public static void loadYesNoOptions() {

        ArrayList entries = new ArrayList();

        {

            final EntryItem entry = new EntryItem(0);
            entry.name = "-1";
            entry.description = "";
            entry.index = 0;
            entries.add(entry);

        }

        {

            final EntryItem entry = new EntryItem(0);
            entry.name = "1";
            entry.description = AppUtils.getString(R.string.text_yes);
            entry.index = 1;
            entries.add(entry);

        }

        {

            final EntryItem entry = new EntryItem(0);
            entry.name = "0";
            entry.description = AppUtils.getString(R.string.text_no);
            entry.index = 2;
            entries.add(entry);

        }

        optionCache.put(501, entries);

    }

}
