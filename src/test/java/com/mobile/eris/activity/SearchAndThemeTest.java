package com.mobile.eris.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.profile.PersonListTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deviceinfo.SyncManager;

import com.mobile.eris.profile.AccountSettingsTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import app.theme.AppTheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search settings and the theme picker, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndThemeTest extends AppRun {

    /** The drawer's uploaded photos with nobody near open the search settings: its controls show above the apply button, which runs the search again. */
    @Test
    public void searchSettingsGenderGoesIntoTheSearch() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemUploadedPhotos, 0);
        PhotoStackActivity stack = next(main);
        SearchSettingsActivity settings = next(stack);
        android.view.View apply = settings.findViewById(R.id.button_reset);
        for (int id : new int[] {R.id.rangeSlider, R.id.relocation_dude, R.id.woman}) {
            android.view.View shown = settings.findViewById(id), scroll = (android.view.View) shown.getParent().getParent();
            while (!(scroll instanceof android.widget.ScrollView)) scroll = (android.view.View) scroll.getParent();
            assertTrue(shown.getHeight() > 0 && scroll.getHeight() > 0 && scroll.getBottom() <= apply.getTop());
        }
        assertTrue(apply.getBottom() <= apply.getRootView().getHeight());
        // she has no city: the place dialog hides its city row, and its link reaches the selector
        assertTrue(selector(settings) != null);
        assertEquals(android.view.View.GONE, ((android.view.View) ShadowDialog.getLatestDialog().findViewById(R.id.loc_to_login).getParent()).getVisibility());
        click(settings, R.id.woman);
        click(settings, R.id.button_reset);

        assertTrue(settings.isFinishing());
        assertEquals("F", SyncManager.getInstance().getUserProfile().getCountry());
        assertTrue(PersonListTask.buildQueryString(), PersonListTask.buildQueryString().contains("sex=F"));
        int searches = AccountTest.log().split("/rest/match/candidates").length;
        org.robolectric.Shadows.shadowOf(stack).receiveResult(settings.getIntent(), Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(settings).getResultIntent());
        assertTrue(await(() -> AccountTest.log().split("/rest/match/candidates").length > searches));
    }

    /**
     * A member whose profile's place (country|region|city|city id) was set on another phone signs in; the drawer's uploaded
     * photos, nobody near: the search settings.
     */
    static SearchSettingsActivity searchSettings(String email, String place) throws Exception {
        placed(com.mobile.eris.profile.ProfileTest.member("Mae Jemison", email), email, place);
        MainActivity main = app.ui2.StoryViewTest.signIn(launch(), email);
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemUploadedPhotos, 0);
        return next(next(main));
    }

    /** A member's profile place (country|region|city|city id), set on his phone: his id. */
    static long placed(long id, String email, String place) throws Exception {
        String token = post("/dologin", "userName=" + email + "&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        post("/rest/user/update", "userId=" + id + "&token=" + token + "&type=person&key=location&value=" + place.replace("|", "%7C"));
        return id;
    }

    /** The search settings' place, touched where drawn: the place dialog, its words read on its white. */
    static android.app.Dialog places(SearchSettingsActivity search) {
        AccountSettingsTest.touch(search.findViewById(R.id.relocation_infobox));
        android.app.Dialog places = ShadowDialog.getLatestDialog();
        assertTrue(LiveViewerTest.read(places.findViewById(R.id.ways_to_define).getRootView()) >= 2);
        return places;
    }

    /** The search settings' place dialog, its link to the selector touched where drawn: the selector it opens. */
    static LocationSelectorActivity selector(SearchSettingsActivity search) {
        AccountSettingsTest.touch(places(search).findViewById(R.id.get_current_loc));
        return (LocationSelectorActivity) Robolectric.buildActivity(LocationSelectorActivity.class, shadowOf(search).peekNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aRegionOfHerCountryPickedForTheSearchIsKept() throws Exception {
        // her profile's place, set on another phone: Albania is her own country; the selector: the country, then its region
        SearchSettingsActivity search = searchSettings("mae.loc@example.org", "AL|11|Tirana|1101");
        LocationSelectorActivity where = selector(search);
        assertTrue(AccountSettingsTest.pick(where, "Albania"));
        assertTrue(await(() -> AccountSettingsTest.pick(where, "Durres")));
        AccountSettingsTest.returned(search, where);
        assertEquals("AL", search.settings.getCountryCode());
        assertEquals("Durres", search.settings.getCityName());
        assertEquals("Albania, Durres", ((android.widget.TextView) search.findViewById(R.id.relocation_dude)).getText().toString());
    }

    @Test
    public void thePlaceDialogsRowsChooseHerCityHerCountryOrAnywhere() throws Exception {
        // her profile's place has a city: each row of the dialog, touched where drawn, chooses its place and closes it
        SearchSettingsActivity search = searchSettings("mae.rows@example.org", "AL|11|Tirana|1101");
        int[] rows = {R.id.loc_to_login, R.id.loc_to_curr, R.id.ways_to_define};
        String[] chosen = {"Albania, Tirana", "Albania", "Anywhere"};
        for (int row = 0; row < rows.length; row++) {
            android.app.Dialog places = places(search);
            AccountSettingsTest.touch(places.findViewById(rows[row]));
            assertTrue(!places.isShowing());
            assertEquals(chosen[row], ((android.widget.TextView) search.findViewById(R.id.relocation_dude)).getText().toString());
        }
    }

    @Test
    public void chosenThemeStylesTheScreens() throws Exception {
        // the account screen's theme button (deleteAccountButton, as ProfileEditFragment binds it)
        MainActivity main = signUp("Ada Lovelace", "ada.theme@example.org", "secret12");
        click(main, R.id.btnViewProfile);
        Activity account = next(main);
        android.widget.Button theme = account.findViewById(R.id.deleteAccountButton);
        assertEquals("Theme", theme.getText().toString());
        AccountSettingsTest.touch(theme);
        ThemeActivity themes = next(account);
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        ThemeActivity again = next(themes);
        assertTrue(again.themeChanged);
        assertEquals(AppTheme.redTheme.styleId, AppTheme.getActivityTheme(again));
    }

    @Test
    public void theSelectorsCloseAndTheSettingsApplyIconAnswerATouch() throws Exception {
        SearchSettingsActivity search = searchSettings("mae.icons@example.org", "AL|11|Tirana|1101");
        // the place's selector: its close, drawn with its picture and touched where drawn, closes it
        LocationSelectorActivity where = selector(search);
        assertTrue(((android.widget.ImageView) where.findViewById(R.id.btnClose)).getDrawable() != null);
        AccountSettingsTest.touch(where.findViewById(R.id.btnClose));
        assertTrue(where.isFinishing());
        // the settings' apply icon: the search applied, the settings closed
        assertTrue(((android.widget.ImageView) search.findViewById(R.id.image_back)).getDrawable() != null);
        AccountSettingsTest.touch(search.findViewById(R.id.image_back));
        assertTrue(search.isFinishing());
    }
}
