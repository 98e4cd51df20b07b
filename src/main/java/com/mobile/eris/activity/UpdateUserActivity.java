/*
 * Account settings screen that puts six profile fragments in a ViewPager with tabs and opens on
 * the tab given by the activeTabIndex extra. onCreate reads the extras, sets up the toolbar, and
 * uses the MainActivity held as TaskHandler's context to fill the bottom icons and counters before
 * setupTabs builds the pager. onActivityResult sends photo results to the photos fragment and
 * location results to the location fragment, then calls super.
 */
package com.mobile.eris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.mobile.eris.R;
import com.mobile.eris.custom.CustomTabLayout;
import com.mobile.eris.profile.BlockSettingsFragment;
import com.mobile.eris.profile.NotificationSettingsFragment;
import com.mobile.eris.profile.ProfileEditFragment;
import com.mobile.eris.profile.ProfileEditFragment2;
import com.mobile.eris.profile.ProfilePagerAdapter2;
import com.mobile.eris.profile.ProfilePhotosFragment;
import com.mobile.eris.profile.SettingsFragment;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;
import app.ui4.AppSession;

public class UpdateUserActivity extends BaseActivity {
    public CustomTabLayout tabLayout;
    /**
     * An index into the pager order set in setupTabs: 0 about, 1 location, 2 photos, 3 secure, 4
     * contact info, 5 notifications.
     */
    public int activeTabIndex = 0;
    /**
     * Stays null unless the intent carries VERIFICATION_FILE_ID.
     */
    public Long verificationFileId = null;
    public ProfilePhotosFragment mediaFragment;
    public ProfileEditFragment2 locationFragment;
    public ProfileEditFragment aboutFragment;
    public BlockSettingsFragment settingsFragment;
    public SettingsFragment contactFragment;
    public NotificationSettingsFragment tagsFragment;
    public ProfilePagerAdapter2 pagerAdapter;
    public Toolbar toolbar;
    public ViewPager viewPager;

    public MainActivity mainActivity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_update_user);
            // Later steps, including setupBottomIcons, applyCounters and setupTabs, depend on this
            // MainActivity. Any failure on the way lands in the Throwable catch and leaves the
            // screen partly built.
            mainActivity = (MainActivity) TaskHandler.getInstance().context;
            activeTabIndex = getIntent().getExtras().getInt("activeTabIndex");
            if (getIntent().getExtras().containsKey("VERIFICATION_FILE_ID")) {
                verificationFileId = getIntent().getExtras().getLong("VERIFICATION_FILE_ID");
            }


            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(AppUtils.getText(R.string.my_account));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);


            mainActivity.setupBottomIcons(this);
            mainActivity.applyCounters(AppSession.instance.settings);
            setupTabs();
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(ex, true);
        }
    }

    public final void setupTabs() {

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager = viewPager;
        this.pagerAdapter = new ProfilePagerAdapter2(getSupportFragmentManager());

        mediaFragment = new ProfilePhotosFragment();
        locationFragment = new ProfileEditFragment2();
        aboutFragment = new ProfileEditFragment();
        settingsFragment = new BlockSettingsFragment();
        contactFragment = new SettingsFragment();
        tagsFragment = new NotificationSettingsFragment();

        // Labels are used as returned only when the running package name equals this constant; in
        // that case the secure label alone is uppercased. Otherwise every label goes through
        // normalizeLabel.
        boolean uppercaseLabel = "com.mobile.android.eris".equals(((MainActivity) TaskHandler.getInstance().context).getPackageName());
        pagerAdapter.addFragment(aboutFragment, uppercaseLabel ?  AppUtils.getText(R.string.aboutMe) : AppUtils.normalizeLabel(AppUtils.getText(R.string.aboutMe)));
        pagerAdapter.addFragment(locationFragment, uppercaseLabel ?  AppUtils.getText(R.string.my_location) : AppUtils.normalizeLabel(AppUtils.getText(R.string.my_location)));
        pagerAdapter.addFragment(mediaFragment, uppercaseLabel ?  AppUtils.getText(R.string.photos) : AppUtils.normalizeLabel(AppUtils.getText(R.string.photos)));
        pagerAdapter.addFragment(settingsFragment, uppercaseLabel ?  AppUtils.getText(R.string.secure).toUpperCase() : AppUtils.normalizeLabel(AppUtils.getText(R.string.secure)));
        pagerAdapter.addFragment(contactFragment, uppercaseLabel ?  AppUtils.getText(R.string.contact_info) : AppUtils.normalizeLabel(AppUtils.getText(R.string.contact_info)));
        pagerAdapter.addFragment(tagsFragment,uppercaseLabel ?  AppUtils.getText(R.string.notifications) : AppUtils.normalizeLabel(AppUtils.getText(R.string.notifications)));

        // The pager order here decides which fragment each activeTabIndex value selects.
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new UpdateUserPageChangeListener(this));

        tabLayout = (CustomTabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the tabs that getTabAt looks up.
        tabLayout.getTabAt(activeTabIndex).select();

    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 3 first goes to the photos adapter helper, then also reaches the grid
            // refresh below.
            if (requestCode == 3){
                mediaFragment.getAdapterHelper().onActivityResult(requestCode, resultCode, data);
            }

            if (requestCode == 4
                    || requestCode == 2
                    || requestCode == 3){

                // The grid is refreshed from the current user's photos only when its adapter
                // exists. Request 4 also reloads MainActivity's header image.
                if (mediaFragment.gridAdapter != null) {
                    mediaFragment.gridAdapter.updateItems(AppSession.instance.currentUser.getPhotos());

                    if (requestCode == 4){
                        mainActivity.loadHeaderImage(true);
                    }
                }
            } else if (requestCode == 7 && data != null) {
                // Bundle.getLong yields 0 for a missing key. subCityId comes from the countryCode
                // extra and is passed in that position to updateLocation.
                Long cityId = data.getExtras().getLong("locId");
                String regionCode = data.getExtras().getString("regionCode");
                String subCityId = data.getExtras().getString("countryCode");
                String cityName = data.getExtras().getString("city");

                locationFragment.updateLocation(cityId, subCityId, regionCode, cityName);
            }

            // Runs after the handling above, and also for requests not handled here.
            super.onActivityResult(requestCode, resultCode, data);

        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(ex, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home goes through onBackPressed rather than finish, and returning true keeps
                    // super from handling the item.
                    onBackPressed();
                    return true;
            }

            return super.onOptionsItemSelected(item);
        } catch (Throwable ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(ex, true);
            return true;
        }
    }
}
