package app.deviceinfo;

import android.os.Looper;
import android.widget.TextView;

import R.BattleOverlay;
import R.LivePlayerController;
import R.ListItemHolder;
import R.TimerState;
import R.VideoItemState;

import app.broadcast.seats.SeatsTest;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.activity.ChatTest;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A battle (versus round) of two hosts: the guest host's stream beside the host's, a timed round, the gifts as its score. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest extends AppRun {

    /** A viewer's gift (404) to the host's room: the patron sends it through the server, which pays it from his coins. */
    static void gift(long host, String text) throws Exception {
        SeatsTest.send(SeatsTest.patron(host), host, 404, text);
    }

    /** The host's broadcast with the rival host's stream beside it (409, as his stage's Start sends it: his stream, video and audio, at his play address). */
    static LiveVideoBroadcastActivity withRival(ChatTest.Peer[] rival, String name) throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive(name + "@x.org");
        long host = live.screen.room.getHostId();
        rival[0] = SeatsTest.viewer(name + ".rival@x.org", host);
        SeatsTest.send(rival[0], host, 409, "false|" + host + "|0|http://127.0.0.1:8765/live/" + rival[0].id + "|<st_key>" + rival[0].id + "</st_key>");
        assertTrue(await(() -> live.screen.layoutManager.isParticipant(rival[0].id)));
        // his tile (the layout's first guest view) is a player view, into which a player plays his play address
        VideoItemState slot = ((LivePlayerController) live.sessions.get(0)).pendingSlot;
        assertEquals(live.findViewById(R.id.guestView1), slot.surface);
        assertEquals(slot.player, ((com.google.android.exoplayer2.ui.StyledPlayerView) slot.surface).getPlayer());
        assertEquals("http://127.0.0.1:8765/live/" + rival[0].id, slot.player.getCurrentMediaItem().localConfiguration.uri.toString());
        return live;
    }

    /** The host menu's battle item (the host's options menu): an idle round starts, a running one ends. */
    static void battleItem(LiveVideoBroadcastActivity live) {
        SeatsTest.menuItem(live, R.id.action_get_versus_round_controller);
    }

    @Test
    public void theRoundRunsFiveMinutesAndTheSideWithMoreDiamondsTakesTheOthers() throws Exception {
        ChatTest.Peer[] rival = new ChatTest.Peer[1];
        LiveVideoBroadcastActivity live = withRival(rival, "host");
        long host = live.screen.room.getHostId(), guest = rival[0].id;
        VersusRoundController vs = live.screen.getVersusRoundController();

        // with a guest host beside him, the host's battle item starts a five-minute round; the room hears it (450)
        battleItem(live);
        assertEquals(2, live.screen.room.getQuality());
        TimerState round = (TimerState) vs.round;
        assertEquals(Long.valueOf(guest), round.guestProfileId);
        String started = SeatsTest.heard(rival[0], 450);
        assertTrue(started, started.contains("<vs_action>update</vs_action>") && started.contains("<vs_status>2</vs_status>"));

        // the battle view's clock counts the round down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        String clock = ((TextView) ((BattleOverlay) vs.roundView).battleView.findViewById(R.id.timer_text)).getText().toString();
        assertTrue(clock, round.time > 0 && round.time <= 240 && clock.equals(String.format("%02d:%02d", round.time / 60, round.time % 60)));
        // beside it the shipped VS animation (battle/battle_vs_animate.gif)
        assertTrue(await(() -> live.findViewById(R.id.root_layout).findViewWithTag("vs-aniamate-gif") != null));
        // the battle's bar lies over the two tiles inside the window, from 9 dp above their top, as wide as the screen
        android.view.View bar = ((BattleOverlay) vs.roundView).battleView, tile = ((ListItemHolder) live.screen.layoutManager.tiles.get(0)).itemView;
        int[] at = new int[2], tileAt = new int[2];
        bar.getLocationOnScreen(at);
        tile.getLocationOnScreen(tileAt);
        assertEquals(0, at[0]);
        assertEquals(tileAt[1] - 9, at[1]);
        assertTrue(at[1] >= 0 && at[1] + bar.getHeight() <= live.getWindow().getDecorView().getHeight());
        // its scores at its two ends, the round's clock between them
        int[] left = new int[2], clockAt = new int[2], right = new int[2];
        bar.findViewById(R.id.left_score).getLocationOnScreen(left);
        bar.findViewById(R.id.timer_text).getLocationOnScreen(clockAt);
        bar.findViewById(R.id.right_score).getLocationOnScreen(right);
        assertTrue(left[0] + bar.findViewById(R.id.left_score).getWidth() <= clockAt[0] && clockAt[0] + bar.findViewById(R.id.timer_text).getWidth() <= right[0]);

        // viewers' gifts (404) count for the side they go to: 30 to the host, 2 x 50 to the guest
        gift(host, "2|30@gift1@false|<gcnt>1</gcnt><gtype>1</gtype>");
        gift(host, "2|50@gift2@false|<gcnt>2</gcnt><rcvid>" + guest + "</rcvid><gtype>2</gtype>");
        assertTrue(await(() -> round.guestDiamonds == 100));
        assertEquals(30, round.selfDiamonds);
        // the host's gift shows its sender by the name the room's event gave (not the sex)
        android.view.ViewGroup shown = live.findViewById(R.id.overlayContainer);
        assertTrue(await(() -> {
            String names = "";
            for (int i = 0; i < shown.getChildCount(); i++) names += ((TextView) shown.getChildAt(i).findViewById(R.id.live_gift_animator_view_7)).getText();
            return names.equals("Vic");
        }));

        // the clock runs out: the guest, richer, takes the host's 30 (winnerdiamond), and the round is settled (status 3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(round.time + 1));
        String won = SeatsTest.heard(rival[0], 450);
        assertTrue(won, won.contains("<vs_action>winnerdiamond</vs_action><vs_fromProfileId>" + host + "</vs_fromProfileId><vs_toProfileId>" + guest
                + "</vs_toProfileId><vs_amount>30</vs_amount>"));
        assertTrue(SeatsTest.heard(rival[0], 450).contains("<vs_status>3</vs_status>"));
        assertEquals(3, live.screen.room.getQuality());
        // the host's own copy of the winner's message moves the diamonds on his screen too
        assertTrue(await(() -> round.guestDiamonds == 130 && round.selfDiamonds == 0));
    }

    @Test
    public void inARoundATouchOnTheRivalsNameOpensHisCard() throws Exception {
        ChatTest.Peer[] rival = new ChatTest.Peer[1];
        LiveVideoBroadcastActivity live = withRival(rival, "names");
        battleItem(live);
        // the battle's bar over the two tiles leaves his name on his tile clear; touched where drawn, it opens his card
        android.view.View name = live.findViewById(R.id.rl).findViewWithTag("P" + rival[0].id).findViewById(R.id.nameView);
        android.graphics.Rect bar = new android.graphics.Rect(), drawn = new android.graphics.Rect();
        ((BattleOverlay) live.screen.getVersusRoundController().roundView).battleView.findViewById(R.id.battle_options_overlay).getGlobalVisibleRect(bar);
        assertTrue(name.getGlobalVisibleRect(drawn) && !android.graphics.Rect.intersects(bar, drawn));
        com.mobile.eris.profile.AccountSettingsTest.touch(name);
        assertEquals("Vic", ((TextView) live.findViewById(R.id.live_card_name)).getText().toString());
    }

    @Test
    public void withoutAGuestTheItemOnlyPreparesARoundAndTheNextEndsIt() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("solo@x.org");
        ChatTest.Peer vic = SeatsTest.viewer("solo.vic@x.org", live.screen.room.getHostId());
        battleItem(live);
        assertEquals(1, live.screen.room.getQuality());
        assertTrue(SeatsTest.heard(vic, 450).contains("<vs_status>1</vs_status>"));
        battleItem(live);
        assertEquals(0, live.screen.room.getQuality());
        assertTrue(SeatsTest.heard(vic, 450).contains("<vs_status>0</vs_status>"));
    }

    @Test
    public void aTiedRoundMovesNoDiamonds() throws Exception {
        ChatTest.Peer[] rival = new ChatTest.Peer[1];
        LiveVideoBroadcastActivity live = withRival(rival, "tie");
        long host = live.screen.room.getHostId(), guest = rival[0].id;
        battleItem(live);
        TimerState round = (TimerState) live.screen.getVersusRoundController().round;
        gift(host, "2|40@gift1@false|<gcnt>1</gcnt><gtype>1</gtype>");
        gift(host, "2|20@gift2@false|<gcnt>2</gcnt><rcvid>" + guest + "</rcvid><gtype>2</gtype>");
        assertTrue(await(() -> round.guestDiamonds == 40 && round.selfDiamonds == 40));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(round.time + 1));
        assertEquals(3, live.screen.room.getQuality());
        // after the start (status 2) the room hears only the settled status, no winner's diamonds
        assertTrue(SeatsTest.heard(rival[0], 450).contains("<vs_status>2</vs_status>"));
        String next = SeatsTest.heard(rival[0], 450);
        assertTrue(next, next.contains("<vs_status>3</vs_status>"));
        assertEquals(40, round.selfDiamonds);
        assertEquals(40, round.guestDiamonds);
    }

    @Test
    public void aRivalLeavingMidRoundEndsIt() throws Exception {
        ChatTest.Peer[] rival = new ChatTest.Peer[1];
        LiveVideoBroadcastActivity live = withRival(rival, "left");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer("left.vic@x.org", host);
        VersusRoundController vs = live.screen.getVersusRoundController();
        battleItem(live);
        assertEquals(2, live.screen.room.getQuality());
        // the rival leaves (402): the round is cancelled, its bar goes, the room hears it wait for a rival (status 1), and its clock settles nothing
        SeatsTest.send(rival[0], host, 402, "");
        assertTrue(await(() -> !live.screen.layoutManager.isParticipant(rival[0].id)));
        assertEquals(1, live.screen.room.getQuality());
        assertEquals(null, ((BattleOverlay) vs.roundView).battleView.getParent());
        assertTrue(SeatsTest.heard(vic, 450).contains("<vs_status>2</vs_status>"));
        assertTrue(SeatsTest.heard(vic, 450).contains("<vs_status>1</vs_status>"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertEquals(1, live.screen.room.getQuality());
    }
}
