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
import app.live.ui.GameSetupDialog;

import com.mobile.eris.R;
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
public class TeamsTest extends app.ui3.LiveScreenRun {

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
     * The team panel as the games list's survivor setup opens it: the host's stake, board size and
     * move limit typed, its teams box ticked and its start tapped (GameSetupDialog.onConfirm hands
     * the setup's game, whose rules allow two teams, to the panel while fewer than two teams exist).
     */
    static TeamPanel panel(LiveVideoBroadcastActivity live) throws Exception {
        GameSetupDialog setup = setup(live);
        setup.firstBox.performClick();
        setup.dialog.findViewById(R.id.dltv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (TeamPanel) live.screen.getGuestListController().teamState.worker;
    }

    /** The team panel with the host's two teams named on it. */
    static TeamPanel panel(LiveVideoBroadcastActivity live, String first, String second) throws Exception {
        TeamPanel panel = panel(live);
        addTeam(panel, first);
        addTeam(panel, second);
        return panel;
    }

    /** The games list's survivor setup, its fields typed as the host types them. */
    static GameSetupDialog setup(LiveVideoBroadcastActivity live) {
        openGame(live, R.id.session_btn_auto);
        GameSetupDialog setup = live.screen.getGuestListController().screenMode.getSession().dialogs;
        EditText[] fields = {setup.coinField, setup.sizeField, setup.limitField};
        for (int i = 0; i < 3; i++) {
            long now = android.os.SystemClock.uptimeMillis();
            fields[i].dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            fields[i].setText(new String[]{"50", "4", "100"}[i]);
        }
        return setup;
    }

    /** The panel's submit, which closes it, and the setup started again: with two teams the team game starts. */
    static void start(LiveVideoBroadcastActivity live, TeamPanel panel) {
        panel.rootView.findViewById(2131362387).performClick();
        setup(live).dialog.findViewById(R.id.dltv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theHostMakesTwoTeamsAndTheRoomGetsTheirList() throws Exception {
        LiveVideoBroadcastActivity live = stakedLive("host@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer("vic@x.org", host);
        TeamPanel panel = panel(live, "Reds", "Bob's");
        assertEquals(2, ((LinearLayout) panel.rootView.findViewById(2131362399)).getChildCount());
        assertEquals(View.VISIBLE, panel.rootView.findViewById(2131362387).getVisibility());

        // the team game's start (447 new) carries the list to the room
        start(live, panel);
        String got = game(vic, "teamData");
        assertTrue(got, got != null);
        // as a viewer's SessionController reads it (the socket turns &apos; back first)
        ArrayList<GroupInfo> teams = TeamJson.parseGroups(GameCallbacks.extractTag(got.replace("&apos;", "'"), "teamData"));
        assertEquals(2, teams.size());
        assertEquals("Reds", teams.get(0).groupId);
        assertEquals("Bobs", teams.get(1).groupId);
    }

    @Test
    public void aViewersJoinRequestWaitsForTheHostsApproval() throws Exception {
        LiveVideoBroadcastActivity live = stakedLive("host2@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer("vic2@x.org", host);
        TeamPanel panel = panel(live, "Reds", "Blues");
        GroupInfo reds = ((ArrayList<GroupInfo>) panel.model.teamState.host).get(0);

        // the viewer asks to join the Reds (teamUpdate REQ_JOIN, as his MatchScreen.sendTeamUpdate sends it): it waits on the host's side
        SeatsTest.send(vic, host, 447, "<game><g_type>SV</g_type><g_action>teamUpdate</g_action><g_teamId>" + reds.createdAt
                + "</g_teamId><g_actionType>REQ_JOIN</g_actionType></game>");
        assertTrue(await(() -> reds.members != null && reds.members.size() == 1));
        assertTrue(reds.requests == null || reds.requests.isEmpty());

        // the host approves him on the team's request list: the room hears it with the member, who joins the team
        ((LinearLayout) panel.rootView.findViewById(2131362399)).getChildAt(0).findViewById(2131364811).performClick();
        ShadowDialog.getLatestDialog().findViewById(2131362935).performClick();
        String approved = game(vic, "APP_REQ");
        assertTrue(approved, approved != null && approved.contains("pid:" + vic.id));
        assertTrue(await(() -> reds.requests != null && reds.requests.size() == 1 && reds.members.isEmpty()));
        assertEquals(Long.valueOf(vic.id), reds.requests.get(0).user.getId());
        // a waiting member from "Land O'Lakes": the list as the room gets it still reads back
        reds.requests.get(0).user.setCity("Land O'Lakes");
        assertEquals(1, TeamJson.parseGroups(((TeamJson) panel.model.teamState.content).toJsonString()).get(0).requests.size());
    }

    @Test
    public void underTheTwoTeamLimitNoThirdTeamIsOffered() throws Exception {
        LiveVideoBroadcastActivity live = stakedLive("host3@x.org");
        TeamPanel panel = panel(live);
        assertEquals(View.VISIBLE, panel.rootView.findViewById(2131362394).getVisibility());
        addTeam(panel, "Reds");
        addTeam(panel, "Blues");
        // the team game started, the game overlay's arrow opens the panel again under the game's rules
        start(live, panel);
        com.mobile.eris.profile.AccountSettingsTest.touch(live.screen.getGuestListController().panel.overlayView.findViewById(R.id.arrow_down_frame));
        assertEquals(View.GONE, panel.rootView.findViewById(2131362394).getVisibility());
    }

    @Test
    public void theTeamPanelReadsOnItsGroundItsAddButtonAddsATeamAndItsCloseClosesIt() throws Exception {
        LiveVideoBroadcastActivity live = stakedLive("host4@x.org");
        GameSetupDialog setup = setup(live);
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.firstBox);
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.dialog.findViewById(R.id.dltv));
        TeamPanel panel = (TeamPanel) live.screen.getGuestListController().teamState.worker;
        assertTrue(panel.dialog.isShowing());
        // its add button says what it does; its label, close and note read on the panel's ground
        int ground = ((android.graphics.drawable.ColorDrawable) panel.rootView.getBackground()).getColor();
        android.widget.TextView add = panel.rootView.findViewById(2131362394), label = panel.rootView.findViewById(2131362395), close = panel.rootView.findViewById(2131362392),
                note = panel.rootView.findViewById(R.id.match_description_textview);
        assertEquals("Add a team", add.getText().toString());
        assertEquals("Name a new team and pick its colour", label.getText().toString());
        assertTrue(play(() -> "This user is not in a party".equals(note.getText().toString())));
        for (android.widget.TextView word : new android.widget.TextView[] {label, close, note}) {
            assertTrue(word.isShown() && word.getHeight() > 0 && androidx.core.graphics.ColorUtils.calculateContrast(word.getCurrentTextColor(), ground) >= 3);
        }
        // add opens the team's dialog: the team named and saved shows on the panel under its underlined header
        app.ui2.StoryViewTest.tap(add);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(2131362401)).setText("Reds");
        app.ui2.StoryViewTest.tap(named.findViewById(2131362394));
        assertEquals(1, ((LinearLayout) panel.rootView.findViewById(2131362399)).getChildCount());
        android.widget.TextView header = panel.rootView.findViewById(2131362412);
        assertTrue(header.isShown() && androidx.core.graphics.ColorUtils.calculateContrast(header.getCurrentTextColor(), ground) >= 3);
        assertEquals("Teams", header.getText().toString());
        assertEquals(1, ((android.text.Spanned) header.getText()).getSpans(0, 5, android.text.style.UnderlineSpan.class).length);
        // close, tapped where drawn, closes the panel
        app.ui2.StoryViewTest.tap(close);
        assertTrue(!panel.dialog.isShowing());
    }

    /** The add dialog that the team panel's add button, touched where drawn, opens from the survivor setup's teams box. */
    static Dialog addDialog(LiveVideoBroadcastActivity live) {
        GameSetupDialog setup = setup(live);
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.firstBox);
        com.mobile.eris.profile.AccountSettingsTest.touch(setup.dialog.findViewById(R.id.dltv));
        TeamPanel panel = (TeamPanel) live.screen.getGuestListController().teamState.worker;
        com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(2131362394));
        return ShadowDialog.getLatestDialog();
    }

    /** The colour picker's swatches, in their row's order. */
    static ArrayList<View> swatches(View view, ArrayList<View> found) {
        if (view.getBackground() instanceof android.graphics.drawable.ColorDrawable && view.hasOnClickListeners()) found.add(view);
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) swatches(((android.view.ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void anAddedTeamIsACardOfItsNameOnTheColourPickedInItsDialog() throws Exception {
        LiveVideoBroadcastActivity live = stakedLive("host5@x.org");
        Dialog add = addDialog(live);
        EditText name = add.findViewById(2131362401);
        View save = add.findViewById(2131362394);
        int[] nameAt = new int[2], saveAt = new int[2];
        name.getLocationInWindow(nameAt);
        save.getLocationInWindow(saveAt);
        assertTrue("the name field comes before Save", nameAt[1] + name.getHeight() <= saveAt[1]);
        name.setText("Falcons");
        // the dialog's colour swatch, touched where drawn, opens the colour picker: red picked there
        com.mobile.eris.profile.AccountSettingsTest.touch(add.findViewById(2131362393));
        Dialog picker = ShadowDialog.getLatestDialog();
        for (View swatch : swatches(picker.getWindow().getDecorView(), new ArrayList<>()))
            if (((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor() == android.graphics.Color.RED) com.mobile.eris.profile.AccountSettingsTest.touch(swatch);
        com.mobile.eris.profile.AccountSettingsTest.touch(save);
        // the panel shows the team's card: its name drawn on its card of that colour, readable there
        TeamPanel panel = (TeamPanel) live.screen.getGuestListController().teamState.worker;
        View card = ((LinearLayout) panel.rootView.findViewById(2131362399)).getChildAt(0);
        androidx.cardview.widget.CardView colour = card.findViewById(2131362393);
        android.widget.TextView named = card.findViewById(2131362400);
        android.graphics.Rect drawn = new android.graphics.Rect();
        assertTrue(colour.getGlobalVisibleRect(drawn) && drawn.width() > 0 && drawn.height() > 0);
        assertTrue(named.getGlobalVisibleRect(drawn) && drawn.width() > 0 && named.getParent() == colour);
        assertEquals("Falcons", named.getText().toString());
        assertEquals(android.graphics.Color.RED, colour.getCardBackgroundColor().getDefaultColor());
        int ground = androidx.core.graphics.ColorUtils.compositeColors(((android.graphics.drawable.ColorDrawable) named.getBackground()).getColor(), android.graphics.Color.RED);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(named.getCurrentTextColor(), ground) >= 4.5);
    }

    @Test
    public void eachColourOfThePickerIsTouchedAndPickedAndItsCancelReads() throws Exception {
        LiveVideoBroadcastActivity live = stakedLive("host6@x.org");
        androidx.cardview.widget.CardView colour = addDialog(live).findViewById(2131362393);
        for (int i = 0; ; i++) {
            com.mobile.eris.profile.AccountSettingsTest.touch(colour);
            android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            View window = picker.getWindow().getDecorView();
            ArrayList<View> swatches = swatches(window, new ArrayList<>());
            if (i == swatches.size()) {
                // its Cancel reads on its ground and closes it
                android.widget.Button cancel = picker.getButton(android.app.AlertDialog.BUTTON_NEGATIVE);
                int ground = ((android.graphics.drawable.ColorDrawable) window.getBackground()).getColor();
                assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(cancel.getCurrentTextColor(), ground) >= 4.5);
                com.mobile.eris.profile.AccountSettingsTest.touch(cancel);
                assertTrue(!picker.isShowing());
                return;
            }
            // the swatch drawn whole inside the window, touched there, is the dialog's colour
            View swatch = swatches.get(i);
            int[] at = new int[2];
            swatch.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + swatch.getWidth() <= window.getWidth() && swatch.getWidth() > 0);
            com.mobile.eris.profile.AccountSettingsTest.touch(swatch);
            assertTrue(!picker.isShowing());
            assertEquals(((android.graphics.drawable.ColorDrawable) swatch.getBackground()).getColor(), colour.getCardBackgroundColor().getDefaultColor());
        }
    }
}
