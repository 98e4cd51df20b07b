package com.mobile.eris.activity;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import R.StreamFragment;
import R.StreamTabController;

import app.broadcast.seats.SeatsTest;

import com.mobile.eris.AppRun;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.socket.WebSocket;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Watching a live broadcast: the main screen lists the live rooms, a tap opens one as its viewer, the host hears the join and the comments. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewerTest extends AppRun {

    /** Taps the room's tile on the stream list, as a finger does (GestureListener mode 1). */
    static void tap(View grid, View tile) {
        int[] at = new int[2];
        tile.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The main screen's first stream tab, once it lists the rooms the server reports as live. */
    static StreamFragment streamList() {
        StreamFragment tab = (StreamFragment) StreamTabController.INSTANCE.pagerAdapter.getItem(0);
        assertTrue(await(() -> tab.presenter != null && tab.presenter.adapter.getCount() > 0 && tab.gridView.getChildCount() > 0));
        return tab;
    }

    /** The tile of the host's room on the list, scrolled into view, or null. */
    static View tileOf(StreamFragment tab, long host) {
        for (int i = 0; i < tab.presenter.adapter.getCount(); i++) {
            if (((LiveRoom) tab.presenter.adapter.getItem(i)).getHostId() != host) continue;
            tab.gridView.setSelection(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (int c = 0; c < tab.gridView.getChildCount(); c++) {
                Object room = tab.gridView.getChildAt(c).getTag(2131558543);
                if (room instanceof LiveRoom && ((LiveRoom) room).getHostId() == host) return tab.gridView.getChildAt(c);
            }
        }
        return null;
    }

    /** The viewer signed up from the app's start opens the host's room from the main screen's stream list. */
    public static LiveVideoBroadcastActivity watch(ChatTest.Peer host, String email) throws Exception {
        return watch(host, email, false);
    }

    /** As watch, the viewer first buying coins on her account's coin row where coins says so. */
    static LiveVideoBroadcastActivity watch(ChatTest.Peer host, String email, boolean coins) throws Exception {
        LiveBroadcastTest.bind(WebSocket.class);
        LiveBroadcastTest.bind(BroadcasterService.class);
        MainActivity main = signUp("Viewer", email, "secret12");
        await(() -> main.socket != null && main.socket.isConnected());
        if (coins) {
            buyCoins(main);
            while (shadowOf(main).getNextStartedActivity() != null) ;
        }
        StreamFragment tab = streamList();
        View tile = tileOf(tab, host.id);
        assertNotNull(tile);
        tap(tab.gridView, tile);
        return next(main);
    }

    @Test
    public void aRoomForTheOtherSexOrOneThatBannedTheViewerOpensNoScreen() throws Exception {
        ChatTest.Peer men = new ChatTest.Peer("Mo", "mo@example.org"), banning = new ChatTest.Peer("Ben", "ben@example.org");
        post("/rest/live/start", "token=" + men.token + "&userId=" + men.id + "&type=broadcaster&allowedGender=M");
        post("/rest/live/start", "token=" + banning.token + "&userId=" + banning.id + "&type=broadcaster");
        LiveBroadcastTest.bind(WebSocket.class);
        MainActivity main = signUp("Viewer", "viewer2@example.org", "secret12");
        post("/rest/live/kick", "token=" + banning.token + "&userId=" + banning.id + "&profileId=" + app.ui4.AppSession.instance.currentUser.getUserId());
        StreamFragment tab = streamList();
        assertTrue(await(() -> tab.presenter.adapter.getCount() >= 2));

        // a woman may not enter a room for men: the app refuses it before asking the server
        tap(tab.gridView, tileOf(tab, men.id));
        assertEquals(app.deviceinfo.AppUtils.getString(2131951927), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the server refuses a viewer the host banned: no screen opens, and the list may be tapped again
        int joins = serverLog().split("POST /rest/live/join").length;
        tap(tab.gridView, tileOf(tab, banning.id));
        assertTrue(await(() -> !R.LiveBroadcastPresenter.isPlaying));
        assertTrue(await(() -> {
            try {
                return serverLog().split("POST /rest/live/join").length == joins + 1;
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aViewerOpensALiveRoomFromTheListAndTheHostHearsTheJoinAndTheComment() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hosta", "hosta@example.org");
        String key = new org.json.JSONObject(post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster"))
                .getJSONObject("data").getString("streamKey");
        // the main screen's first stream tab lists the room the server reports as live
        LiveVideoBroadcastActivity live = watch(host, "viewer@example.org");
        assertNotNull(live);
        assertEquals(host.id, live.room.getHostId().longValue());
        // the go-live form is the host's: the viewer sees none of it
        assertFalse(live.findViewById(com.mobile.eris.R.id.go_live_start).isShown());
        // its player plays the room: the play address the join's answer gave (playUrl)
        com.google.android.exoplayer2.ExoPlayer player = ((R.LivePlayerController) live.sessions.get(0)).currentSlot.player;
        assertEquals("http://127.0.0.1:8765/live/" + key, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // into his player view, shown on his screen with its size
        View shown = ((R.LivePlayerController) live.sessions.get(0)).currentSlot.surface;
        assertEquals(player, ((com.google.android.exoplayer2.ui.StyledPlayerView) shown).getPlayer());
        assertTrue(shown.isShown() && shown.getWidth() > 0 && shown.getHeight() > 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the screen's delayed join (401) reaches the host, and the server keeps the viewer in the room
        String join = SeatsTest.heard(host, 401);
        assertTrue(join, join.contains("<fp>" + app.ui4.AppSession.instance.currentUser.getUserId() + "</fp>") && join.contains("<bvc>1</bvc>"));

        // typed into the comment box and sent with its Enter key (ChatInputKeyListener), which empties the box
        type(live, com.mobile.eris.R.id.live_comment_input, "Hi host");
        live.screen.messageInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String comment = SeatsTest.heard(host, 403);
        assertTrue(comment, comment.contains("<msg>Hi host</msg>"));
        assertEquals("", live.screen.messageInput.getText().toString());
        assertTrue(await(() -> LiveBroadcastTest.listed(live, "Hi host")));
        // listed once on her own screen: the room's copy of her comment is not hers to list again (the list takes a comment heard a second)
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int rows = 0;
        for (Object m : live.screen.messageAdapter.items) if (m instanceof com.mobile.eris.model.Member && "Hi host".equals(((com.mobile.eris.model.Member) m).getAddress())) rows++;
        assertEquals(1, rows);

        // the menu button: the viewer's menu lists its options (GroupMenuListener)
        live.findViewById(com.mobile.eris.R.id.live_menu_button).performClick();
        assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        live.screen.optionsMenu.getMenu().performIdentifierAction(com.mobile.eris.R.id.action_open_top_list, 0);
        android.content.Intent top = shadowOf(live).getNextStartedActivity();
        assertEquals(TopListActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(host.id, top.getLongExtra("PROFILE_ID", 0));
        // its list (TDI, the hosts' diamonds the filter's tip tells of) opens under its filter's words
        assertEquals("Top streamers", ((TopListActivity) open(top)).presenter.rootView.<android.widget.Spinner>findViewById(2131363006).getSelectedItem());
        // her own group, which the host has joined (set up on the server)
        String auth = "&userId=" + app.ui4.AppSession.instance.currentUser.getUserId() + "&token=" + app.ui4.AppSession.instance.currentUser.getAuthKey();
        long group = new org.json.JSONObject(post("/rest/group/update", "name=group_name&value=Fans" + auth)).getJSONObject("data").getLong("id");
        post("/rest/group/action", "action=request&groupId=" + group + "&userId=" + host.id + "&token=" + host.token);
        post("/rest/group/action", "action=approve&groupId=" + group + "&profileId=" + host.id + auth);
        String members = "groupId=" + group + auth, him = "\"profileId\":" + host.id + ",";
        assertTrue(post("/rest/group/list", members).contains(him));
        // its remove, confirmed: the room hears whom the viewer removed (421, id|photo|name|avatar), and he is out of her group
        live.findViewById(com.mobile.eris.R.id.live_menu_button).performClick();
        live.screen.optionsMenu.getMenu().performIdentifierAction(com.mobile.eris.R.id.group_menu_listener_view_2, 0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String removed = SeatsTest.heard(host, 421);
        assertTrue(removed, removed.contains("<msg>" + host.id + "|") && removed.contains("|Hosta|"));
        assertTrue(await(() -> { try { return !post("/rest/group/list", members).contains(him); } catch (Exception e) { return false; } }));
    }

    @Test
    public void theAudioIconAsksTheHostForTheStageAndATapWithdrawsTheRequest() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hostb", "hostb@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = watch(host, "viewer4@example.org");
        android.widget.ImageView audio = live.findViewById(com.mobile.eris.R.id.broadcast_audio);
        assertEquals(2131231072, shadowOf(audio.getDrawable()).getCreatedFromResId());

        // tapped, the host hears the request to join with audio only (405), and the icon swaps to the asked one
        audio.performClick();
        String ask = SeatsTest.heard(host, 405);
        assertTrue(ask, ask.contains("<msg>true</msg>"));
        assertEquals(com.mobile.eris.R.drawable.live_stage_asked, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // tapped again, it asks first; OK withdraws the request (406) and the icon swaps back
        audio.performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(SeatsTest.heard(host, 406) != null);
        assertEquals(2131231072, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theHostsInviteToTheStageWarnsHerThatSheGoesLiveWithItsRulesATapAway() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hostf", "hostf@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        // her phone's H.264 encoder, which her publisher looks for on the stage
        org.robolectric.shadows.ShadowMediaCodecList.addCodec(org.robolectric.shadows.MediaCodecInfoBuilder.newBuilder().setName("c2.test.avc.encoder").setIsEncoder(true)
                .setCapabilities(org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(android.media.MediaFormat.createVideoFormat("video/avc", 720, 1280))
                        .setColorFormats(new int[] {android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build()).build());
        LiveVideoBroadcastActivity live = watch(host, "viewer8@example.org");
        live.findViewById(com.mobile.eris.R.id.broadcast_audio).performClick();
        assertNotNull(SeatsTest.heard(host, 405));
        // the host accepts her request (408, SeatsTest): the broadcast warning says what it warns of, its rules a tap away
        SeatsTest.send(host, app.ui4.AppSession.instance.currentUser.getUserId(), 408, "true");
        assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.mobile.eris.R.id.msgView) != null));
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) warning.findViewById(com.mobile.eris.R.id.msgView)).getText().toString().startsWith("You are going live"));
        android.widget.TextView rules = warning.findViewById(com.mobile.eris.R.id.app_dialogs_view_2);
        assertEquals("Broadcasting rules", rules.getText().toString());
        rules.performClick();
        assertTrue(shadowOf(live).getNextStartedActivity().getBooleanExtra("TYPE_BRODCASTING", false));
        // its OK takes her to the stage: the stage's settings asked for
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
        warning.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> { try { return serverLog().contains("/rest/live/config"); } catch (Exception e) { return false; } }));
        // and, her camera and microphone allowed, her stage's Start
        assertTrue(await(() -> live.screen.layoutManager.dialog != null && live.screen.layoutManager.dialog.isShowing()));
        assertEquals("Start", ((android.widget.TextView) live.screen.layoutManager.dialog.findViewById(com.mobile.eris.R.id.live_video_layout_manager_view_11)).getText().toString());
        // Start publishes her stream to the config's srt address (the srt library stood in for); once it connects the host hears
        // her on his stage (409): audio only, as she asked, and her stream's play address, which his screen plays in her tile (SeatsTest)
        live.screen.layoutManager.dialog.findViewById(com.mobile.eris.R.id.live_video_layout_manager_view_11).performClick();
        assertTrue(await(() -> live.broadcasterService.serviceHelper.connected));
        String stage = SeatsTest.heard(host, 409);
        long me = app.ui4.AppSession.instance.currentUser.getUserId();
        assertTrue(stage, stage != null && stage.contains("<fp>" + me + "</fp>") && stage.contains("<msg>true|" + host.id + "|0|http://127.0.0.1:8765/live/" + me + "|"));
        // and she stays on her stage, publishing
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(live.screen.layoutManager.isParticipant(me) && live.broadcasterService.serviceHelper.connected);
    }

    @Test
    public void theHostsAudioOnlyHidesTheViewersVideoAndBackToVideoShowsIt() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hostd", "hostd@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = watch(host, "viewer6@example.org");
        // the host's view, full screen on the viewer's screen (the layout's first tile, the room's render view)
        View video = live.findViewById(com.mobile.eris.R.id.hostView);
        assertEquals(View.VISIBLE, video.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(SeatsTest.heard(host, 401));
        // the host's menu item Audio only tells the room so (443, LiveBroadcastTest): the viewer's room is audio only, the host's view hidden
        SeatsTest.send(host, host.id, 443, "<audioOnly>true</audioOnly>");
        assertTrue(await(() -> live.screen.room.isOpen() && video.getVisibility() == View.GONE));
        // back to video: shown again
        SeatsTest.send(host, host.id, 443, "<audioOnly>false</audioOnly>");
        assertTrue(await(() -> !live.screen.room.isOpen() && video.getVisibility() == View.VISIBLE));
    }

    @Test
    public void theListAsksForItsNextPageAtItsEnd() throws Exception {
        for (int i = 0; i < 51; i++) {
            org.json.JSONObject made = new org.json.JSONObject(post("/createaccount", "name=Host" + i + "&email=host" + i + "@example.org&password=secret12&sex=M"));
            post("/rest/live/start", "token=" + made.getJSONObject("state").getString("token") + "&userId=" + made.getJSONArray("data").getJSONObject(0).getLong("id") + "&type=broadcaster");
        }
        LiveBroadcastTest.bind(WebSocket.class);
        signUp("Viewer", "viewer3@example.org", "secret12");
        StreamFragment tab = streamList();
        assertEquals(50, tab.presenter.adapter.getCount());
        // scrolled to its end, the list asks for the second page, which holds the rest
        tab.gridView.setSelection(49);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(await(() -> tab.presenter.adapter.getCount() > 50));
    }

    @Test
    public void theListPreviewsALiveRoomOnItsTileMuted() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hostc", "hostc@example.org");
        String key = new org.json.JSONObject(post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster"))
                .getJSONObject("data").getString("streamKey");
        signUp("Viewer", "viewer5@example.org", "secret12");
        StreamFragment tab = streamList();
        // 100 ms after the list's first page, its inline preview is laid over the tile's picture, tagged with its host
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View tile = tab.gridView.getChildAt(0);
        android.view.ViewGroup preview = (android.view.ViewGroup) ((android.view.ViewGroup) tile.findViewById(com.mobile.eris.R.id.tileLayout)).getChildAt(1);
        assertEquals(host.id, ((Long) preview.getTag()).longValue());
        // its loading animation shows while its player, muted, plays the room's address into the preview's player view
        assertTrue(preview.findViewById(com.mobile.eris.R.id.loading_gif_image_view).isShown());
        R.VideoItemState state = (R.VideoItemState) R.StreamPlayerManager.pendingPlayers.get(0);
        assertEquals(preview.findViewById(com.mobile.eris.R.id.container), state.surface);
        assertEquals(0f, state.player.getVolume(), 0f);
        assertEquals("http://127.0.0.1:8765/live/" + key, state.player.getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void theGiftPanelsWordsReadItsPickedGiftsControlOpensTheGiftDialogAndItsTopUpTheCoinShop() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hoste", "hoste9@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = watch(host, "viewer9@example.org");
        // a tap on his seat opens the gift panel; a gift picked there, every word it shows reads at 4.5:1 on its ground
        app.gifts.GiftPanel panel = giftPanel(live, host);
        java.util.ArrayList<View> gem = new java.util.ArrayList<>();
        panel.giftPager.findViewsWithText(gem, "30", View.FIND_VIEWS_WITH_TEXT);
        com.mobile.eris.profile.AccountSettingsTest.touch((View) gem.get(0).getParent());
        assertTrue(read(panel.rootView) >= 10);
        // its amount's opener, touched where drawn, opens the amounts, and 2 picked there doubles the price
        two(panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_4));
        assertEquals("60 coins", ((android.widget.TextView) panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_16)).getText().toString());
        // the picked gift's control, touched where drawn, opens the gift dialog
        com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_9));
        assertTrue(panel.giftDialog != null && panel.giftDialog.isShowing());
        panel.giftDialog.dismiss();
        // the top-up, touched where drawn, opens the coin shop
        com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_15));
        assertEquals(TopUpCoinsActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theGiftPanelsBuyCoinsReadsOnOneLine() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hoste", "hoste12@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = watch(host, "viewer12@example.org");
        // the panel that a tap on his seat opens: its Buy coins drawn whole, on one line
        java.util.ArrayList<View> buy = new java.util.ArrayList<>();
        giftPanel(live, host).rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_15).findViewsWithText(buy, "Buy coins", View.FIND_VIEWS_WITH_TEXT);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(buy.get(0).getGlobalVisibleRect(seen) && seen.width() == buy.get(0).getWidth() && seen.height() == buy.get(0).getHeight());
        assertEquals(1, ((android.widget.TextView) buy.get(0)).getLineCount());
    }

    @Test
    public void theGiftPanelShowsOneTabsPagerAtATime() throws Exception {
        // opened on Effects, then its Gifts tab and Effects again, touched where drawn
        app.gifts.GiftPanel panel = settledPanel(13);
        for (int tab : new int[] {0, com.mobile.eris.R.id.tabStickers, com.mobile.eris.R.id.tabSvga}) {
            if (tab != 0) com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(tab));
            // one of the five pagers shown, the tab's own, its gifts drawn with a height
            java.util.List<View> shown = new java.util.ArrayList<>();
            for (int id = com.mobile.eris.R.id.gift_panel_view_18; id <= com.mobile.eris.R.id.gift_panel_view_21; id++)
                if (panel.rootView.findViewById(id).isShown()) shown.add(panel.rootView.findViewById(id));
            assertEquals(java.util.List.of(panel.giftPager), shown);
            assertTrue(panel.giftPager.getHeight() > 0 && ((android.view.ViewGroup) panel.giftPager.getChildAt(0)).getChildCount() > 0);
        }
    }

    @Test
    public void aStoreGiftHeldAsksToRemoveItAndIsNotPicked() throws Exception {
        // its Store tab, touched where drawn: a gift of the shown page's second row, held, asks whether to remove it, and the press picks no gift
        app.gifts.GiftPanel panel = settledPanel(14);
        com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(com.mobile.eris.R.id.tabStore));
        android.view.ViewGroup page = null;
        for (int i = 0; i < panel.giftPager.getChildCount(); i++)
            if (panel.giftPager.getChildAt(i).getLeft() == panel.giftPager.getScrollX()) page = (android.view.ViewGroup) panel.giftPager.getChildAt(i);
        View gift = ((android.view.ViewGroup) page.getChildAt(1)).getChildAt(0);
        ChatTest.hold(gift);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertFalse(panel.selectedViews != null && panel.selectedViews.contains(gift));
    }

    /** The gift panel that the viewer's tap on the host's seat opens, the host's two seats opened (445) first where none are, once her join has passed. */
    static app.gifts.GiftPanel giftPanel(LiveVideoBroadcastActivity live, ChatTest.Peer host) throws Exception {
        app.broadcast.seats.BroadcastSeatManager seats = (app.broadcast.seats.BroadcastSeatManager) live.screen.getSeatManager();
        if (seats.seatRenderer == null || seats.seatRenderer.getTile(host.id) == null) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            SeatsTest.send(host, host.id, 445, "<co_action>enabledisable</co_action><co_enabled>true</co_enabled><co_seats>2</co_seats>");
            assertTrue(await(() -> seats.seatRenderer != null && seats.seatRenderer.getTile(host.id) != null));
        }
        tap(live.getWindow().getDecorView(), seats.seatRenderer.getTile(host.id).container);
        app.gifts.GiftPanel panel = live.screen.giftPanel;
        assertTrue(await(() -> panel.rootView != null && panel.rootView.isShown()));
        return panel;
    }

    /** The gift dialog of the gift at that price on the panel's open page: the gift, then the picked gift's control, each touched where drawn. */
    static androidx.appcompat.app.AlertDialog giftDialog(app.gifts.GiftPanel panel, String price) {
        java.util.ArrayList<View> gift = new java.util.ArrayList<>();
        assertTrue(await(() -> { gift.clear(); panel.giftPager.findViewsWithText(gift, price, View.FIND_VIEWS_WITH_TEXT); return !gift.isEmpty() && gift.get(0).isShown(); }));
        com.mobile.eris.profile.AccountSettingsTest.touch((View) gift.get(0).getParent());
        com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_9));
        assertTrue(panel.giftDialog != null && panel.giftDialog.isShowing());
        return panel.giftDialog;
    }

    /** The amounts that the opener, touched where drawn, lists: 2 among them, touched where drawn. */
    static void two(View opener) {
        com.mobile.eris.profile.AccountSettingsTest.touch(opener);
        java.util.ArrayList<View> two = new java.util.ArrayList<>();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(two, "2", View.FIND_VIEWS_WITH_TEXT);
        two.removeIf(row -> !"2".equals(((android.widget.TextView) row).getText().toString()));
        com.mobile.eris.profile.AccountSettingsTest.touch(two.get(0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void theGiftDialogsWordsReadItsCoinsAndReceiverOpenTheirListsAndItSendsAGiftThenTwoOfIt() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hoste", "hoste10@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = watch(host, "viewer10@example.org", true);
        // the gem's dialog: each word it shows reads at 4.5:1 on its ground
        androidx.appcompat.app.AlertDialog dialog = giftDialog(giftPanel(live, host), "30");
        assertTrue(read((View) dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_14).getParent()) >= 6);
        // her coins' word, touched where drawn, opens her coin box; the receiver's word the list of those who may get it
        com.mobile.eris.profile.AccountSettingsTest.touch(dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_2));
        android.app.Dialog coins = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(coins.isShowing() && coins.findViewById(com.mobile.eris.R.id.coins).isShown());
        coins.dismiss();
        com.mobile.eris.profile.AccountSettingsTest.touch(dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_12));
        android.widget.PopupWindow receivers = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(receivers.isShowing());
        receivers.dismiss();
        // Send: the room hears one gem for the host, her coins pay it
        com.mobile.eris.profile.AccountSettingsTest.touch(dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_14));
        String one = SeatsTest.heard(host, 404);
        assertTrue(one, one.contains("<msg>2|30@/stickers/grpa/gem_30.png|<gcnt>1</gcnt><rcvid>" + host.id + "</rcvid>"));
        assertTrue(await(() -> com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount() == 470));
        // again, its amount's word opens the amounts, and 2, touched where drawn, makes it two gems: the room hears two, her coins pay both
        dialog = giftDialog(giftPanel(live, host), "30");
        two(dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_4));
        assertEquals("60 coins", ((android.widget.TextView) dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_5)).getText().toString());
        com.mobile.eris.profile.AccountSettingsTest.touch(dialog.findViewById(com.mobile.eris.R.id.gift_panel_view_14));
        String both = SeatsTest.heard(host, 404);
        assertTrue(both, both.contains("<msg>2|30@/stickers/grpa/gem_30.png|<gcnt>2</gcnt><rcvid>" + host.id + "</rcvid>"));
        assertTrue(await(() -> com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount() == 410));
    }

    @Test
    public void aLottieGiftsDialogPlaysTheSoundItsFileNames() throws Exception {
        // its Animated tab, touched where drawn, then the kite's dialog
        app.gifts.GiftPanel panel = settledPanel(11);
        LiveVideoBroadcastActivity live = (LiveVideoBroadcastActivity) panel.activity;
        com.mobile.eris.profile.AccountSettingsTest.touch(panel.rootView.findViewById(com.mobile.eris.R.id.tabJson));
        giftDialog(panel, "70");
        // it plays the sound that the part of its file's name before the first _ names (2_kite_70: gift2), no exception before
        assertTrue(live.screen.giftAnimator.players.values().stream().anyMatch(player ->
                "asset:///mp3/gift2.mp3".equals(((com.google.android.exoplayer2.ExoPlayer) player).getCurrentMediaItem().localConfiguration.uri.toString())));
    }

    /** Host n's room watched by viewer n, a tap on his seat opening the gift panel, the room's 4 s tooltip over its top gone. */
    static app.gifts.GiftPanel settledPanel(int n) throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hoste", "hoste" + n + "@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        app.gifts.GiftPanel panel = giftPanel(watch(host, "viewer" + n + "@example.org"), host);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return panel;
    }

    /** Asserts that each word shown under the view reads at 4.5:1 or better on the nearest solid plain ground behind it; the count of words. */
    static int read(View view) {
        if (!view.isShown()) return 0;
        int words = 0;
        if (view instanceof android.widget.TextView && !(view instanceof android.widget.Button) && ((android.widget.TextView) view).getText().length() > 0) {
            View ground = view;
            while (!(ground.getBackground() instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) ground.getBackground()).getAlpha() == 255))
                ground = (View) ground.getParent();
            double contrast = androidx.core.graphics.ColorUtils.calculateContrast(((android.widget.TextView) view).getCurrentTextColor(),
                    ((android.graphics.drawable.ColorDrawable) ground.getBackground()).getColor());
            assertTrue(((android.widget.TextView) view).getText() + " reads " + contrast, contrast >= 4.5);
            words++;
        }
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) words += read(((android.view.ViewGroup) view).getChildAt(i));
        return words;
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aTapOnTheHostsSeatOpensTheGiftPanelWhoseGiftTheRoomHearsPaidInHerCoins() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hoste", "hoste@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveVideoBroadcastActivity live = watch(host, "viewer7@example.org", true);
        assertEquals(500, com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNotNull(SeatsTest.heard(host, 401));
        // the host opens the seats (445): the viewer's screen lays them out, the host on the first
        SeatsTest.send(host, host.id, 445, "<co_action>enabledisable</co_action><co_enabled>true</co_enabled><co_seats>2</co_seats>");
        app.broadcast.seats.BroadcastSeatManager seats = (app.broadcast.seats.BroadcastSeatManager) live.screen.getSeatManager();
        assertTrue(await(() -> seats.seatRenderer != null && seats.seatRenderer.getTile(host.id) != null));
        // a tap on his seat opens the gift panel for him (the seats' ItemClickListener 2)
        seats.seatRenderer.getTile(host.id).container.performClick();
        app.gifts.GiftPanel panel = live.screen.giftPanel;
        assertTrue(await(() -> panel.rootView != null && panel.rootView.isShown()));
        // it opens on its SVGA tab, which lists the catalogue's SVGA gifts (grpa), the gem priced 30 among them
        java.util.ArrayList<View> gem = new java.util.ArrayList<>();
        panel.giftPager.findViewsWithText(gem, "30", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(gem.get(0).isShown() && gem.get(0).getWidth() > 0);
        // its Animated tab lists the catalogue's Lottie gifts (grpj), the balloon priced 40 among them, its tile pictured by the image in its file
        View animated = panel.rootView.findViewById(com.mobile.eris.R.id.tabJson);
        assertTrue(animated.isShown() && animated.getHeight() > 0);
        animated.performClick();
        java.util.ArrayList<View> balloon = new java.util.ArrayList<>();
        assertTrue(await(() -> { balloon.clear(); panel.giftPager.findViewsWithText(balloon, "40", View.FIND_VIEWS_WITH_TEXT);
            return !balloon.isEmpty() && balloon.get(0).isShown() && balloon.get(0).getWidth() > 0
                    && ((android.widget.ImageView) ((View) balloon.get(0).getParent()).findViewById(com.mobile.eris.R.id.image)).getDrawable() != null; }));
        // the gem picked on the SVGA tab, then Send: the room hears the gift for the host as its receivers read it (price@path), her coins pay it,
        // the panel closes, and her screen shows her banner: her name, the gem's picture and its price, drawn on her screen
        panel.rootView.findViewById(com.mobile.eris.R.id.tabSvga).performClick();
        gem.clear();
        panel.giftPager.findViewsWithText(gem, "30", View.FIND_VIEWS_WITH_TEXT);
        ((View) gem.get(0).getParent()).performClick();
        panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_14).performClick();
        String gift = SeatsTest.heard(host, 404);
        assertTrue(gift, gift.contains("<msg>2|30@/stickers/grpa/gem_30.png|<gcnt>1</gcnt><rcvid>" + host.id + "</rcvid>"));
        assertTrue(await(() -> com.mobile.eris.profile.UpdateUserFragment.getInstance().getCoinAmount() == 470));
        assertFalse(panel.rootView.isShown());
        // from here animations move with the clock, a frame at a time
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        assertTrue(banner(live, "Viewer", "30"));
        // her banner, its count done, leaves, and the gift's own animation starts: the queue holds nothing more
        java.util.Map<?, ?> waiting = live.screen.giftAnimator.pendingThreads;
        assertTrue(await(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return waiting.isEmpty(); }));
        // its picture, loaded, plays as particles in the gift overlay, drawn with a size
        app.particles.ParticleView[] effect = new app.particles.ParticleView[1];
        assertTrue(await(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (effect[0] = drawn(live, app.particles.ParticleView.class, view -> !view.particles.isEmpty())) != null; }));
        android.graphics.Bitmap picture = ((app.particles.Particle) effect[0].particles.get(0)).bitmap;
        assertEquals(0xFF1E90DC, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        // they play over the seats: the seats' tiles are drawn under them
        View tiles = live.findViewById(com.mobile.eris.R.id.streams_layout_holder);
        assertTrue(above(effect[0], tiles));
        // the kite (70) from the Animated tab, a Lottie gift: her banner shows it too; the seat, under the gift overlay, still takes her finger's tap
        tap(live.getWindow().getDecorView(), seats.seatRenderer.getTile(host.id).container);
        assertTrue(await(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return panel.rootView.isShown(); }));
        animated.performClick();
        java.util.ArrayList<View> kite = new java.util.ArrayList<>();
        assertTrue(await(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            kite.clear(); panel.giftPager.findViewsWithText(kite, "70", View.FIND_VIEWS_WITH_TEXT); return !kite.isEmpty(); }));
        ((View) kite.get(0).getParent()).performClick();
        panel.rootView.findViewById(com.mobile.eris.R.id.gift_panel_view_14).performClick();
        String lottie = SeatsTest.heard(host, 404);
        assertTrue(lottie, lottie.contains("<msg>2|70@/stickers/grpj/2_kite_70.lottie|"));
        // another member's gift in the room, heard with hers, shows his banner beside hers, a row apart
        SeatsTest.send(SeatsTest.patron(host.id), "Pat", host.id, 404, "2|60@/stickers/grpa/ring_60.png@false|<gcnt>1</gcnt><rcvid>" + host.id + "</rcvid>");
        assertTrue(banner(live, "Viewer", "70"));
        assertTrue(banner(live, "Pat", "60"));
        // it waits for the gem's effect to end, seconds later, well within the queue's 30 s for a stuck animation, then plays as a Lottie
        com.airbnb.lottie.LottieAnimationView[] kiteEffect = new com.airbnb.lottie.LottieAnimationView[1];
        assertTrue(await(() -> { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (kiteEffect[0] = drawn(live, com.airbnb.lottie.LottieAnimationView.class, view -> view.getComposition() != null && view.isAnimating())) != null; }));
        assertTrue(above(kiteEffect[0], tiles));
        assertNull(effect[0].getParent());
    }

    /** Whether the live screen shows a gift's banner, slid in: the sender's name, the gift's picture and its amount, each drawn with a size on the screen. */
    static boolean banner(LiveVideoBroadcastActivity live, String name, String amount) {
        android.view.ViewGroup overlay = live.findViewById(com.mobile.eris.R.id.overlayContainer);
        android.graphics.Rect screen = new android.graphics.Rect(0, 0, live.getWindow().getDecorView().getWidth(), live.getWindow().getDecorView().getHeight());
        return await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < overlay.getChildCount(); i++) {
                View sender = overlay.getChildAt(i);
                if (!"giftSender".equals(sender.getTag(2131363649))) continue;
                android.widget.TextView who = sender.findViewById(com.mobile.eris.R.id.live_gift_animator_view_7), price = sender.findViewById(com.mobile.eris.R.id.textView2);
                android.widget.ImageView picture = sender.findViewById(com.mobile.eris.R.id.gifImageView), photo = sender.findViewById(com.mobile.eris.R.id.live_gift_animator_view_6);
                if (name.equals(who.getText().toString()) && amount.equals(price.getText().toString()) && picture.getDrawable() != null
                        && drawn(who, screen) && drawn(price, screen) && drawn(picture, screen) && apart(who, price) && apart(who, picture) && apart(price, picture)
                        && over(who).isEmpty() && over(price).isEmpty() && over(picture).isEmpty() && over(photo).isEmpty()) return true;
            }
            return false;
        });
    }

    /** The views that the screen draws after the view (a parent's children by their Z, then in order), each shown and painting something over a part of it,
     *  but for the gift overlay's later effects, which play over its banners (each banner goes in first). */
    static java.util.List<View> over(View view) {
        android.graphics.Rect at = new android.graphics.Rect();
        return view.getGlobalVisibleRect(at) ? over(view, at) : java.util.Collections.emptyList();
    }

    /** The views drawn after the view, as over, that paint in the rect of the screen. */
    static java.util.List<View> over(View view, android.graphics.Rect at) {
        java.util.List<View> later = new java.util.ArrayList<>();
        over(view.getRootView(), view, at, new boolean[1], later);
        return later;
    }

    static void over(View node, View view, android.graphics.Rect at, boolean[] passed, java.util.List<View> later) {
        if (node == view) passed[0] = true;
        if (node == view || node.getVisibility() != View.VISIBLE || node.getAlpha() == 0
                || passed[0] && node.getParent() instanceof View && ((View) node.getParent()).getId() == com.mobile.eris.R.id.overlayContainer) return;
        android.graphics.Rect rect = new android.graphics.Rect();
        boolean paints = node.getBackground() != null || node.getForeground() != null || (node instanceof android.widget.ImageView ? ((android.widget.ImageView) node).getDrawable() != null
                : node instanceof android.widget.TextView ? ((android.widget.TextView) node).getText().length() > 0 || ((android.widget.TextView) node).getHint() != null
                : node instanceof android.view.ViewGroup ? !node.willNotDraw() : node.getClass() != View.class);
        if (passed[0] && paints && node.getGlobalVisibleRect(rect) && !rect.isEmpty() && rect.intersect(at)) later.add(node);
        if (!(node instanceof android.view.ViewGroup)) return;
        java.util.List<View> children = new java.util.ArrayList<>();
        for (int i = 0; i < ((android.view.ViewGroup) node).getChildCount(); i++) children.add(((android.view.ViewGroup) node).getChildAt(i));
        children.sort(java.util.Comparator.comparing(View::getZ));
        for (View child : children) over(child, view, at, passed, later);
    }

    /** Whether the screen draws the effect after every view of the seats, so that where they meet it plays over them. */
    static boolean above(View effect, View seats) {
        for (View later : over(effect, new android.graphics.Rect(0, 0, effect.getRootView().getWidth(), effect.getRootView().getHeight())))
            for (View up = later; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) if (up == seats) return false;
        return effect.isShown();
    }

    /** Whether the two views are drawn side by side, neither over the other. */
    static boolean apart(View one, View other) {
        android.graphics.Rect a = new android.graphics.Rect(), b = new android.graphics.Rect();
        one.getGlobalVisibleRect(a);
        other.getGlobalVisibleRect(b);
        return !android.graphics.Rect.intersects(a, b);
    }

    /** Whether the view is shown with a size, wholly within the screen and not clipped by its parents. */
    static boolean drawn(View view, android.graphics.Rect screen) {
        android.graphics.Rect visible = new android.graphics.Rect();
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(visible)
                && visible.width() == view.getWidth() && visible.height() == view.getHeight() && screen.contains(visible);
    }

    /** The first view of a type in the live screen's gift overlay, drawn with a size, that passes the check, or null. */
    static <T extends View> T drawn(LiveVideoBroadcastActivity live, Class<T> type, java.util.function.Predicate<T> check) {
        android.view.ViewGroup overlay = live.findViewById(com.mobile.eris.R.id.overlayContainer);
        for (int i = 0; i < overlay.getChildCount(); i++) {
            View child = overlay.getChildAt(i);
            if (type.isInstance(child) && child.isShown() && child.getWidth() > 0 && child.getHeight() > 0 && check.test(type.cast(child))) return type.cast(child);
        }
        return null;
    }
}
