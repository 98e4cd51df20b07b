package com.mobile.eris.activity;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.model.ToggleItem;
import com.mobile.eris.profile.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The top list: from the main screen's bottom bar, today's members by the gifts they accepted or gave; from a member's profile, told when they are not on it. */
@RunWith(RobolectricTestRunner.class)
public class TopListTest extends AppRun {

    static String token(String email) throws Exception {
        return post("/dologin", "userName=" + email + "&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
    }

    /** The top list that a member's profile menu opens, once its list is in. */
    static TopListActivity fromProfile(MainActivity main, long member) throws Exception {
        ProfileActivity profile = ProfileTest.profile(main, member);
        shadowOf(profile).clickMenuItem(R.id.tim_menu_item);
        TopListActivity top = next(profile);
        assertTrue(await(() -> top.presenter.gridView4.getAdapter() != null && top.presenter.gridView4.getAdapter().getCount() == 1));
        return top;
    }

    /** A photo gift from the giver accepted by the taker, two new members: their ids. */
    static long[] acceptedGift(String giverName, String giverEmail, String takerName, String takerEmail) throws Exception {
        long giver = ProfileTest.member(giverName, giverEmail), taker = ProfileTest.member(takerName, takerEmail);
        String giverAuth = "userId=" + giver + "&token=" + token(giverEmail), takerAuth = "userId=" + taker + "&token=" + token(takerEmail);
        // the giver's coins, bought by a web order (paid as the test's own call says), pay the photo gift's price
        webCoins(giverAuth, "coin500");
        post("/rest/gift/photo", giverAuth + "&profileId=" + taker + "&imageName=rose.png");
        String gift = post("/rest/gift/list", takerAuth).replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        post("/rest/gift/approve", takerAuth + "&ids=" + gift);
        return new long[] {giver, taker};
    }

    /** The top list that the people tabs' bottom bar opens: its top list button. */
    static TopListActivity fromBottomBar(MainActivity main) throws Exception {
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileTabs, 0);
        click(main, R.id.actionBtn);
        return next(main);
    }

    @Test
    public void todaysListsHaveTheMemberWhoAcceptedAGiftAndTheOneWhoGaveIt() throws Exception {
        long[] gift = acceptedGift("Gi Ver", "giver@example.org", "Ta Ker", "taker@example.org");
        long giver = gift[0], taker = gift[1];

        MainActivity main = signUp("Lis Ter", "lister@example.org", "secret12");
        TopListActivity top = fromBottomBar(main);
        assertTrue(await(() -> top.presenter.gridView4.getAdapter() != null && top.presenter.gridView4.getAdapter().getCount() == 1));
        assertEquals(taker, (long) ((ToggleItem) top.presenter.gridView4.getAdapter().getItem(0)).getId());
        // the member's row is laid out with a height
        assertTrue(await(() -> top.presenter.gridView4.getChildCount() > 0 && top.presenter.gridView4.getChildAt(top.presenter.gridView4.getChildCount() - 1).getHeight() > 0));

        // a row opens the member's card over the list, with who gave them most; back closes the card, then the list
        top.presenter.gridView4.getAdapter().getView(0, null, top.presenter.gridView4).performClick();
        View card = top.findViewById(R.id.layout_overlay);
        View mostGiven = card.findViewById(R.id.top_list_panel_view_11);
        assertTrue(await(() -> mostGiven.getVisibility() == View.VISIBLE));
        assertTrue(((TextView) mostGiven.findViewById(R.id.top_list_adapter_view_7)).getText().toString().startsWith("Gi Ver"));
        assertEquals(View.VISIBLE, card.getVisibility());
        top.onBackPressed();
        assertTrue(await(() -> card.getVisibility() == View.GONE));
        assertFalse(top.isFinishing());

        // the filter's second entry: the givers
        ((Spinner) top.presenter.rootView.findViewById(2131363006)).setSelection(1);
        assertTrue(await(() -> ((ToggleItem) top.presenter.gridView4.getAdapter().getItem(0)).getId() == giver));
        assertEquals(1, top.presenter.gridView4.getAdapter().getCount());

        // from a member's profile: the receivers' list, told when that member is not on it
        assertNull(fromProfile(main, taker).snackbar);
        assertEquals(main.getString(2131952173), ((TextView) fromProfile(main, giver).snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aRowsPositionUnderThePodiumHeaderLooksUpItsMember() throws Exception {
        acceptedGift("Ro Wgiver", "rowgiver@example.org", "Ro Wtaker", "rowtaker@example.org");
        TopListActivity top = fromBottomBar(signUp("Ro Ws", "rows@example.org", "secret12"));
        com.mobile.eris.custom.CustomGridView grid = top.presenter.gridView4;
        assertTrue(await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && grid.getChildCount() > 1));
        // the list's first row, drawn under the podium header's row: the grid's lookup at the row's position gives its member
        int position = grid.getPositionForView(grid.getChildAt(1));
        assertSame(grid.getAdapter().getItem(0), grid.getItemAtPosition(position));
        assertEquals(grid.getAdapter().getItemId(0), grid.getItemIdAtPosition(position));
    }

    @Test
    public void thePeriodButtonsPickTheirPeriod() throws Exception {
        MainActivity main = signUp("Pe Riod", "period@example.org", "secret12");
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileTabs, 0);
        click(main, R.id.actionBtn);
        TopListActivity top = next(main);
        // its 30 days button (ClickHandler2 3, cmdPeriod): the month's list
        top.findViewById(R.id.cmdPeriod).performClick();
        assertEquals("PMO", top.presenter.period);
    }

    @Test
    public void itsCloseTipAndChosenPeriodAreDrawnAndAnswerATouch() throws Exception {
        MainActivity main = signUp("Ti Ps", "tips@example.org", "secret12");
        // the people tabs' bottom bar: its top list button, touched where drawn
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileTabs, 0);
        com.mobile.eris.profile.AccountSettingsTest.touch(main.findViewById(R.id.actionBtn));
        TopListActivity top = next(main);
        // today's list: its chosen period's word reads on its ground
        android.widget.Button today = top.findViewById(R.id.cmdAllTime);
        int ground = ((android.graphics.drawable.BitmapDrawable) today.getBackground()).getBitmap().getPixel(0, 0);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(today.getCurrentTextColor(), ground) >= 4.5);
        // the filter's tip control shows its tip under the filter
        com.mobile.eris.profile.AccountSettingsTest.touch(top.findViewById(R.id.top_list_panel_view_16));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        android.view.ViewGroup window = (android.view.ViewGroup) top.getWindow().getDecorView();
        String tip = null;
        for (int i = 0; i < window.getChildCount(); i++)
            if (window.getChildAt(i) instanceof popup.PopupView) tip = ((TextView) ((android.view.ViewGroup) window.getChildAt(i)).getChildAt(0)).getText().toString();
        assertEquals(top.getString(R.string.button_click_handler_text), tip);
        // its close closes the list
        com.mobile.eris.profile.AccountSettingsTest.touch(top.findViewById(R.id.top_list_panel_view));
        assertTrue(top.isFinishing());
    }
}
