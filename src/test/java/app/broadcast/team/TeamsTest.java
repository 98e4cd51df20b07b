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

    @Test
    public void theHostMakesTwoTeamsAndTheRoomGetsTheirList() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer("vic@x.org", host);
        // a word game runs (teams go to the room only while a game runs)
        SessionController games = live.screen.getGuestListController();
        live.screen.room.setDiamonds(500);
        games.showModeDialog("WG");
        assertNull(WordGameTest.start(games.state, "Capital of France?", "Paris", "100", "60"));

        // the game overlay's team button (ClickHandler 0) opens the panel under the game's rules (here
        // without the two-team limit, under which submitTeams sends nothing); the host adds two teams
        TeamPanel panel = (TeamPanel) games.teamState.worker;
        RoundState rules = new RoundState();
        rules.unlimitedTeams = true;
        panel.setup(rules, null);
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
}
