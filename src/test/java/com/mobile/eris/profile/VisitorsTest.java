/*
 * These tests seed a member whose profile another member has fetched, then open the profile-views
 * menu entry on the main screen and check the visitor grid it fills. visited builds that state in
 * a fixed order: the visitor account, its login token, the host's sign-up, then the profile
 * request. One test clicks the single row and expects a ProfileActivity for the visitor; the other
 * long-presses the row and deletes it through the selection bar and a confirming dialog.
 */
package com.mobile.eris.profile;

import android.widget.GridView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Booking;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui4.AppSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The visitors page of the main screen's menu: who opened the user's profile, each opening their own profile. */
@RunWith(RobolectricTestRunner.class)
public class VisitorsTest extends AppRun {

    /** A new account signed up here, whose profile another member opened on his phone: his id. */
    static long visited(String name, String email, String visitorName, String visitorEmail) throws Exception {
        long visitor = ProfileTest.member(visitorName, visitorEmail);
        // The whole response is replaced by the captured token value, and (?s) lets the pattern
        // span line breaks.
        String token = post("/dologin", "userName=" + visitorEmail + "&password=secret12").replaceAll("(?s).*\"token\":\"(\\w+)\".*", "$1");
        signUp(name, email, "secret12");
        // This must follow signUp, because the current session user it reads is then the new host,
        // so the profile fetched is the host's.
        post("/rest/profile/get", "userId=" + visitor + "&token=" + token + "&profileId=" + AppSession.instance.currentUser.getUserId());
        return visitor;
    }

    @Test
    public void aMemberWhoOpenedTheProfileIsListedAndOpensTheirs() throws Exception {
        long visitor = visited("Ho St", "host@example.org", "Vi Sitor", "visitor@example.org");
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;

        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileViews, 0);
        GridView visitors = main.findViewById(R.id.gridView1);
        // The grid fills after the menu action returns, so the single row is awaited rather than
        // read at once.
        assertTrue(await(() -> visitors.getAdapter() != null && visitors.getAdapter().getCount() == 1));
        // The visitor's display name is held in the item's status, not on the item itself.
        assertEquals("Vi Sitor", ((Booking) visitors.getAdapter().getItem(0)).getStatus().getName());

        visitors.performItemClick(null, 0, 0);
        // The launch is read from Robolectric's record of started activities rather than from a
        // running screen.
        android.content.Intent profile = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.mobile.eris.activity.ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The default of 0 makes a missing extra fail, since it differs from the visitor's id.
        assertEquals(visitor, profile.getLongExtra("PROFILE_ID", 0));
    }

    @Test
    public void aSelectedVisitorIsDeletedFromTheSelectionBar() throws Exception {
        visited("Ow Ner", "owner@example.org", "Gu Est", "guest@example.org");
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        // paused under the sign-in screens, the main screen is resumed once they finished, as the phone does (the harness
        // runs no screen's lifecycle under another): its own onResume tells the tracker, where the selection bar looks it up
        android.app.Instrumentation phone = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(main);
        phone.callActivityOnResume(main);
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemProfileViews, 0);
        GridView visitors = main.findViewById(R.id.gridView1);
        assertTrue(await(() -> visitors.getAdapter() != null && visitors.getAdapter().getCount() == 1));

        // The listener is called directly with a row view built by the adapter, the way a long
        // press on row 0 would deliver it.
        visitors.getOnItemLongClickListener().onItemLongClick(visitors, visitors.getAdapter().getView(0, null, visitors), 0, 0);
        androidx.appcompat.widget.Toolbar bar = main.findViewById(R.id.toolbar_default);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        // The bar's title shows how many visitors are selected.
        assertEquals("1", bar.getTitle().toString());
        click(main, R.id.ls_chat_more_btn);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // Confirming the dialog empties the grid and hides the selection bar again.
        assertTrue(await(() -> visitors.getAdapter().getCount() == 0));
        assertEquals(android.view.View.GONE, bar.getVisibility());
    }
}
