package app.ui3;

import android.widget.GridView;

import com.google.android.material.navigation.NavigationView;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.activity.MatchesActivity;
import com.mobile.eris.model.ProfileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import R.ActionClickListener4;
import R.MatchCandidateController;
import app.streaming.mux.TaskHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Next match on a live broadcast: the host likes a candidate on the candidate's tile, the choice
 * goes to the room, and the match is kept and shown on the matches screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesTest extends LiveScreenRun {

    @Test
    public void theCandidateTheHostLikesIsListedAmongTheMatchesNotTheOneHePasses() throws Exception {
        long bob = new org.json.JSONObject(post("/createaccount", "name=Bob&email=bob@x.org&password=secret12&sex=M"))
                .getJSONArray("data").getJSONObject(0).getLong("id");
        LiveVideoBroadcastActivity screen = goLive();
        MainActivity main = (MainActivity) TaskHandler.getInstance().context;
        // the price of a next match, the config's nextMatchPrice
        assertEquals(30, screen.screen.nextMatchController.waitSeconds);

        // the pass button of one candidate's tile, the like button of the other's
        long carl = new org.json.JSONObject(post("/createaccount", "name=Carl&email=carl@x.org&password=secret12&sex=M"))
                .getJSONArray("data").getJSONObject(0).getLong("id");
        new ActionClickListener4(screen.screen.layoutManager, MatchCandidateController.buildProfileRecord(viewer(carl, "Carl")), 1).onClick(null);
        new ActionClickListener4(screen.screen.layoutManager, MatchCandidateController.buildProfileRecord(viewer(bob, "Bob")), 0).onClick(null);
        assertTrue(await(() -> app.deviceinfo.SyncManager.getInstance().getMatches() != null));

        NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuItemMatches, 0);
        MatchesActivity matches = next(main);
        GridView grid = matches.findViewById(R.id.matchesgrid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Bob", ((ProfileInfo) grid.getAdapter().getItem(0)).getName());
        // his row, a candidate without an age, reads his name
        assertEquals("Bob", ((android.widget.TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.titleText)).getText().toString());
    }

    @Test
    public void joiningANextMatchWithFewerCoinsThanItsPriceOffersCoinsAndSendsNothing() throws Exception {
        com.mobile.eris.activity.ChatTest.Peer host = new com.mobile.eris.activity.ChatTest.Peer("Hostn", "hostn@x.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity screen = com.mobile.eris.activity.LiveViewerTest.watch(host, "viewern@x.org");
        // the host turns next match on, as his screen tells the room (442 enabledisable): the viewer's join overlay
        app.broadcast.seats.SeatsTest.send(host, app.ui4.AppSession.instance.currentUser.getUserId(), 442, "<nm_action>enabledisable</nm_action><nm_enabled>true</nm_enabled>");
        assertTrue(await(() -> screen.findViewById(R.id.nextmatch_overlay) != null));
        screen.findViewById(R.id.nextmatch_overlay).performClick();
        // the join dialog's start button, with no coins against the price of 30
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_startnextmatch).performClick();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt != null && prompt.isShowing());
        assertEquals(screen.getString(R.string.no_coin_txt), ((android.widget.TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }
}
