package app.broadcast.team;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.broadcast.seats.SeatsTest;
import R.GameCallbacks;

import app.group.GroupInfo;
import app.roster.TeamJson;
import app.ui3.RoundState;
import app.ui3.SessionController;
import app.ui3.WordGameTest;

import com.mobile.eris.AppRun;
import com.mobile.eris.activity.ChatTest;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teams of a live game: the host makes them on the team panel, the room gets their list. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest extends AppRun {

    /** A team named on the panel's add dialog and saved. */
    static void addTeam(TeamPanel panel, String name) {
        panel.rootView.findViewById(2131362394).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(2131362401)).setText(name);
        add.findViewById(2131362394).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next game message (447) of that action that the peer hears. */
    static String game(ChatTest.Peer peer, String action) throws Exception {
        for (String got; (got = SeatsTest.heard(peer, 447)) != null; ) if (got.contains(action)) return got;
        return null;
    }

    /**
     * A word game runs on the host's screen (teams go to the room only while a game runs) and the
     * game overlay's team button (ClickHandler 0) opens the team panel under the game's rules: with
     * or without the two-team limit (under which submitTeams sends nothing).
     */
    static TeamPanel panel(LiveVideoBroadcastActivity live, boolean unlimited) throws Exception {
        SessionController games = live.screen.getGuestListController();
        SeatsTest.diamonds(live, 500);
        games.showModeDialog("WG");
        assertNull(WordGameTest.start(games.state, "Capital of France?", "Paris", "100", "60"));
        TeamPanel panel = (TeamPanel) games.teamState.worker;
        RoundState rules = new RoundState();
        rules.unlimitedTeams = unlimited;
        panel.setup(rules, null);
        return panel;
    }

    @Test
    public void theHostMakesTwoTeamsAndTheRoomGetsTheirList() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer("vic@x.org", host);
        TeamPanel panel = panel(live, true);
        addTeam(panel, "Reds");
        addTeam(panel, "Bob's");
        assertEquals(2, ((LinearLayout) panel.rootView.findViewById(2131362399)).getChildCount());
        View submit = panel.rootView.findViewById(2131362387);
        assertEquals(View.VISIBLE, submit.getVisibility());

        // submit closes the panel, whose dismissal sends the list to the room (447)
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String got = game(vic, "teamList");
        assertTrue(got, got != null);
        // as a viewer's SessionController reads it (the socket turns &apos; back first)
        ArrayList<GroupInfo> teams = TeamJson.parseGroups(GameCallbacks.extractTag(got.replace("&apos;", "'"), "teamList"));
        assertEquals(2, teams.size());
        assertEquals("Reds", teams.get(0).groupId);
        assertEquals("Bobs", teams.get(1).groupId);
    }

    @Test
    public void aViewersJoinRequestWaitsForTheHostsApproval() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host2@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer("vic2@x.org", host);
        TeamPanel panel = panel(live, true);
        addTeam(panel, "Reds");
        addTeam(panel, "Blues");
        GroupInfo reds = ((ArrayList<GroupInfo>) panel.model.teamState.host).get(0);

        // the viewer asks to join the Reds (teamUpdate REQ_JOIN, as his MatchScreen.sendTeamUpdate sends it): it waits on the host's side
        SeatsTest.send(vic, host, 447, "<game><g_type>WG</g_type><g_action>teamUpdate</g_action><g_teamId>" + reds.createdAt
                + "</g_teamId><g_actionType>REQ_JOIN</g_actionType></game>");
        assertTrue(await(() -> reds.members != null && reds.members.size() == 1));
        assertTrue(reds.requests == null || reds.requests.isEmpty());

        // the host approves him on the team's request list: the room hears it with the member, who joins the team
        TeamPanel.showTeamMembers(panel, reds);
        ShadowDialog.getLatestDialog().findViewById(2131362935).performClick();
        String approved = game(vic, "APP_REQ");
        assertTrue(approved, approved != null && approved.contains("pid:" + vic.id));
        assertTrue(await(() -> reds.requests != null && reds.requests.size() == 1 && reds.members.isEmpty()));
        assertEquals(Long.valueOf(vic.id), reds.requests.get(0).user.getId());
    }

    @Test
    public void underTheTwoTeamLimitNoThirdTeamIsOffered() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host3@x.org");
        TeamPanel panel = panel(live, false);
        assertEquals(View.VISIBLE, panel.rootView.findViewById(2131362394).getVisibility());
        addTeam(panel, "Reds");
        addTeam(panel, "Blues");
        panel.setup(panel.rules, null);
        assertEquals(View.GONE, panel.rootView.findViewById(2131362394).getVisibility());
    }
}
