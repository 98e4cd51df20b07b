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

    @Test
    public void searchSettingsGenderGoesIntoTheSearch() throws Exception {
        MainActivity main = signUp("Ada Lovelace", "ada@example.org", "secret12");
        Intent intent = new Intent(main.getApplicationContext(), SearchSettingsActivity.class);
        intent.putExtra("searchType", "search");
        SearchSettingsActivity settings = open(intent);
        click(settings, R.id.woman);
        click(settings, R.id.button_reset);

        assertTrue(settings.isFinishing());
        assertEquals("F", SyncManager.getInstance().getUserProfile().getCountry());
        assertTrue(PersonListTask.buildQueryString(), PersonListTask.buildQueryString().contains("sex=F"));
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
