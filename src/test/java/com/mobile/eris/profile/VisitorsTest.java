package com.mobile.eris.profile;

import android.widget.GridView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The visitors page of the main screen's menu: who opened the user's profile, each opening their own profile. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest extends AppRun {

    @Test
    public void aMemberWhoOpenedTheProfileIsListedAndOpensTheirs() throws Exception {
        long visitor = ProfileTest.member("Vi Sitor", "visitor@example.org");
        String token = post("/dologin", "userName=visitor@example.org&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        MainActivity main = signUp("Ho St", "host@example.org", "secret12");
        post("/rest/profile/get", "userId=" + visitor + "&token=" + token + "&profileId=" + AppSession.instance.currentUser.getUserId());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.menuItemProfileViews));
        GridView visitors = main.findViewById(R.id.gridView1);
        assertTrue(await(() -> visitors.getAdapter() != null && visitors.getAdapter().getCount() == 1));
        assertEquals("Vi Sitor", ((Booking) visitors.getAdapter().getItem(0)).getStatus().getName());

        visitors.performItemClick(null, 0, 0);
        android.content.Intent profile = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.mobile.eris.activity.ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(visitor, profile.getLongExtra("PROFILE_ID", 0));
    }
}
