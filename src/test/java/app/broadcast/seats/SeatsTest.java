package app.broadcast.seats;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import R.LivePlayerController;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.ChatTest;
import com.mobile.eris.activity.LiveBroadcastTest;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.Member;
import com.mobile.eris.socket.WebSocket;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The seats of a live broadcast: the host opens them beside the stream, the room hears their count. */
@RunWith(RobolectricTestRunner.class)
public class SeatsTest extends AppRun {

    static MainActivity main;

    /** The host's broadcast, started through the broadcast request, with its socket connected. */
    public static LiveVideoBroadcastActivity hostLive(String email) throws Exception {
        LiveBroadcastTest.bind(WebSocket.class);
        LiveBroadcastTest.bind(BroadcasterService.class);
        main = signUp("Host", email, "secret12");
        await(() -> main.socket != null && main.socket.isConnected());
        return LiveBroadcastTest.goLive(main);
    }

    /** A viewer of the host's broadcast: joined as /rest/live/join keeps viewers. */
    public static ChatTest.Peer viewer(String email, long host) throws Exception {
        ChatTest.Peer viewer = new ChatTest.Peer("Vic", email);
        post("/rest/live/join", "token=" + viewer.token + "&userId=" + viewer.id + "&profileId=" + host);
        return viewer;
    }

    /** A live event (pt 400) of the viewer's to the host's room. */
    public static void send(ChatTest.Peer viewer, long host, int code, String text) throws Exception {
        send(viewer, "Vic", host, code, text);
    }

    /** A live event of the viewer's under that name. */
    public static void send(ChatTest.Peer viewer, String name, long host, int code, String text) throws Exception {
        viewer.socket.sendText("{\"mtype\":\"chat\",\"targetUserId\":\"" + host + "\",\"chatMsg\":\"<id>" + System.nanoTime() + "</id><fp>" + viewer.id
                + "</fp><tp>" + host + "</tp><pt>400</pt><name>" + name + "</name><pid>" + viewer.photo + "</pid><msg>" + text + "</msg><sex>M</sex><st>" + code + "</st><sb></sb>\"}", true).get(10, TimeUnit.SECONDS);
    }

    /** The viewer who gives the hosts' rooms their diamonds, his coins bought once on the server that keeps that store. */
    static ChatTest.Peer patron;
    static java.io.File patronStore;

    /** The patron, whose coins a web order bought (paid as the test's own call says), joined to the host's room. */
    public static ChatTest.Peer patron(long host) throws Exception {
        if (patronStore != store) {
            patronStore = store;
            patron = new ChatTest.Peer("Pat", "patron@x.org");
            webCoins("token=" + patron.token + "&userId=" + patron.id, "coin5000");
        }
        post("/rest/live/join", "token=" + patron.token + "&userId=" + patron.id + "&profileId=" + host);
        return patron;
    }

    /** The host's room holds at least that many diamonds, given as viewers give them: the patron sends the host the catalogue's star (100) enough times. */
    public static void diamonds(LiveVideoBroadcastActivity live, int wanted) throws Exception {
        com.mobile.eris.model.LiveRoom room = live.screen.room;
        int missing = wanted - (room.getDiamonds() == null ? 0 : room.getDiamonds());
        if (missing <= 0) return;
        send(patron(room.getHostId()), room.getHostId(), 404, "2|100@/stickers/grpg/star_100.png|<gcnt>" + (missing + 99) / 100 + "</gcnt><gtype>0</gtype>");
        assertTrue(await(() -> room.getDiamonds() != null && room.getDiamonds() >= wanted));
    }

    /** The next live event of that code that the viewer hears. */
    public static String heard(ChatTest.Peer viewer, int code) throws Exception {
        for (String got; (got = viewer.next("400")) != null; ) if (got.contains("<st>" + code + "</st>")) return got;
        return null;
    }

    /** The room's state as the viewer's own join (401) comes back to him; the host's own 401, sent 5 s after its start, is passed over. */
    static String joined(ChatTest.Peer viewer, long host) throws Exception {
        send(viewer, host, 401, "");
        for (String got; (got = heard(viewer, 401)) != null; ) if (got.contains("<fp>" + viewer.id + "</fp>")) return got;
        return null;
    }

