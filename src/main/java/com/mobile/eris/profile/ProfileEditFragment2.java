/*
 * Builds the profile-edit screen: it inflates a layout and fills each labeled field with the
 * current user's value from AppSession, taking choice lists from OptionCatalog. onCreateView calls
 * setupViews, which stores the root view, creates the shared change listener and binds location,
 * birth date, gender and the about texts. setupViews then calls bindProfileFields for the
 * remaining attributes. Editable fields register with one SettingsChangeListener2 under a key,
 * while location and gender get ProfileClickListener2. updateLocation writes a chosen location
 * back to the field and sends it on through updateUserDataExternally.
 */
package com.mobile.eris.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.ui4.AppSession;

import com.mobile.eris.custom.SeekBarRangeSelector;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.OptionCatalog;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProfileEditFragment2 extends UpdateUserFragment {
    public View rootView;
    /**
     * Raw list of 23 profile attribute names, built again on each setupViews call.
     */
    public ArrayList fieldKeys;
    /**
     * One listener shared by every field. Each field registers under a key made of a prefix such
     * as combo_, list_, text_, tags_, seekbar_ or date_ followed by the field name.
     */
    public SettingsChangeListener2 changeListener;
    /**
     * Kept so updateLocation can rewrite the shown location; null until setupViews runs.
     */
    public TextWithLabel locationField;
    /**
     * Set at the end of bindProfileFields: true when the option cache holds nothing for the
     * drinking code.
     */
    public boolean isSelectionMissing = false;

    /**
     * Needs rootView and changeListener from setupViews; called before them, findViewById fails on
     * a null rootView.
     */
    public final void bindProfileFields() {
        TextWithLabel selectionList = (TextWithLabel) this.rootView.findViewById(2131364421);
        String string = AppUtils.getString(2131952992);
        selectionList.setSelectionList(OptionCatalog.getOptions(1, false)).setValues(string, AppSession.instance.currentUser.getProfile().getRelationshipType())
                .registerOnclickListener("combo_relationshipType", this.changeListener);

        // The iterator removes entries from the list that getOptions returned. For a user with
        // gender "M" the option named "3" is dropped, and for "F" the one named "2". For example,
        // options 1, 2, 3 shown to an "M" user become 1, 2. Any other gender keeps every option.
        List options = OptionCatalog.getOptions(OptionCatalog.CODE_26, false);
        if (options != null && options.size() > 0) {
            Iterator iter = options.iterator();
            while (iter.hasNext()) {
                EntryItem item = (EntryItem) iter.next();
                if ("M".equals(AppSession.instance.currentUser.getGender()) && "3".equals(item.getName())) {
                    iter.remove();
                } else if ("F".equals(AppSession.instance.currentUser.getGender()) && "2".equals(item.getName())) {
                    iter.remove();
                }
            }
        }

        TextWithLabel list = (TextWithLabel) this.rootView.findViewById(2131364408);
        TextWithLabel setValues = list.setSelectionList(options);
        String string1 = AppUtils.getString(2131952989);
        setValues.setValues(string1, AppSession.instance.currentUser.getProfile().getOrientationType())
                .registerOnclickListener("combo_orientationType", this.changeListener);

        ProfileTags tags = ProfileTags.instance;
        TextWithLabel tagsField = ((TextWithLabel) this.rootView.findViewById(2131364444))
                .setSelectionList(tags.selectTagsFromString(AppSession.instance.currentUser.getSelectedSeekingRelationships()));
        String tagsLabel = AppUtils.getString(2131953049);
        String selectedTags = AppSession.instance.currentUser.getSelectedSeekingRelationships();
        String tagsText;
        try {
            // Turns the stored comma-separated ids into their descriptions. For "3,x,12", "x"
            // fails the numeric check, and 3 and 12 are looked up by name, giving "Desc3,Desc12".
            // Ids outside 1 to 50 are skipped, and a tag listed twice in tags.tags is appended
            // twice.
            if (!AppUtils.isEmpty(selectedTags)) {
                // comma separated ids are turned into their descriptions
                StringBuffer buffer = new StringBuffer();
                for (String tagId : selectedTags.split(",")) {
                    if (AppUtils.isNumeric(tagId)) {
                        // A parse failure falls to the catch below, which blanks the whole tags
                        // text, not just that id.
                        int id = Integer.parseInt(tagId);
                        if (id >= 1 && id <= 50) {
                            for (EntryItem tag : (ArrayList<EntryItem>) tags.tags) {
                                if (tagId != null && tagId.equals(tag.getName())) {
                                    buffer.append(tag.getDescription() + ",");
                                }
                            }
                        }
                    }
                }
                // If no id matched, the buffer is empty and the field gets "" rather than null.
                tagsText = buffer.toString();
                if (tagsText != null && tagsText.endsWith(",")) {
                    tagsText = tagsText.substring(0, tagsText.length() - 1);
                }
            } else {
                tagsText = null;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            tagsText = null;
        }
        tagsField.setValues(tagsLabel, tagsText).registerOnclickListener("tags_profileHeader", this.changeListener);

        String height;
        // A missing height or weight leaves the selector text null instead of "null".
        if (AppSession.instance.currentUser.getHeight() != null) {
            height = String.valueOf(AppSession.instance.currentUser.getHeight());
        } else {
            height = null;
        }
        SeekBarRangeSelector heightSelector = (SeekBarRangeSelector) this.rootView.findViewById(2131364383);
        heightSelector.label.setText(AppUtils.getString(2131952974));
        heightSelector.text.setText(height);
        heightSelector.setupClick("seekbar_height", this.changeListener);

        String weight;
        if (AppSession.instance.currentUser.getWeight() != null) {
            weight = String.valueOf(AppSession.instance.currentUser.getWeight());
        } else {
            weight = null;
        }
        SeekBarRangeSelector weightSelector = (SeekBarRangeSelector) this.rootView.findViewById(2131364453);
        weightSelector.label.setText(AppUtils.getString(2131953051));
        weightSelector.text.setText(weight);
        weightSelector.setupClick("seekbar_weight", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364337))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_16, false)).setValues(AppUtils.getString(2131952958), AppSession.instance.currentUser.getProfile().getAppearanceType())
                .registerOnclickListener("combo_appearanceType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364340))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_17, false)).setValues(AppUtils.getString(2131952959), AppSession.instance.currentUser.getProfile().getBestFeatureType())
                .registerOnclickListener("combo_bestFeatureType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364345))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_18, false)).setValues(AppUtils.getString(2131952960), AppSession.instance.currentUser.getProfile().getBodyArtType())
                .registerOnclickListener("list_bodyArtType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364346))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_19, false)).setValues(AppUtils.getString(2131952961), AppSession.instance.currentUser.getProfile().getBodyType())
                .registerOnclickListener("combo_bodyType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364359))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_20, false)).setValues(AppUtils.getString(2131952970), AppSession.instance.currentUser.getProfile().getEthnicityType())
                .registerOnclickListener("combo_ethnicityType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364360))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_21, false)).setValues(AppUtils.getString(2131952971), AppSession.instance.currentUser.getProfile().getEyeColorType())
                .registerOnclickListener("combo_eyeColorType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364361))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_22, false)).setValues(AppUtils.getString(2131952972), AppSession.instance.currentUser.getProfile().getEyeWearType())
                .registerOnclickListener("combo_eyeWearType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364382))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_23, false)).setValues(AppUtils.getString(2131952973), AppSession.instance.currentUser.getProfile().getHairColorType())
                .registerOnclickListener("combo_hairColorType", this.changeListener);

        // Kept in a local because the same code is checked against the cache at the end.
        Integer drinkingCode = OptionCatalog.CODE_4;
        ((TextWithLabel) this.rootView.findViewById(2131364357))
                .setSelectionList(OptionCatalog.getOptions(drinkingCode, false)).setValues(AppUtils.getString(2131952968), AppSession.instance.currentUser.getProfile().getDrinkingType())
                .registerOnclickListener("combo_drinkingType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364433))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_6, false)).setValues(AppUtils.getString(2131952996), AppSession.instance.currentUser.getProfile().getSmokingType())
                .registerOnclickListener("combo_smokingType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364407))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_5, false)).setValues(AppUtils.getString(2131952988), AppSession.instance.currentUser.getProfile().getOccupationType())
                .registerOnclickListener("combo_occupationType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364419)).setValues(AppUtils.getString(2131952991), AppSession.instance.currentUser.getProfession())
                .registerOnclickListener("text_profession", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364335))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_9, false)).setValues(AppUtils.getString(2131952957), AppSession.instance.currentUser.getProfile().getAnnualIncomeType())
                .registerOnclickListener("combo_annualIncomeType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364387))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_7, false)).setValues(AppUtils.getString(2131952977), AppSession.instance.currentUser.getProfile().getLivingType())
                .registerOnclickListener("combo_livingType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364423))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_8, false)).setValues(AppUtils.getString(2131952994), AppSession.instance.currentUser.getProfile().getRelocationType())
                .registerOnclickListener("combo_relocationType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364432))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_10, false)).setValues(AppUtils.getString(2131952995), AppSession.instance.currentUser.getProfile().getSeekingRelationshipType())
                .registerOnclickListener("list_seekingRelationshipType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364385)).setValues(AppUtils.getString(2131952975), AppSession.instance.currentUser.getInterests())
                .registerOnclickListener("text_interests", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364334)).setValues(AppUtils.getString(2131952954), AppSession.instance.currentUser.getActivities())
                .registerOnclickListener("text_activities", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364347)).setValues(AppUtils.getString(2131952962), AppSession.instance.currentUser.getBooks())
                .registerOnclickListener("text_books", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364401)).setValues(AppUtils.getString(2131952986), AppSession.instance.currentUser.getMovies())
                .registerOnclickListener("text_movies", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364402)).setValues(AppUtils.getString(2131952987), AppSession.instance.currentUser.getMusic())
                .registerOnclickListener("text_music", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364450)).setValues(AppUtils.getString(2131953050), AppSession.instance.currentUser.getTvShows())
                .registerOnclickListener("text_tvShows", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364358))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_11, false)).setValues(AppUtils.getString(2131952969), AppSession.instance.currentUser.getProfile().getEducationType())
                .registerOnclickListener("combo_educationType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364386))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_12, false)).setValues(AppUtils.getString(2131952976), AppSession.instance.currentUser.getProfile().getLanguageType())
                .registerOnclickListener("list_languageType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364422))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_13, false)).setValues(AppUtils.getString(2131952993), AppSession.instance.currentUser.getProfile().getReligionType())
                .registerOnclickListener("combo_religionType", this.changeListener);

        ((TextWithLabel) this.rootView.findViewById(2131364434))
                .setSelectionList(OptionCatalog.getOptions(OptionCatalog.CODE_14, false)).setValues(AppUtils.getString(2131952997), AppSession.instance.currentUser.getProfile().getStarSignType())
                .registerOnclickListener("combo_starSignType", this.changeListener);

        // Read after all the getOptions calls, so it reflects whatever those calls left in the
        // cache.
        this.isSelectionMissing = OptionCatalog.optionCache.get(drinkingCode) == null;
    }

    /**
     * The order matters: rootView must be set first, changeListener must exist before any
     * registerOnclickListener call, and bindProfileFields runs last.
     */
    public final void setupViews(View myFragmentView) {
        this.rootView = myFragmentView;
        this.fieldKeys = new ArrayList();
        this.fieldKeys.add("selectedLanguages");
        this.fieldKeys.add("annualIncomeType");
        this.fieldKeys.add("appearanceType");
        this.fieldKeys.add("bestFeatureType");
        this.fieldKeys.add("bodyArtType");
        this.fieldKeys.add("bodyType");
        this.fieldKeys.add("educationType");
        this.fieldKeys.add("ethnicityType");
        this.fieldKeys.add("eyeColorType");
        this.fieldKeys.add("eyeWearType");
        this.fieldKeys.add("hairColorType");
        this.fieldKeys.add("relationshipType");
        this.fieldKeys.add("religionType");
        this.fieldKeys.add("relocationType");
        this.fieldKeys.add("selectedSeekingRelationships");
        this.fieldKeys.add("starSignType");
        this.fieldKeys.add("smokingType");
        this.fieldKeys.add("drinkingType");
        this.fieldKeys.add("occupationType");
        this.fieldKeys.add("livingType");
        this.fieldKeys.add("languageType");
        this.fieldKeys.add("seekingRelationshipType");
        this.fieldKeys.add("orientationType");
        this.changeListener = new SettingsChangeListener2(this, 4);
        // Shows the country name; a click goes through mode 0 and opens the location selector.
        this.locationField = ((TextWithLabel) this.rootView.findViewById(2131364388)).setValues(AppUtils.getString(2131952587), AppSession.instance.currentUser.getCountryName());
        this.locationField.setOnClickListener(new ProfileClickListener2(this, 0));
        this.getContext();
        // Runs before the catalog is read with code 500 further down.
        OptionCatalog.loadGenderOptions();

        Timestamp birthDate = AppSession.instance.currentUser.getBirthDate();
        String birthDateText;
        // A missing birth date shows an empty string. Otherwise the date is adjusted for the
        // timezone and shown as a two-digit day and month with a four-digit year.
        if (birthDate == null) {
            Locale locale = DateUtils.appLocale;
            birthDateText = "";
        } else {
            birthDateText = DateUtils.format(DateUtils.adjustForTimezone(birthDate), "dd/MM/yyyy", null);
        }
        ((TextWithLabel) this.rootView.findViewById(2131364341))
                .setValues(AppUtils.getString(2131953255), birthDateText).registerOnclickListener("date_birthDate", this.changeListener);

        // Starts from the stored region, then takes the description of the first option whose name
        // equals the user's gender. For gender "F" and an option named "F", that option's
        // description is shown. With no match or no options, the region stays.
        String region = AppSession.instance.currentUser.getRegion();
        List options = OptionCatalog.getOptions(500, false);
        if (options != null) {
            Iterator iter = options.iterator();

            while (iter.hasNext()) {
                EntryItem next = (EntryItem) iter.next();
                if (next.getName() != null && next.getName().equals(AppSession.instance.currentUser.getGender())) {
                    region = next.getDescription();
                    break;
                }
            }
        }
        ((TextWithLabel) this.rootView.findViewById(2131364374)).setSelectionList(options).setValues(AppUtils.getString(2131953261), region).setOnClickListener(new ProfileClickListener2(this, 1));
        ((TextWithLabel) this.rootView.findViewById(2131364329)).setValues(AppUtils.getString(2131952953), AppSession.instance.currentUser.getAboutMe()).registerOnclickListener("text_aboutMe", this.changeListener);
        ((TextWithLabel) this.rootView.findViewById(2131364391)).setValues(AppUtils.getString(2131952978), AppSession.instance.currentUser.getAboutOpponent()).registerOnclickListener("text_aboutOpponent", this.changeListener);
        this.bindProfileFields();
    }

    /**
     * Sends the location as "country|city|description|id". For "A", "B", "C" and id 42 that is
     * "A|B|C|42", under section "person" and key "location".
     */
    public final void updateLocation(Long selectedLocationId, String selectedCountry, String selectedCity, String cityDescription) {

        // An id of -1, or a locationField not yet built, leads to the toast branch instead of an
        // update.
        if (locationField != null && selectedLocationId.intValue() != -1) {
            this.locationField.getTextView().setText(cityDescription);
            updateUserDataExternally("person", "location", new StringBuilder().append(selectedCountry).append("|").append(selectedCity).append("|").append(cityDescription).append("|").append(selectedLocationId).toString());
        } else if (updateUserActivity != null) {
            updateUserActivity.showToast(AppUtils.getString(2131952585));
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // The layout is inflated without attaching it to the container, because the fragment
            // returns the view itself. If setup throws, the error is logged and null is returned.
            View myFragmentView = layoutInflater.inflate(2131558875, viewGroup, false);
            this.setupViews(myFragmentView);
            return myFragmentView;
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            return null;
        }
    }
}
