package com.mobile.eris.activity;

import android.widget.Spinner;

import com.mobile.eris.AppRun;
import com.mobile.eris.model.ToggleItem;
import com.mobile.eris.profile.ProfileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The top list that the main screen's bottom bar opens: today's members by the gifts they accepted, or by the gifts they gave. */
@RunWith(RobolectricTestRunner.class)
public class TopListTest extends AppRun {

    static String token(String email) throws Exception {
        return post("/dologin", "userName=" + email + "&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
    }

    @Test
    public void todaysListsHaveTheMemberWhoAcceptedAGiftAndTheOneWhoGaveIt() throws Exception {
        long giver = ProfileTest.member("Gi Ver", "giver@example.org"), taker = ProfileTest.member("Ta Ker", "taker@example.org");
        String giverAuth = "userId=" + giver + "&token=" + token("giver@example.org"), takerAuth = "userId=" + taker + "&token=" + token("taker@example.org");
        post("/rest/gift/photo", giverAuth + "&profileId=" + taker + "&imageName=rose.png");
        String gift = post("/rest/gift/list", takerAuth).replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
        post("/rest/gift/approve", takerAuth + "&ids=" + gift);

        MainActivity main = signUp("Lis Ter", "lister@example.org", "secret12");
        new BottomMenuClickListener(main, 1).onClick(null);
        TopListActivity top = next(main);
        assertTrue(await(() -> top.presenter.gridView4.getAdapter() != null && top.presenter.gridView4.getAdapter().getCount() == 1));
        assertEquals(taker, (long) ((ToggleItem) top.presenter.gridView4.getAdapter().getItem(0)).getId());

        // the filter's second entry: the givers
        ((Spinner) top.presenter.rootView.findViewById(2131363006)).setSelection(1);
        assertTrue(await(() -> ((ToggleItem) top.presenter.gridView4.getAdapter().getItem(0)).getId() == giver));
        assertEquals(1, top.presenter.gridView4.getAdapter().getCount());
    }
}