    /** Taps an item of the host's options menu, opened as its menu button opens it. */
    public static void menuItem(LiveVideoBroadcastActivity live, int item) {
        live.findViewById(R.id.live_menu_button).performClick();
        live.screen.optionsMenu.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the requests badge where drawn: the first (newest) row drawn in the list it opens. */
    static android.view.View firstRequest(LiveVideoBroadcastActivity live) {
        app.ui2.StoryViewTest.tap(live.findViewById(R.id.txtFriendBadge));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((android.widget.GridView) live.findViewById(R.id.moodLayout).findViewById(R.id.grid)).getChildAt(0);
    }

    /** Taps the requests badge, then the first request's accept button where the list draws it. */
    static void acceptFirstRequest(LiveVideoBroadcastActivity live) {
        app.ui2.StoryViewTest.tap(firstRequest(live).findViewById(R.id.primaryButton));
    }

    /** Taps a row of the seat dialog last shown. */
    static void pick(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void aViewerAsksForASeatAndTheHostInvitesHim() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = viewer("vic@x.org", host);

        // the viewer asks to join the stage (405): the host's request list holds him
        send(vic, host, 405, "true");
        assertTrue(await(() -> live.screen.joinRequests.size() == 1));
        assertEquals(vic.id, ((Member) live.screen.joinRequests.get(0)).getJoinedAt().longValue());

        // the host opens the requests by their badge and accepts (the row's primary button): the viewer is invited (408)
        assertEquals("1", ((android.widget.TextView) live.findViewById(R.id.txtFriendBadge)).getText().toString());
        acceptFirstRequest(live);
        String invite = heard(vic, 408);
        assertTrue(invite, invite != null && invite.contains("<msg>true</msg>"));
        assertTrue(live.screen.joinRequests.isEmpty());
        // its last request answered, the list's panel closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, ((android.view.ViewGroup) live.findViewById(R.id.moodLayout)).getChildCount());
    }

    @Test
    public void aThirdRequestAsksForSeatsFirstAndTheRoomLearnsTheirCount() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host2@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer[] viewers = {viewer("a@x.org", host), viewer("b@x.org", host), viewer("c@x.org", host)};
        // the host's own join (401), sent 5 s after its start, is answered with the room's state: it goes before the seats change
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String own = heard(viewers[0], 401);
        assertTrue(own, own.contains("<fp>" + host + "</fp>"));
        for (ChatTest.Peer v : viewers) send(v, host, 405, "false");
        assertTrue(await(() -> live.screen.joinRequests.size() == 3));
        BroadcastSeatManager seats = (BroadcastSeatManager) live.screen.getSeatManager();

        // with three asking and no seats, accepting one asks first; yes opens two seats, and the room hears it (445)
        acceptFirstRequest(live);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seats.enabled);
        assertEquals(2, seats.seatCount);
        assertNotNull(seats.seatsLayout.getParent());
        String two = heard(viewers[1], 445);
        assertTrue(two, two.contains("<co_enabled>true</co_enabled><co_seats>2</co_seats>"));

        // the seat strip's settings (ConfirmClickListener 0) make them nine; one who joins later is told of nine
        seats.seatsLayout.findViewById(R.id.settings_button).performClick();
        pick(R.id.live_actors_seats_settings_seats_9_relative_layout);
        assertEquals(9, seats.seatCount);
        assertTrue(heard(viewers[1], 445).contains("<co_seats>9</co_seats>"));
        String state = joined(viewers[2], host);
        assertTrue(state, state.contains("<bco>true</bco><bco_seats>9</bco_seats>"));

        // the host menu's seat item: a row only moves the check mark, the dialog's button applies it (six)
        menuItem(live, R.id.action_get_interactive_layer);
        pick(R.id.live_actors_seats_settings_seats_6_relative_layout);
        assertEquals(9, seats.seatCount);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(6, seats.seatCount);
        assertTrue(heard(viewers[1], 445).contains("<co_seats>6</co_seats>"));

