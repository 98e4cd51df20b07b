/*
 * Builds the block settings screen: onCreateView inflates the layout and, only when a user is
 * signed in, hands it to setupSettingsViews. setupSettingsViews looks up each control under
 * rootView, seeds it from the matching stored setting and wires it to a listener. The checkboxes
 * share one SettingsChangeListener, while the age bar and the two country lists share another. The
 * allowed and blocked country fields are kept on the fragment so applyCountryState can lock them
 * to the user's own region or release them; it does nothing until setup has stored both fields.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.OptionCatalog;

import app.ui4.AppSession;
import R.CountryFilter;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for whom the user blocks. Each control is built from the current user's stored
 * settings and reports changes through a SettingsChangeListener.
 */
public class BlockSettingsFragment extends UpdateUserFragment {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Assigned in onCreateView just before setupSettingsViews runs, which finds every control
     * through it; it stays null when no user is signed in.
     */
    public View rootView;
    /**
     * Both country fields are null until setupSettingsViews assigns them, and applyCountryState
     * returns early while either is missing.
     */
    public TextWithLabel allowedCountriesField;
    public TextWithLabel blockedCountriesField;
    /**
     * Assigned during setupSettingsViews; null before that.
     */
    public LabelWithCheckBox onlyVerifiedBox;

    /**
     * With onlyMine true, both country fields are disabled and tinted, the allowed field shows the
     * user's region and the blocked field is emptied. With onlyMine false, they are enabled and
     * untinted, and their text is cleared only when resetValues is true, so stored selections
     * survive a call with false.
     */
    public final void applyCountryState(boolean onlyMine, boolean resetValues) {
        if (allowedCountriesField == null || blockedCountriesField == null) return;
        allowedCountriesField.setEnabled(!onlyMine);
        blockedCountriesField.setEnabled(!onlyMine);

        if (onlyMine) {
            String myCountry = AppSession.instance.currentUser.getRegion();
            allowedCountriesField.getTextView().setText(myCountry);
            blockedCountriesField.getTextView().setText("");
            allowedCountriesField.setBackgroundColor(allowedCountriesField.getResources().getColor(R.color.one_onded));
            blockedCountriesField.setBackgroundColor(allowedCountriesField.getResources().getColor(R.color.one_onded));
        } else {
            // A color of 0 is fully transparent, which removes the tint applied in the other
            // branch.
            allowedCountriesField.setBackgroundColor(0);
            blockedCountriesField.setBackgroundColor(0);
            if (resetValues) {
                allowedCountriesField.getTextView().setText("");
                blockedCountriesField.getTextView().setText("");
            }
        }
    }

