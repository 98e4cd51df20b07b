package com.mobile.eris.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.profile.PersonListTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deviceinfo.SyncManager;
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
        click(settings, R.id.woman);
        click(settings, R.id.button_reset);

        assertTrue(settings.isFinishing());
        assertEquals("F", SyncManager.getInstance().getUserProfile().getCountry());
        assertTrue(PersonListTask.buildQueryString(), PersonListTask.buildQueryString().contains("sex=F"));
        int searches = AccountTest.log().split("/rest/match/candidates").length;
        org.robolectric.Shadows.shadowOf(stack).receiveResult(settings.getIntent(), Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(settings).getResultIntent());
        assertTrue(await(() -> AccountTest.log().split("/rest/match/candidates").length > searches));
    }

    @Test
    public void chosenThemeStylesTheScreens() throws Exception {
        Activity login = launch();
        ThemeActivity themes = open(new Intent(login, ThemeActivity.class));
        RecyclerView list = themes.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        ThemeActivity again = next(themes);
        assertTrue(again.themeChanged);
        assertEquals(AppTheme.redTheme.styleId, AppTheme.getActivityTheme(again));
    }
}
