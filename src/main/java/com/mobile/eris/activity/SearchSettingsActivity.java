/*
 * Lets the user edit search filters held in a SessionConfig taken from SyncManager, then store
 * them and leave. onCreate loads the settings and calls setupFilters, which binds every slider,
 * toggle, gender button and text field to them; setupFilters runs again whenever settings is
 * replaced, as on menu reset or a gender lookup reply. Location picks return through
 * onActivityResult and are written by updateLocation, with a VIP check for countries other than
 * the user's own. applySearch repeats that check, closes the screen by searchType and writes
 * settings back to SyncManager and its cache.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.TextWithLabel;
import com.mobile.eris.model.EntryItem;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.OptionCatalog;
import com.mobile.eris.model.SessionConfig;
import com.mobile.eris.profile.PersonListTask;
import com.mobile.eris.profile.ProfileTabs;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.deviceinfo.SyncManager;
import app.deviceinfo.ViewHelper;
import app.gifts.PurchaseCallback;
import app.net2.ResultListener;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class SearchSettingsActivity extends BaseActivity implements ResultListener {

    public static final int FLAG_NONE = 0;

    /**
     * Taken from TaskHandler's context in onCreate; requireVip starts VipActivity from it rather
     * than from this activity.
     */
    public MainActivity mainActivity;
    /**
     * The filter values being edited: every control in setupFilters reads from it, several setters
     * write back into it, and applySearch hands this same object to SyncManager.
     */
    public SessionConfig settings;
    /**
     * Null until setupFilters runs, which is why updateLocation checks it before setting text.
     */
    public TextView locationText;
    /**
     * From the launching intent's "searchType" extra; "search" and "photoStack" pick how
     * applySearch closes the screen, and any other value, null included, closes nothing there.
     */
    public String searchType;
    /**
     * Rebuilt from scratch on each setupFilters call, so repeated calls leave 22 keys rather than
     * piling up duplicates.
     */
    public ArrayList filterKeys;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_search_settings_4);
            // The cast assumes TaskHandler's context is a MainActivity; if it is not, the
            // exception lands in the catch below and the screen is left partly set up.
            mainActivity = (MainActivity) TaskHandler.getInstance().context;
            settings = SyncManager.getInstance().getUserProfile();

            // searchType stays null when the intent has no extras or an empty bundle.
            if (getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
                searchType = getIntent().getExtras().getString("searchType");
            }

            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle(AppUtils.getString(R.string.settings_what_you_looking_for));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            ImageView backImage = findViewById(R.id.image_back);
            // The listener's second argument picks the action: 0 for the back image, 1 for the
            // reset button, and 2 for the location box bound in setupFilters.
            backImage.setOnClickListener(new SearchSettingsClickListener(this, 0));

            View resetButton = findViewById(R.id.button_reset);
            resetButton.setOnClickListener(new SearchSettingsClickListener(this, 1));

            // Runs only after settings is loaded, since setupFilters reads it throughout.
            setupFilters();
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Home closes the screen without calling applySearch.
            if (item.getItemId() == android.R.id.home) {
                finish();
            } else if (item.getItemId() == R.id.action_search_reset) {
                try {
                    SyncManager manager = SyncManager.getInstance();
                    try {
                        // The cached criteria are removed only when the manager reports ready; a
                        // failure there is logged and the reload below still runs.
                        if (manager.isReady()) {
                            String cacheKey = SyncManager.searchCriteriaKey();
                            ((LocationCache) manager.storage).removeCache(cacheKey);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }

                    // Reloading settings and rebuilding every control makes the screen show what
                    // SyncManager now returns in place of the edited values.
                    this.settings = SyncManager.getInstance().getUserProfile();
                    setupFilters();
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
            } else if (item.getItemId() == R.id.action_search_save) {
                // The save item opens UpdateUserActivity on tab index 3; it does not call
                // applySearch.
                try {
                    Intent intent = new Intent(this, UpdateUserActivity.class);
                    intent.putExtra("activeTabIndex", 3);
                    startActivity(intent);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
            }

            // Every item also passes through the superclass, and true is returned only when
            // something above throws.
            return super.onOptionsItemSelected(item);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
        return true;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fragment_tab_search, menu);

        // The save item is shown whenever the inflated menu contains it; both icons then get size
        // argument 8 and the primary color.
        MenuItem overviewItem = menu.findItem(R.id.action_search_save);
        if (overviewItem != null) {
            overviewItem.setVisible(true);
        }

        ViewHelper.setMenuItemIcon(menu, R.id.action_search_reset, R.drawable.ic_settings_backup_restore_white_24dp, 8, R.color.primary_color);
        ViewHelper.setMenuItemIcon(menu, R.id.action_search_save, R.drawable.ic_baseline_check_24, 8, R.color.primary_color);
        return true;
    }

    /**
     * May run many times, so each slider drops its old listeners before a new one is added, and
     * every toggle and field is rebound rather than added to.
     */
    public final void setupFilters() {
        this.filterKeys = new ArrayList();
        this.filterKeys.add("selectedLanguages");
        this.filterKeys.add("annualIncomeType");
        this.filterKeys.add("appearanceType");
        this.filterKeys.add("bestFeatureType");
        this.filterKeys.add("bodyArtType");
        this.filterKeys.add("bodyType");
        this.filterKeys.add("educationType");
        this.filterKeys.add("ethnicityType");
        this.filterKeys.add("eyeColorType");
        this.filterKeys.add("eyeWearType");
        this.filterKeys.add("hairColorType");
        this.filterKeys.add("relationshipType");
        this.filterKeys.add("religionType");
        this.filterKeys.add("relocationType");
        this.filterKeys.add("selectedSeekingRelationships");
        this.filterKeys.add("starSignType");
        this.filterKeys.add("smokingType");
        this.filterKeys.add("drinkingType");
        this.filterKeys.add("occupationType");
        this.filterKeys.add("livingType");
        this.filterKeys.add("languageType");
        this.filterKeys.add("seekingRelationshipType");


        // Two separate instances: the combo and text fields share the first, and the three
        // checkbox toggles share the second.
        SearchFilterListener searchFilterListener = new SearchFilterListener(this);
        SearchFilterListener resultListener = new SearchFilterListener(this);
        OptionCatalog.loadGenderOptions();
        OptionCatalog.loadYesNoOptions();

        // Marks as selected exactly the option whose name equals settings.getCountry() and clears
        // all others; options with a null name are always cleared, and none stays selected when
        // getCountry() is null or matches nothing.
        List<EntryItem> countryOptions = OptionCatalog.getOptions(500, false);
        for (EntryItem option : countryOptions) {
            if (option.getName() != null && option.getName().equals(settings.getCountry())) {
                option.setSelected(true);
            } else {
                option.setSelected(false);
            }
        }

        setupGenderButtons(settings);

        RangeSlider ageSlider = findViewById(R.id.rangeSlider);
        TextView ageText = findViewById(R.id.age100);
        ageSlider.clearOnChangeListeners();
        // The listener is added before setValues, so the text view can follow the initial values
        // as well as user drags.
        ageSlider.addOnChangeListener(new AgeRangeChangeListener(this, ageText));

        // A getter returning -1 means nothing stored; for example getVersion() = -1 and
        // getRevision() = 45 give a range of 18 to 45. The slider takes floats with a step of 1.
        int ageMin = settings.getVersion() != -1 ? settings.getVersion() : 18;
        int ageMax = settings.getRevision() != -1 ? settings.getRevision() : 60;
        ageSlider.setStepSize(1.0F);
        ageSlider.setValues(1.0F * ageMin, 1.0F * ageMax);

        RangeSlider heightSlider = findViewById(R.id.rangeSlider2);
        TextView heightText = findViewById(R.id.height150);
        heightSlider.clearOnChangeListeners();
        heightSlider.addOnChangeListener(new HeightRangeChangeListener(this, heightText));

        // Same -1 rule, with defaults 140 and 240.
        int heightMin = settings.getRetryCount() != -1 ? settings.getRetryCount() : 140;
        int heightMax = settings.getPageSize() != -1 ? settings.getPageSize() : 240;
        heightSlider.setStepSize(1.0F);
        heightSlider.setValues(1.0F * heightMin, 1.0F * heightMax);

        RangeSlider priceSlider = findViewById(R.id.rangeSlider3);
        TextView priceText = findViewById(R.id.price160);
        priceSlider.clearOnChangeListeners();
        priceSlider.addOnChangeListener(new PriceRangeChangeListener(this, priceText));

        // Same -1 rule, with defaults 40 and 160.
        int priceMin = settings.getOffset() != -1 ? settings.getOffset() : 40;
        int priceMax = settings.getLimit() != -1 ? settings.getLimit() : 160;
        priceSlider.setStepSize(1.0F);
        priceSlider.setValues(1.0F * priceMin, 1.0F * priceMax);

        Slider distanceSlider = findViewById(R.id.slider_1);
        // Valid positions run 10, 20, up to 12000; the Material Slider rejects a value off that
        // grid or out of range, so getTimeout() has to land on it.
        distanceSlider.setValueFrom(10);
        distanceSlider.setValueTo(12000);
        distanceSlider.setStepSize(10);
        TextView distanceText = findViewById(R.id.distance);
        // The tag and both kinds of listener are cleared, so a rebuild keeps only the listeners
        // added below.
        distanceSlider.setTag(null);
        distanceSlider.clearOnChangeListeners();
        distanceSlider.clearOnSliderTouchListeners();
        distanceSlider.addOnChangeListener(new DistanceChangeListener(this, distanceText));
        distanceSlider.addOnSliderTouchListener(new SliderTouchListener());
        distanceSlider.setValue(settings.getTimeout());

        View locationBox = findViewById(R.id.relocation_infobox);
        locationText = findViewById(R.id.relocation_dude);
        // With a blank getPhone() or getTitle(), the location defaults to the current user's own
        // country through updateLocation; otherwise the stored title is shown as is.
        if (AppUtils.isBlank(settings.getPhone()) || AppUtils.isBlank(settings.getTitle())) {
            updateLocation(-1L, null, null, AppSession.instance.currentUser.getCountry());
        } else {
            locationText.setText(settings.getTitle());
        }

        locationBox.setOnClickListener(new SearchSettingsClickListener(this, 2));

        LabelWithCheckBox onlineToggle = findViewById(R.id.online_toggle);
        // The online toggle starts checked only when getRegion() is exactly "1"; the photo and
        // badge toggles take booleans straight from settings.
        onlineToggle.bindLabel("checkbox_online", AppUtils.getString(R.string.settings_online_now), "1".equals(settings.getRegion()), true);
        onlineToggle.setResultListener(resultListener);

        LabelWithCheckBox photoToggle = findViewById(R.id.photo_toggle);
        photoToggle.bindLabel("checkbox_has_photo", AppUtils.getString(R.string.settings_have_photo), settings.isNotifyOn(), true);
        photoToggle.setResultListener(resultListener);

        LabelWithCheckBox badgeToggle = findViewById(R.id.badge_toggle);
        badgeToggle.bindLabel("checkbox_show_only_new", AppUtils.getString(R.string.settings_badge_only), settings.isVerbose(), true);
        badgeToggle.setResultListener(resultListener);

        List<EntryItem> orientationOptions = OptionCatalog.getOptions(OptionCatalog.CODE_26, true);
        // A null list skips the field; otherwise the list must have a first entry, whose
        // description becomes the select-here prompt.
        if (orientationOptions != null) {
            orientationOptions.get(0).setDescription(AppUtils.getString(R.string.common_select_here));
            TextWithLabel orientationText = findViewById(R.id.value_orientation);
            // The shown value is the label OptionCatalog finds for getTimezone() under the same
            // catalog code the list came from.
            orientationText.setSelectionList(orientationOptions)
                    .setValues(AppUtils.getString(R.string.settings_orientation_you), OptionCatalog.findOptionLabel(OptionCatalog.CODE_26, this.settings.getTimezone(), false))
                    .registerOnclickListener("combo_orientation", searchFilterListener)
                    .setSizesAsSP(15, 15);
            bindClickToParent(orientationText);
        }

        // Same setup for catalog code 1, labelled from getLocale().
        List<EntryItem> relationshipOptions = OptionCatalog.getOptions(1, true);
        if (relationshipOptions != null) {
            relationshipOptions.get(0).setDescription(AppUtils.getString(R.string.common_select_here));
            TextWithLabel relationshipText = findViewById(R.id.value_relationship);
            relationshipText.setSelectionList(relationshipOptions)
                    .setValues(AppUtils.getString(R.string.settings_relationship_you), OptionCatalog.findOptionLabel(1, settings.getLocale(), false))
                    .registerOnclickListener("combo_relationship_status", searchFilterListener)
                    .setSizesAsSP(15, 15);
            bindClickToParent(relationshipText);
        }

        // The tagline in settings is reset on every setup before its field is bound; input is
        // capped at 10 characters.
        settings.setTagline(null);
        TextWithLabel tagText = findViewById(R.id.value_tag);
        tagText.setValues(AppUtils.getString(R.string.settings_tagline_you), settings.getTagline())
                .setMaxStringSize(10)
                .registerOnclickListener("text_uid", searchFilterListener)
                .setSizesAsSP(15, 15);
        bindClickToParent(tagText);

        // Same reset for the greeting, whose input is capped at 100 characters.
        settings.setGreeting(null);
        TextWithLabel greetingText = findViewById(R.id.value_motto);
        greetingText.setValues(AppUtils.getString(R.string.settings_keyword_you), settings.getGreeting())
                .setMaxStringSize(100)
                .registerOnclickListener("text_keyword", searchFilterListener)
                .setSizesAsSP(15, 15);
        bindClickToParent(greetingText);

        // Posting to the pay box's parent queues the task on the UI thread, so it runs after
        // setupFilters returns.
        View saveButton = findViewById(R.id.button_reset);
        View payBox = findViewById(R.id.relocation_paybox);
        ((View) payBox.getParent()).post(new ActivityUiTask(saveButton, payBox, 2));
    }

    /**
     * Highlights exactly one of three options from profile.getCountry(): "M" the first, "F" the
     * second, and anything else, null included, the third. All three are reset to a transparent
     * background and grey text first, so a call after a change leaves one highlight.
     */
    public final void setupGenderButtons(SessionConfig profile) {
        TextView maleOption = findViewById(R.id.man);
        TextView femaleOption = findViewById(R.id.woman);
        TextView otherOption = findViewById(R.id.other);

        TypedValue typedValue = new TypedValue();
        // colorPrimary is resolved to its resource id and then to a color, so the theme attribute
        // has to point at a color resource rather than hold a literal value.
        getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int accentColor = getColor(typedValue.resourceId);

        maleOption.setBackgroundColor(0);
        femaleOption.setBackgroundColor(0);
        otherOption.setBackgroundColor(0);

        maleOption.setTextColor(getColor(R.color.grey_50));
        femaleOption.setTextColor(getColor(R.color.grey_50));
        otherOption.setTextColor(getColor(R.color.grey_50));

        if ("M".equals(profile.getCountry())) {
            maleOption.setBackgroundColor(accentColor);
            maleOption.setTextColor(getColor(R.color.theme_background));
        } else if ("F".equals(profile.getCountry())) {
            femaleOption.setBackgroundColor(accentColor);
            femaleOption.setTextColor(getColor(R.color.theme_background));
        } else {
            otherOption.setBackgroundColor(accentColor);
            otherOption.setTextColor(getColor(R.color.theme_background));
        }

        // Each option gets its own listener holding the same profile and its index 0, 1 or 2.
        maleOption.setOnClickListener(new SearchGenderClickListener(this, profile, 0));
        femaleOption.setOnClickListener(new SearchGenderClickListener(this, profile, 1));
        otherOption.setOnClickListener(new SearchGenderClickListener(this, profile, 2));
    }

    /**
     * The child's parent must be a View; the listener goes on that parent with the child passed
     * in, so the whole row gets a click handler tied to the field.
     */
    public static void bindClickToParent(View child) {
        ((View) child.getParent()).setOnClickListener(new ClickActionListener(child, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 7 with data is handled. Missing extras default to id -1, an empty
        // region and city, and country "-1".
        if (requestCode == 7 && data != null) {
            try {
                Long expires = data.getExtras().getLong("locId", -1L);
                String footer = data.getExtras().getString("regionCode", "");
                String country = data.getExtras().getString("countryCode", "-1");
                String caption = data.getExtras().getString("city", "");

                // When both are blank, no city or region was picked, so both are stored as null
                // rather than as empty strings.
                if (AppUtils.isBlank(caption) && AppUtils.isBlank(footer)) {
                    caption = null;
                    footer = null;
                }

                // A country other than the user's own needs VIP
                if (country != null && !country.equals(AppSession.instance.currentUser.getCountry())) {
                    // The default "-1" also differs from the user's country, so a non-premium user
                    // with no countryCode returned gets the paywall too, and settings stay
                    // unchanged. The paywall message names the user's own country.
                    if (!AppSession.instance.currentUser.isPremium()) {
                        String label = OptionCatalog.findOptionLabel(OptionCatalog.CODE_24, AppSession.instance.currentUser.getCountry(), true);
                        this.requireVip(AppUtils.getString(R.string.paywall_message, label));
                        return;
                    }
                }

                updateLocation(expires, footer, caption, country);
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Returns true only when it actually opened VipActivity. It returns false for premium users
     * and also when a VipActivity is already tracked, and applySearch carries on after a false.
     */
    public final boolean requireVip(String message) {
        boolean needsVip = false;
        if (!AppSession.instance.currentUser.isPremium()) {
            if (ActivityTracker.findActivity(VipActivity.class) == null) {
                Intent intent = new Intent(this.mainActivity, VipActivity.class);
                intent.putExtra("fromVipRequired", true);
                intent.putExtra("alertMsg", message);
                this.mainActivity.startActivity(intent);
                needsVip = true;
            }
        }
        return needsVip;
    }

    /**
     * Country null or "-1" means anywhere: setPremium(true) and the anywhere text are set, and the
     * other location fields keep their values. Otherwise setPremium(false) is set and the label
     * joins country name and city: "Spain" and "Madrid" give "Spain, Madrid", a blank city gives
     * "Spain", and a blank name with a city gives just the city.
     */
    public final void updateLocation(Long expiresAt, String footer, String caption, String country) {
        try {
            String displayName = "";
            if (country != null && !"-1".equals(country)) {
                settings.setPremium(false);
                String niceCountry = OptionCatalog.findOptionLabel(OptionCatalog.CODE_24, country, true);

                if (!AppUtils.isBlank(niceCountry)) {
                    displayName = niceCountry;
                }

                if (!AppUtils.isBlank(caption)) {
                    if (!AppUtils.isBlank(displayName)) {
                        displayName = displayName + ", " + caption;
                    } else {
                        displayName = caption;
                    }
                }

                // Falls back to the anywhere text when neither the catalog nor the city gave a
                // label.
                if (AppUtils.isBlank(displayName)) {
                    displayName = AppUtils.getString(R.string.settings_relocation_anywhere);
                }

                // The raw country code goes into phone and the catalog label into avatarUrl;
                // applySearch later compares getPhone() with the user's country.
                settings.setPhone(country);
                settings.setFooter(footer);
                settings.setExpiresAt(expiresAt);
                settings.setCaption(caption);
                settings.setAvatarUrl(niceCountry);
            } else {
                settings.setPremium(true);
                displayName = AppUtils.getString(R.string.settings_relocation_anywhere);
            }

            // The title is set in both branches; setupFilters shows getTitle() directly when phone
            // and title are both non-blank.
            settings.setTitle(displayName);
            if (locationText != null) {
                locationText.setText(displayName);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Static entry point that takes the activity. finish() does not return early, so for either
     * searchType the settings are still stored in SyncManager, and written to the search-criteria
     * cache when storage is ready, after the screen closes.
     */
    public static void applySearch(SearchSettingsActivity instance) {
        try {
            AppSession session = AppSession.instance;
            // Searching outside the user's own country needs VIP
            if (!session.currentUser.isPremium() && session.currentUser.getCountry() != null && !session.currentUser.getCountry().equals(instance.settings.getPhone()) && !AppUtils.isBlank(instance.settings.getPhone()) && !AppUtils.isBlank(instance.settings.getTitle()) && instance.requireVip(AppUtils.getString(R.string.paywall_message, OptionCatalog.findOptionLabel(OptionCatalog.CODE_24, session.currentUser.getCountry(), true)))) {
                return;
            }

            // For "search", MainActivity's tabs are set up again once this screen finishes.
            if ("search".equals(instance.searchType)) {
                instance.finish();
                MainActivity activity = (MainActivity) TaskHandler.getInstance().context;
                ProfileTabs.setupTabs(activity, false);
            }

            // For "photoStack", the caller gets RESULT_OK with "searchResult" set to "ok".
            if ("photoStack".equals(instance.searchType)) {
                Intent intent = new Intent();
                intent.putExtra("searchResult", "ok");
                instance.setResult(RESULT_OK, intent);
                instance.finish();
            }

            SyncManager manager = SyncManager.getInstance();
            manager.userProfile = instance.settings;

            if (manager.isReady()) {
                String cacheKey = SyncManager.searchCriteriaKey();
                PurchaseCallback callback = new PurchaseCallback(5);
                ((LocationCache) manager.storage).writeCache(cacheKey, (SessionConfig) manager.userProfile, callback);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onPostExecute(MainActivity controller, int type, ItemPayload response) {
        // Type 18 stores the parsed "data" array as entries; a null or disabled response is
        // ignored, and a parse failure is only logged.
        if (type == 18) {
            if (response == null || !response.isEnabled()) {
                return;
            }

            try {
                JSONArray data = response.getExtras().getJSONArray("data");
                List<EntryItem> items = app.json.AppUtils.parseLookupItems(data);
                settings.setEntries((ArrayList) items);
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if (type != 19 && type == 64 && response != null && response.isEnabled()) {
            if ("M".equals(AppSession.instance.currentUser.getGender())) {
                settings.setCountry("F");
            } else {
                settings.setCountry("M");
            }
            setupFilters();
        }
    }

    @Override
    public final String onPreExecute(MainActivity controller, int type, Object... args) {
        // Builds the request URL by type. Type 19 appends PersonListTask's query string after "?",
        // and types other than 18, 19 and 64 get null.
        if (type == 19) {
            return AppUtils.getString(R.string.api_fetch_persons) + "?" + PersonListTask.buildQueryString();
        } else if (type == 18) {
            // args must hold at least two values: args[0] follows countryCode= and args[1] follows
            // &cityCode=.
            StringBuilder path = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(R.string.api_app_translate, new Object[0], path, "?countryCode=");
            path.append(args[0]);
            path.append("&cityCode=");
            path.append(args[1]);
            return path.toString();
        } else if (type == 64) {
            return AppUtils.getString(R.string.api_get_gender);
        } else {
            return null;
        }
    }
}