        // the host menu's seat dialog hides them (its hide row): the room hears so, and a joiner is told of none
        menuItem(live, R.id.action_get_interactive_layer);
        pick(R.id.live_actors_settings_hide_relative_layout);
        assertFalse(seats.enabled);
        assertTrue(heard(viewers[1], 445).contains("<co_enabled>false</co_enabled>"));
        assertFalse(joined(viewers[2], host).contains("<bco>"));
    }

    @Test
    public void aGuestsAudioOnlyHidesHisTileAndBackToVideoShowsIt() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host3@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer guest = viewer("g@x.org", host);
        // his stream with video beside the host's (409, as his stage's Start sends it: LiveViewerTest), played in his tile from its play address
        String played = "http://127.0.0.1:8765/live/" + guest.id;
        send(guest, host, 409, "false|" + host + "|0|" + played + "|<st_key>" + guest.id + "</st_key>");
        assertTrue(await(() -> live.screen.layoutManager.isParticipant(guest.id)));
        assertEquals(played, ((LivePlayerController) live.findSession(guest.id)).pendingSlot.title);
        android.view.View tile = live.screen.layoutManager.findParticipant(guest.id).getPreview();
        assertEquals(android.view.View.VISIBLE, tile.getVisibility());
        // he switches to audio only (443 with his id): his tile's video is hidden; back to video shows it
        send(guest, host, 443, "<jProfileId>" + guest.id + "</jProfileId><jAudioOnly>true</jAudioOnly>");
        assertTrue(await(() -> tile.getVisibility() == android.view.View.GONE));
        send(guest, host, 443, "<jProfileId>" + guest.id + "</jProfileId><jAudioOnly>false</jAudioOnly>");
        assertTrue(await(() -> tile.getVisibility() == android.view.View.VISIBLE));
    }

    /** How many rows drawn in the popup menus shown over the screens hold the words. */
    static int shown(LiveVideoBroadcastActivity live, String words) {
        return rows(live, words).size();
    }

    /** The rows drawn in the popup menus shown over the screens that hold the words. */
    static java.util.List<android.view.View> rows(LiveVideoBroadcastActivity live, String words) {
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        for (android.view.View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(live.getWindowManager())).getViews())
            if (window.isShown() && ((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type == android.view.WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL)
                window.findViewsWithText(rows, words, android.view.View.FIND_VIEWS_WITH_TEXT);
        rows.removeIf(row -> !row.isShown() || row.getHeight() == 0);
        return rows;
    }

    @Test
    public void theHostsMenuOnAGuestsTileListsOnlyHisItemsAndOnHerOwnSeatHers() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host11@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer guest = viewer("g11@x.org", host);
        send(guest, host, 409, "false|" + host + "|0|http://127.0.0.1:8765/live/" + guest.id + "|<st_key>" + guest.id + "</st_key>");
        assertTrue(await(() -> live.screen.layoutManager.isParticipant(guest.id)));
        // his tile's menu button, pressed where drawn and dragged off it, opens his tile's menu
        android.view.View button = live.findViewById(R.id.rl).findViewWithTag("P" + guest.id).findViewById(R.id.optionsButton);
        android.graphics.Rect at = new android.graphics.Rect();
        assertTrue(button.getGlobalVisibleRect(at) && at.width() > 0 && at.height() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        live.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        live.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, at.exactCenterX() - 60, at.exactCenterY() + 60, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // it lists what the host may do to his tile, none of her own stream's items
        assertTrue(shown(live, "Mute") == 1 && shown(live, "End guest") == 1);
        for (String own : new String[] {"Microphone", "Audio only", "Refresh", "Restart stream", "Beauty filter", "Set a password", "Stream settings"}) assertEquals(own, 0, shown(live, own));
        live.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_CANCEL, at.exactCenterX(), at.exactCenterY(), 0));

        // her own seat's menu, its button tapped where drawn, lists her stream's items, her microphone's among them
        ItemViewHolder own = threeSeats(live).seatRenderer.getTile(host);
        app.ui2.StoryViewTest.tap(own.actionImage);
        assertTrue(shown(live, "Turn the microphone") == 1 && shown(live, "Audio only") == 1);
    }

    @Test
    public void herSeatMenusMicrophoneRowSaysWhatItsTouchDoes() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host12@x.org");
        ItemViewHolder own = threeSeats(live).seatRenderer.getTile(live.screen.room.getHostId());
        // her seat's menu, its button tapped where drawn: with her microphone on it offers to turn it off, and its row, touched where drawn, mutes her; muted, the other way
        for (boolean muted : new boolean[] {false, true}) {
            app.ui2.StoryViewTest.tap(own.actionImage);
            assertEquals(0, shown(live, muted ? "Turn the microphone off" : "Turn the microphone on"));
            app.ui2.StoryViewTest.tap(rows(live, muted ? "Turn the microphone on" : "Turn the microphone off").get(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(!muted, own.model.profile.isRecording());
        }
    }

    /** The host menu's Seats, its 3 seats row and OK, each tapped where drawn; her own join (5 s on) passes. */
    static BroadcastSeatManager threeSeats(LiveVideoBroadcastActivity live) throws Exception {
        menuItem(live, R.id.action_get_interactive_layer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        app.ui2.StoryViewTest.tap(dialog.findViewById(R.id.live_actors_seats_settings_seats_3));
        app.ui2.StoryViewTest.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return (BroadcastSeatManager) live.screen.getSeatManager();
    }

    /** Where the view is drawn in its window: its left, top, width and height. */
    static java.util.List<Integer> at(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return java.util.Arrays.asList(at[0], at[1], view.getWidth(), view.getHeight());
    }

    @Test
    public void threeSeatsStackTwoGuestsBesideTheHostFourStandTwoByTwoAndTheHostsStopEndsThem() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host4@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer[] guests = {viewer("g1@x.org", host), viewer("g2@x.org", host)};
        // the host menu's Seats, its 3 seats row and OK, each tapped where drawn; her own join (5 s on) passes; two guests take seats (409)
        BroadcastSeatManager seats = threeSeats(live);
        for (ChatTest.Peer guest : guests) {
            send(guest, host, 409, "false|" + host + "|0|http://127.0.0.1:8765/live/" + guest.id + "|<st_key>" + guest.id + "</st_key>");
            assertTrue(await(() -> seats.seatRenderer.getTile(guest.id) != null));
        }
        // as layoutTile says: the host's tile half the width and as high as the width, the guests' square, stacked beside it, within the 320 x 470 screen
        int half = seats.seatsLayout.getWidth() / 2, top = at(seats.seatsLayout.findViewById(R.id.live_actors_seats_container)).get(1);
        assertEquals(java.util.Arrays.asList(0, top, half, 2 * half), at(seats.seatRenderer.getTile(host).root));
        assertEquals(java.util.Arrays.asList(half, top, half, half), at(seats.seatRenderer.getTile(guests[0].id).root));
        assertEquals(java.util.Arrays.asList(half, top + half, half, half), at(seats.seatRenderer.getTile(guests[1].id).root));
        assertTrue(half == 160 && top >= 0 && top + 2 * half <= 470);
        // the host's seat controls under the tiles, above the screen's bottom
        android.view.View controls = seats.seatsLayout.findViewById(R.id.options_button);
        assertTrue(at(controls).get(1) >= top + 2 * half && at(controls).get(1) + controls.getHeight() <= 470);

        // the host's seat settings button, tapped where drawn, opens the seats' dialog; its 4 seats row makes them 2 x 2, the fourth empty
        app.ui2.StoryViewTest.tap(seats.seatsLayout.findViewById(R.id.settings_button));
        android.widget.TextView four = ShadowDialog.getLatestDialog().findViewById(R.id.live_actors_seats_settings_seats_4);
        assertTrue(contrast(four.getCurrentTextColor(), four.getContext(), android.R.attr.windowBackground) >= 3);
        app.ui2.StoryViewTest.tap(four);
        assertEquals(4, seats.seatCount);
        android.view.ViewGroup grid = seats.seatsLayout.findViewById(R.id.live_actors_seats_container);
        for (int i = 0; i < 4; i++) assertEquals(java.util.Arrays.asList(i % 2 * half, top + i / 2 * half, half, half), at(grid.getChildAt(i)));
        assertFalse(grid.getChildAt(4).isShown());

        // Stop, tapped where drawn, asks first; yes ends the seats
        app.ui2.StoryViewTest.tap(seats.seatsLayout.findViewById(R.id.stop_button));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stop the seats?", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        app.ui2.StoryViewTest.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(seats.enabled);
        assertTrue(seats.seatsLayout == null);
    }

    @Test
    public void aViewerSeesTheSeatsWithoutTheHostsSeatControls() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hoste", "hoste@x.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = com.mobile.eris.activity.LiveViewerTest.watch(host, "viewer@x.org");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(heard(host, 401));
        // the host opens three seats (445): the viewer's screen lays them out, the host's tile drawn, and none of the host's seat controls
        send(host, host.id, 445, "<co_action>enabledisable</co_action><co_enabled>true</co_enabled><co_seats>3</co_seats>");
        BroadcastSeatManager seats = (BroadcastSeatManager) live.screen.getSeatManager();
        assertTrue(await(() -> seats.seatRenderer != null && seats.seatRenderer.getTile(host.id) != null));
        assertTrue(seats.seatRenderer.getTile(host.id).root.isShown());
        for (int id : new int[] {R.id.options_button, R.id.settings_button, R.id.stop_button}) assertFalse(seats.seatsLayout.findViewById(id).isShown());
    }

    @Test
    public void theHostOpensTheRequestsByTheirBadgeInvitesOneByHisDrawnRowAndClosesTheRest() throws Exception {
        LiveVideoBroadcastActivity live = hostLive("host6@x.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer[] asking = {viewer("r1@x.org", host), viewer("r2@x.org", host)};
        // the host menu's Seats, its 3 seats row and OK, each tapped where drawn; her name on her tile reads on its ground
        BroadcastSeatManager seats = threeSeats(live);
        ItemViewHolder own = seats.seatRenderer.getTile(host);
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(own.titleView.getCurrentTextColor(),
                ((com.google.android.material.card.MaterialCardView) own.root).getCardBackgroundColor().getDefaultColor()) >= 3);

        // two ask for a seat (405); no GIF boxes on the live screen, the badge tapped where drawn lists them, the newest first, each row his name and its buttons' words
        for (ChatTest.Peer p : asking) {
            send(p, host, 405, "true");
            assertTrue(await(() -> live.screen.joinRequests.size() == (p == asking[0] ? 1 : 2)));
        }
        assertTrue(live.findViewById(R.id.input_panel) == null && live.findViewById(R.id.search_input) == null);
        android.view.View row = firstRequest(live);
        android.view.ViewGroup panel = live.findViewById(R.id.moodLayout);
        assertEquals(2, ((android.widget.GridView) panel.findViewById(R.id.grid)).getChildCount());
        assertEquals("Vic", ((android.widget.TextView) row.findViewById(R.id.live_gift_animator_view_7)).getText().toString());
        assertEquals("Decline", ((android.widget.Button) row.findViewById(R.id.secondaryButton)).getText().toString());
        android.widget.Button accept = row.findViewById(R.id.primaryButton);
        assertEquals("Accept", accept.getText().toString());

        // his accept, tapped where drawn, invites him (408); he comes on stage (409, as his stage's Start sends it): his tile
        app.ui2.StoryViewTest.tap(accept);
        String invite = heard(asking[1], 408);
        assertTrue(invite, invite != null && invite.contains("<msg>true</msg>"));
        send(asking[1], host, 409, "false|" + host + "|0|http://127.0.0.1:8765/live/" + asking[1].id + "|<st_key>" + asking[1].id + "</st_key>");
        assertTrue(await(() -> seats.seatRenderer.getTile(asking[1].id) != null));

        // the close control, tapped where drawn, asks what it does; OK clears the list and closes the panel
        app.ui2.StoryViewTest.tap(panel.findViewById(R.id.user_picker_panel_view));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear this list of requests and close it?", ((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        app.ui2.StoryViewTest.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, panel.getChildCount());

        // then Seat settings and Stop take taps where drawn: the seats' dialog, then Stop's question
        app.ui2.StoryViewTest.tap(seats.seatsLayout.findViewById(R.id.settings_button));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.live_actors_seats_settings_seats_4).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        app.ui2.StoryViewTest.tap(seats.seatsLayout.findViewById(R.id.stop_button));
        assertEquals("Stop the seats?", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