    /**
     * Requires rootView to be set and AppSession.instance.currentUser to be non-null, as
     * onCreateView ensures. Every checkbox counts as checked only when its stored value is exactly
     * the string "true"; a missing or any other value leaves it unchecked.
     */
    public final void setupSettingsViews() {
        // settingsListener serves the age bar and both country lists; valueListener is shared by
        // all five checkboxes.
        SettingsChangeListener settingsListener = new SettingsChangeListener(this);
        SettingsChangeListener valueListener = new SettingsChangeListener(this);

        LabelWithCheckBox onlyKnownBox = this.rootView.findViewById(R.id.BLOCK_ALL_EXCEPT_CONTACTS);
        String onlyKnownLabel = AppUtils.getString(R.string.profile_settings_7);
        boolean onlyKnownChecked = "true".equals(getUserSettingValue(AppSession.instance.currentUser.getSettings(), "BLOCK_ALL_EXCEPT_CONTACTS"));
        onlyKnownBox.bindLabel("checkbox_BLOCK_ALL_EXCEPT_CONTACTS", onlyKnownLabel, onlyKnownChecked, true);
        onlyKnownBox.setResultListener(valueListener);

        String blockedSex = getUserSettingValue(AppSession.instance.currentUser.getSettings(), "BLOCKED_SEX");
        // Any BLOCKED_SEX other than "M" or "F", including null, counts as no gender blocked.
        int selectedGender = ("M".equals(blockedSex) || "F".equals(blockedSex)) ? 1 : 0;

        // Option order is significant: index 0 is the empty choice for no block, and indices 1 and
        // 2 are the ones chosen for "M" and "F" below.
        List<String> genderOptions = new ArrayList();
        genderOptions.add("");
        genderOptions.add(AppUtils.getString(R.string.dialog_edit_profile_18));
        genderOptions.add(AppUtils.getString(R.string.dialog_edit_profile_17));

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter(this.updateUserActivity, android.R.layout.simple_spinner_item, genderOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner genderSpinner = this.rootView.findViewById(R.id.BLOCKED_SEX);
        SpinnerSelectionListener genderListener = new SpinnerSelectionListener(this, genderSpinner);
        genderSpinner.setTag("initial");
        genderSpinner.setAdapter(spinnerAdapter);
        genderSpinner.setOnItemSelectedListener(genderListener);

        if (selectedGender != 0) {
            // For example, a stored "F" gives index 2, the third entry; anything unrecognized
            // falls through to index 0.
            int spinnerIndex = "M".equals(blockedSex) ? 1 : 2;
            genderSpinner.setSelection(spinnerIndex);
        } else genderSpinner.setSelection(0);

        LabelWithCheckBox noPhotoBox = this.rootView.findViewById(R.id.BLOCK_WITHOUT_PHOTOS);
        String noPhotoLabel = AppUtils.getString(R.string.profile_settings_9);
        boolean noPhotoChecked = "true".equals(getUserSettingValue(AppSession.instance.currentUser.getSettings(), "BLOCKED_WITHOUT_PHOTO"));

        noPhotoBox.bindLabel("checkbox_BLOCKED_WITHOUT_PHOTO", noPhotoLabel, noPhotoChecked, true);
        noPhotoBox.setResultListener(valueListener);

        LabelWithCheckBox onlyVerifiedBox = this.rootView.findViewById(R.id.ONLY_VERIFIED_BOX);
        this.onlyVerifiedBox = onlyVerifiedBox;
        boolean onlyVerifiedChecked = "true".equals(getUserSettingValue(AppSession.instance.currentUser.getSettings(), "ONLY_VERIFIED_PEOPLE"));
        String onlyVerifiedLabel = AppUtils.getString(R.string.profile_settings_11);
        onlyVerifiedBox.bindLabel("checkbox_ONLY_VERIFIED_PEOPLE", onlyVerifiedLabel, onlyVerifiedChecked, true);
        onlyVerifiedBox.setResultListener(valueListener);

        LabelWithCheckBox onlyPremiumBox = this.rootView.findViewById(R.id.ONLY_VIP_BOX);
        String onlyPremiumLabel = AppUtils.getString(R.string.profile_settings_12);
        boolean onlyPremiumChecked = "true".equals(getUserSettingValue(AppSession.instance.currentUser.getSettings(), "ONLY_VIP_MEMBERS"));
        onlyPremiumBox.bindLabel("checkbox_ONLY_VIP_MEMBERS", onlyPremiumLabel, onlyPremiumChecked, true);
        onlyPremiumBox.setResultListener(valueListener);

        SeekBarRangeSelector ageRangeBar = this.rootView.findViewById(R.id.AGE_BAR);
        ageRangeBar.getLabel().setTextSize(15.0f);
        ageRangeBar.getText().setTextSize(15.0f);
        String ageRangeLabel = AppUtils.getString(R.string.profile_settings_10);
        // The stored age value is shown as text exactly as stored, without parsing.
        String ageRangeValue = getUserSettingValue(AppSession.instance.currentUser.getSettings(), "ALLOWED_AGES");
        ageRangeBar.label.setText(ageRangeLabel);
        ageRangeBar.text.setText(ageRangeValue);
        ageRangeBar.setupClick("seekbar_ALLOWED_AGES", settingsListener);

        String currentCountries = getUserSettingValue(AppSession.instance.currentUser.getSettings(), "ALLOWED_COUNTRIES");
        boolean onlyMyCountry = false;

        // The only-my-country box starts checked only when the stored list holds a single code,
        // that code matches an option name in catalog CODE_24, and that option's value equals the
        // user's getCity(). A list such as "A,B" never qualifies, and a single code with no
        // catalog match leaves countryName null and the box unchecked.
        if (currentCountries != null) {
            String[] parts = currentCountries.split(",");
            if (parts.length == 1) {
                String countryName = null;
                String codePart = parts[0].trim();
                List<EntryItem> countryOptions = OptionCatalog.getOptions(OptionCatalog.CODE_24, false);
                if (countryOptions != null && codePart != null) {
                    // Linear search that keeps the first option whose name equals the code.
                    for (EntryItem option : countryOptions) {
                        if (codePart.equals(option.getName())) {
                            countryName = option.getValue();
                            break;
                        }
                    }
                }
                if (countryName != null && countryName.equals(AppSession.instance.currentUser.getCity())) {
                    onlyMyCountry = true;
                }
            }
        }

        LabelWithCheckBox onlyMyCountryBox = this.rootView.findViewById(R.id.ONLY_MY_COUNTRY);
        onlyMyCountryBox.bindLabel("checkbox_ONLY_MY_COUNTRY", AppUtils.getString(R.string.profile_settings_13), onlyMyCountry, true);
        onlyMyCountryBox.setResultListener(valueListener);

        TextWithLabel allowedCountriesView = this.rootView.findViewById(R.id.ALLOWED_COUNTRIES);
        this.allowedCountriesField = allowedCountriesView;
        String allowedCountriesLabel = AppUtils.getString(R.string.profile_settings_38);
        // The chained calls give the field its selectable countries, filtered from the stored list
        // by CountryFilter, its label, and display text built from the stored keys via
        // getLabelFromKeyList, then route clicks to settingsListener.
        allowedCountriesView.setSelectionList(CountryFilter.INSTANCE.filterCountries(currentCountries, false)).setValues(allowedCountriesLabel, getLabelFromKeyList(OptionCatalog.getOptions(OptionCatalog.CODE_24, false), currentCountries)).registerOnclickListener("list_ALLOWED_COUNTRIES", settingsListener);
        this.allowedCountriesField.getLabel().setTextSize(15.0f);
        this.allowedCountriesField.getTextView().setTextSize(15.0f);

        // Blocked countries are read from their own key and built the same way as the allowed
        // list.
        String currentBlockedCountries = getUserSettingValue(AppSession.instance.currentUser.getSettings(), "BLOCKED_COUNTRIES");
        TextWithLabel blockedCountriesView = this.rootView.findViewById(R.id.BLOCKED_COUNTRIES);
        this.blockedCountriesField = blockedCountriesView;
        String blockedCountriesLabel = AppUtils.getString(R.string.profile_settings_41);
        blockedCountriesView.setSelectionList(CountryFilter.INSTANCE.filterCountries(currentBlockedCountries, false)).setValues(blockedCountriesLabel, getLabelFromKeyList(OptionCatalog.getOptions(OptionCatalog.CODE_24, false), currentBlockedCountries)).registerOnclickListener("list_BLOCKED_COUNTRIES", settingsListener);
        this.blockedCountriesField.getLabel().setTextSize(15.0f);
        this.blockedCountriesField.getTextView().setTextSize(15.0f);
        // Runs last because it needs both country fields assigned. Passing false keeps the stored
        // lists when the box is unchecked; when it is checked, the allowed text is replaced by the
        // user's region and the blocked text is cleared.
        applyCountryState(onlyMyCountry, false);
    }

    /**
     * Inflates without attaching to container, leaving that to the fragment framework. Any
     * Throwable from inflation or setup is logged instead of propagated; the method then returns
     * null if inflation failed, or the partly bound view otherwise.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.fragment_block_settings, container, false);

            if (AppSession.instance.currentUser != null) {
                this.rootView = view;
                setupSettingsViews();
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
        return view;
    }
}
