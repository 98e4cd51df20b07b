package com.mobile.eris.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.model.Member;
import com.mobile.eris.socket.WebSocket;

import R.LivePlayerController;
import R.VideoItemState;
import app.broadcast.seats.SeatsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A live broadcast: the host's screen, the room the server opens for it, and the room's events. */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcastTest extends AppRun {

    /** The services the screens bind to, as the phone would give them once started. */
    public static void bind(Class<? extends Service> type) {
        Service service = Robolectric.buildService(type).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), type), new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(null));
    }

    /** The host's screen, opened as TaskHandler opens it once the broadcast's config came (protocol 0, RTMP). */
    /** The live list's go-live button (the camera and microphone granted): the go-live form. */
    static LiveVideoBroadcastActivity goLiveForm(MainActivity main) throws Exception {
        shadowOf(main.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.MODIFY_AUDIO_SETTINGS");
        com.mobile.eris.profile.AccountSettingsTest.touch(main.findViewById(R.id.stream_fragment_view));
        return next(main);
    }

    /** The go-live form's start and the warning's OK. */
    public static LiveVideoBroadcastActivity goLive(MainActivity main) throws Exception {
        LiveVideoBroadcastActivity live = goLiveForm(main);
        click(live, R.id.go_live_start);
        app.dialogs.AppDialogs.instance.broadcastDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> live.getController().broadcastStarted);
        return live;
    }

    static boolean listed(LiveVideoBroadcastActivity live, String text) {
        for (Object item : live.screen.messageAdapter.items) if (item instanceof Member && (text.equals(((Member) item).getRemark()) || text.equals(((Member) item).getAddress()))) return true;
        return false;
    }

    @Test
    public void hostGoesLiveAndTheRoomHearsItsViewers() throws Exception {
        bind(WebSocket.class);
        bind(BroadcasterService.class);
        MainActivity main = signUp("Host One", "host@example.org", "secret12");
        LiveVideoBroadcastActivity live = goLive(main);

        assertTrue(serverLog().contains("POST /rest/live/start"));
        assertTrue(live.getController().broadcastStarted);
        long me = live.screen.room.getBroadcasterId();
        assertEquals(app.ui4.AppSession.instance.currentUser.getId().longValue(), me);

        // a viewer joins, then comments from his phone: the counts follow the server's, the comment is listed
        ChatTest.Peer vic = SeatsTest.viewer("vic1@example.org", me);
        SeatsTest.send(vic, me, 401, "");
        SeatsTest.send(vic, me, 403, "Hello host");
        assertTrue(await(() -> listed(live, "Hello host")));
        assertEquals(1, live.screen.room.getViewerCount().intValue());
        // a viewer's gift: the room's diamonds, the header's too
        SeatsTest.diamonds(live, 100);
        assertEquals(100, live.screen.room.getLikeCount().intValue());
        assertTrue(await(() -> "100".equals(((android.widget.TextView) live.findViewById(R.id.profile_likes)).getText().toString())));
    }

    /** A viewer of the live who commented "Hi all" from his phone, listed in the host's chat. */
    static ChatTest.Peer commented(LiveVideoBroadcastActivity live, String viewer) throws Exception {
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.viewer(viewer, host);
        SeatsTest.send(vic, host, 403, "Hi all");
        assertTrue(await(() -> listed(live, "Hi all")));
        return vic;
    }

    @Test
    public void aViewersReactionToACommentIsShownOnItsRow() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostre@example.org");
        ChatTest.Peer vic = commented(live, "vicre@example.org");
        // a reaction (448) to his comment (its id) from his phone: the comment's row holds its emoji's view (ReactionOverlay.handleReaction, StreamListAdapter.bindStickers)
        android.widget.GridView list = live.screen.messageList;
        Long comment = ((Member) list.getAdapter().getItem(list.getCount() - 1)).getMemberId();
        SeatsTest.send(vic, live.screen.room.getHostId(), 448, "<re_id>" + comment + "</re_id><re_emj>/stickers/grp4/v1_a86</re_emj><re_type>0</re_type>");
        assertTrue(await(() -> {
            ViewGroup reactions = list.getChildAt(list.getCount() - 1 - list.getFirstVisiblePosition()).findViewById(R.id.viewGroup);
            return reactions.isShown() && reactions.getChildCount() == 1;
        }));
    }

    @Test
    public void theToolsClearChatAsksThenTheRoomsChatIsCleared() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostclr@example.org");
        ChatTest.Peer vic = commented(live, "vicclr@example.org");
        // the tools dialog's Clear chat (ShowDialogClickListener) asks; yes: the tools close, the room hears it (451), the host's chat keeps its header only
        SeatsTest.menuItem(live, R.id.action_get_stream_control_helper);
        Dialog tools = ShadowDialog.getLatestDialog();
        ViewGroup rows = tools.findViewById(R.id.live_tools_rows);
        // each action one row
        assertEquals(rows.getChildCount(), java.util.stream.IntStream.range(0, rows.getChildCount()).mapToObj(i -> ((android.widget.TextView) rows.getChildAt(i)).getText().toString()).distinct().count());
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tools.isShowing());
        assertNotNull(SeatsTest.heard(vic, 451));
        assertTrue(await(() -> live.screen.messageAdapter.getCount() == 1));
    }

    @Test
    public void theHostTypesACommentAndSendsItToTheRoom() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host3@example.org");
        ChatTest.Peer vic = SeatsTest.viewer("vic3@example.org", live.screen.room.getHostId());

        // the comment box and its send icon (ControlClickListener2 3): the room's viewer hears the comment (403), the host's chat lists it, the box is emptied
        type(live, com.mobile.eris.R.id.live_comment_input, "Welcome all");
        click(live, com.mobile.eris.R.id.live_comment_send);
        String comment = SeatsTest.heard(vic, 403);
        assertTrue(comment, comment != null && comment.contains("<msg>Welcome all</msg>"));
        assertTrue(await(() -> listed(live, "Welcome all")));
        assertEquals("", ((android.widget.TextView) live.findViewById(R.id.live_comment_input)).getText().toString());
        // sent once: the next comment the room hears is her second
        type(live, R.id.live_comment_input, "Enjoy");
        click(live, R.id.live_comment_send);
        assertTrue(SeatsTest.heard(vic, 403).contains("<msg>Enjoy</msg>"));
        // a bare host name is refused as a link whatever its letters' case
        type(live, R.id.live_comment_input, "Example.COM");
        click(live, R.id.live_comment_send);
        assertEquals("You can not send links!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHostsMenuButtonShowsTheOptionsMenu() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host4@example.org");

        // the menu button (ControlClickListener2): the host gets the options menu (showBroadcastOptions)
        live.findViewById(com.mobile.eris.R.id.live_menu_button).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNotNull(live.screen.optionsMenu.getMenu().findItem(com.mobile.eris.R.id.action_get_interactive_layer));
    }

    @Test
    public void aTappedCommentOpensItsSendersCardForAFriendRequestAndATimedBlock() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host5@example.org");
        ChatTest.Peer vic = commented(live, "vic5@example.org");

        // the comment's row shows its sender's picture; tapped, it opens his card
        android.widget.GridView list = live.screen.messageList;
        int at = list.getCount() - 1;
        android.view.View row = list.getChildAt(at - list.getFirstVisiblePosition());
        assertEquals("Hi all", ((android.widget.TextView) row.findViewById(R.id.avatarView)).getText().toString());
        android.widget.ImageView picture = row.findViewById(R.id.live_gift_animator_view_6);
        assertTrue(await(() -> picture.getDrawable() != null));
        list.performItemClick(row, at, at);
        assertEquals("Vic", ((android.widget.TextView) live.findViewById(R.id.live_card_name)).getText().toString());

        // the card's friend request (a follow) reaches the room (418), and the host's chat says whom he followed
        click(live, R.id.live_card_friend);
        String asked = SeatsTest.heard(vic, 418);
        assertTrue(asked, asked != null && asked.contains(vic.id + "|Host|Vic"));
        assertTrue(await(() -> listed(live, "followed <font color='#fe4e89'><b>Vic</b></font>")));

        // the card again: its "block for a time", 5 minutes picked: the room hears it (411) and the server keeps it
        list.performItemClick(row, at, at);
        click(live, R.id.live_card_timed_block);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.Spinner) picker.findViewById(R.id.live_delay_spinner)).setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        picker.findViewById(R.id.live_delay_ok).performClick();
        String kicked = SeatsTest.heard(vic, 411);
        assertTrue(kicked, kicked != null && kicked.contains(vic.id + "|Vic|300"));
        assertTrue(await(() -> listed(live, "Vic was removed for 5 minutes")));
        assertTrue(await(() -> { try { return serverLog().contains("/rest/live/kick"); } catch (Exception e) { return false; } }));
        // and its Unblock: the room hears him unblocked (444)
        list.performItemClick(row, at, at);
        assertEquals("Unblock", ((android.widget.TextView) live.findViewById(R.id.live_card_block)).getText().toString());
        click(live, R.id.live_card_block);
        String unblocked = SeatsTest.heard(vic, 444);
        assertTrue(unblocked, unblocked != null && unblocked.contains("<ub_profileId>" + vic.id + "</ub_profileId><ub_name>Vic</ub_name>"));
    }

    @Test
    public void aViewersGiftIsShownWithItsSender() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host6@example.org");
        long host = live.screen.room.getHostId();
        ChatTest.Peer vic = SeatsTest.patron(host);
        vic.photo = com.mobile.eris.profile.ProfileTest.photo(vic.id);
        // a gift (404) from his phone, as its gift panel sends it (price@path@locked), which names his photo: the room hears it as price@path,
        // the chat lists it, the screen shows its banner with its sender's name and photo (LiveGiftAnimator.showGiftSender), the rose's picture and its price
        SeatsTest.send(vic, "Vic", host, 404, "2|20@/stickers/grpg/rose_20.png@false|<gcnt>1</gcnt><gtype>0</gtype>");
        assertTrue(await(() -> listed(live, "2|20@/stickers/grpg/rose_20.png|<gcnt>1</gcnt><gtype>0</gtype>")));
        assertTrue(LiveViewerTest.banner(live, "Vic", "20"));
        android.view.ViewGroup gifts = live.findViewById(R.id.overlayContainer);
        boolean pictured = false;
        for (int i = 0; i < gifts.getChildCount(); i++)
            pictured |= String.valueOf(gifts.getChildAt(i).findViewById(R.id.live_gift_animator_view_6).getTag(2131364290)).contains("fileId=" + vic.photo + "&");
        assertTrue(pictured);
    }

    @Test
    public void theHostsMenuStartsTheWatchTimerAndPaints() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host7@example.org");
        // paint, once confirmed: the paint layer lies over the stream; chosen again, it goes
        SeatsTest.menuItem(live, R.id.action_toggle_paint_mode);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.paint_view).getVisibility());
        // its tools, touched where drawn, open whole on the screen: a colour and a shape picked there draw the next stroke
        com.mobile.eris.profile.AccountSettingsTest.touch(live.findViewById(R.id.paint_tools));
        Dialog tools = ShadowDialog.getLatestDialog();
        android.view.View panel = tools.getWindow().getDecorView(), screen = live.getWindow().getDecorView();
        assertTrue(tools.getWindow().getAttributes().y >= 0 && tools.getWindow().getAttributes().y + panel.getHeight() <= screen.getHeight() && panel.getWidth() <= screen.getWidth());
        // the tools are dragged where the finger goes: set down between two colours, it moves them
        android.view.View red = tools.findViewById(R.id.redButton);
        int[] gap = new int[2];
        red.getLocationInWindow(gap);
        int x = tools.getWindow().getAttributes().x;
        for (int[] at : new int[][] {{0, 0}, {2, 50}, {1, 50}})
            panel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, at[0], gap[0] + red.getWidth() + 1 + at[1], gap[1] + 10, 0));
        assertEquals(x + 50, tools.getWindow().getAttributes().x);
        com.mobile.eris.profile.AccountSettingsTest.touch(tools.findViewById(R.id.redButton));
        com.mobile.eris.profile.AccountSettingsTest.touch(tools.findViewById(R.id.strokeMinusView));
        assertFalse(tools.isShowing());
        for (int[] at : new int[][] {{0, 100}, {2, 200}, {1, 300}}) {
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, at[0], at[1], at[1], 0));
        }
        assertEquals(live.getColor(R.color.canvas_color), ((app.dialog.RectOp) com.mobile.eris.drawing.DrawingCanvas.shapes.get(0)).color);
        // the tools' size bar, dragged, shows its preview at the size picked (the bar's value + 5 px)
        com.mobile.eris.profile.AccountSettingsTest.touch(live.findViewById(R.id.paint_tools));
        com.mobile.eris.profile.AccountSettingsTest.touch(tools.findViewById(R.id.printButton));
        android.widget.SeekBar size = live.findViewById(R.id.paint_stroke_bar);
        int[] bar = new int[2];
        size.getLocationInWindow(bar);
        for (int[] at : new int[][] {{0, 2}, {2, 3}})
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, at[0], bar[0] + size.getWidth() * at[1] / 4, bar[1] + size.getHeight() / 2, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        android.view.View preview = live.findViewById(R.id.paint_stroke_preview);
        assertTrue(size.getProgress() > 50 && preview.getWidth() == size.getProgress() + 5 && preview.getHeight() == preview.getWidth());
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, bar[0] + size.getWidth() * 3 / 4, bar[1] + size.getHeight() / 2, 0));
        // its Close, once confirmed, leaves paint
        com.mobile.eris.profile.AccountSettingsTest.touch(live.findViewById(R.id.paint_close));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, live.findViewById(R.id.paint_view).getVisibility());

        SeatsTest.menuItem(live, R.id.action_start_watch_timer);
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.live_watch_timer).getVisibility());
    }

    @Test
    public void theChatIconTurnsItsBackgroundOverAndItsLevelBarClosesItself() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostchat@example.org");
        type(live, R.id.live_comment_input, "Hello");
        click(live, R.id.live_comment_send);
        assertTrue(await(() -> listed(live, "Hello")));
        // the chat icon (ControlClickListener2 0): the chat's background off, then its level's bar; the top level's text is
        // 30 sp (the first 20), at the lowest the chat is hidden
        click(live, R.id.live_chat_icon);
        assertFalse(live.screen.chatBackgroundEnabled);
        Dialog level = ShadowDialog.getLatestDialog();
        android.widget.SeekBar bar = (android.widget.SeekBar) ((ViewGroup) level.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        android.widget.GridView list = live.screen.messageList;
        assertEquals(20f, ((android.widget.TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.avatarView)).getTextSize(), 0f);
        bar.setProgress(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30f, ((android.widget.TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.avatarView)).getTextSize(), 0f);
        bar.setProgress(0);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(android.view.View.INVISIBLE, live.screen.messageList.getVisibility());
        // let go, the bar closes itself a moment later
        assertTrue(level.isShowing());
        assertTrue(await(() -> !level.isShowing()));
    }

    @Test
    public void theHostMakesTheLivePrivateAndTheRoomHearsIt() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostpriv@example.org");
        ChatTest.Peer vic = SeatsTest.viewer("vicpriv@example.org", live.screen.room.getHostId());
        // the menu's Make private: the dialog's password row opens the password's dialog, whose OK shows the typed one there
        SeatsTest.menuItem(live, R.id.action_show_conversion_dialog);
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.TextView row = ask.getWindow().getDecorView().findViewWithTag("conversion");
        row.performClick();
        androidx.appcompat.app.AlertDialog password = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) password.findViewById(R.id.editText)).setText("sun7");
        password.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("sun7", row.getText().toString());
        // confirmed: the server's room is private with that password, the room hears it (441), the host's screen lists it
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> live.screen.room.isActive() && "sun7".equals(live.screen.room.getTitle())));
        String heard = SeatsTest.heard(vic, 441);
        assertTrue(heard, heard != null && heard.contains("<msg>true</msg>"));
        assertTrue(await(() -> java.util.Arrays.stream(live.screen.messageAdapter.items).anyMatch(i -> i instanceof Member && "The live is now private".equals(((Member) i).getAddress()))));
    }

    @Test
    public void theHostMenusAudioOnlyStopsTheCameraAndTheRoomHearsIt() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostaudio@example.org");
        ChatTest.Peer vic = SeatsTest.viewer("vicaudio@example.org", live.screen.room.getHostId());
        // the menu's Audio only: the room is audio only, the camera's preview goes, the room hears it (443), the host's chat lists it;
        // the item offers video again, its icon the room's state
        SeatsTest.menuItem(live, R.id.action_set_options_item_state);
        assertTrue(live.screen.room.isOpen());
        assertEquals(android.view.View.GONE, live.findViewById(R.id.pubTxt).getVisibility());
        String heard = SeatsTest.heard(vic, 443);
        assertTrue(heard, heard != null && heard.contains("<msg><audioOnly>true</audioOnly></msg>"));
        assertTrue(await(() -> java.util.Arrays.stream(live.screen.messageAdapter.items).anyMatch(i -> i instanceof Member
                && app.deviceinfo.AppUtils.getString(R.string.live_video_layout_manager_title).equals(((Member) i).getAddress()))));
        android.view.MenuItem item = live.screen.optionsMenu.getMenu().findItem(R.id.action_set_options_item_state);
        assertEquals(app.deviceinfo.AppUtils.getString(R.string.live_video_layout_manager_update_audio_title), item.getTitle().toString());
        assertNotNull(item.getIcon());
        // chosen again in the same menu: video again, told once the camera is up; the item offers audio only
        SeatsTest.menuItem(live, R.id.action_set_options_item_state);
        assertFalse(live.screen.room.isOpen());
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.pubTxt).getVisibility());
        heard = SeatsTest.heard(vic, 443);
        assertTrue(heard, heard != null && heard.contains("<msg><audioOnly>false</audioOnly></msg>"));
        assertEquals(app.deviceinfo.AppUtils.getString(R.string.live_video_layout_manager_title), item.getTitle().toString());
    }

    /** A viewer of the live, which the host menu's Audio only makes audio only: the viewer, who heard it (443). */
    static ChatTest.Peer audioOnly(LiveVideoBroadcastActivity live, String viewer) throws Exception {
        ChatTest.Peer vic = SeatsTest.viewer(viewer, live.screen.room.getHostId());
        SeatsTest.menuItem(live, R.id.action_set_options_item_state);
        assertNotNull(SeatsTest.heard(vic, 443));
        return vic;
    }

    @Test
    public void theToolsRowOneAndThePaintTurnAnAudioOnlyLivesCameraOn() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostcam@example.org");
        // audio only by the menu; the tools' Audio only or video: the preview is back, the room hears it (443 false), the menu item's icon
        // follows; again: audio only
        ChatTest.Peer vic = audioOnly(live, "viccam@example.org");
        android.view.MenuItem item = live.screen.optionsMenu.getMenu().findItem(R.id.action_set_options_item_state);
        for (boolean audioOnly : new boolean[] {false, true}) {
            android.graphics.drawable.Drawable icon = item.getIcon();
            SeatsTest.menuItem(live, R.id.action_get_stream_control_helper);
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.live_tools_rows)).getChildAt(1).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(audioOnly, live.screen.room.isOpen());
            assertEquals(audioOnly ? android.view.View.GONE : android.view.View.VISIBLE, live.findViewById(R.id.pubTxt).getVisibility());
            String heard = SeatsTest.heard(vic, 443);
            assertTrue(heard, heard != null && heard.contains("<msg><audioOnly>" + audioOnly + "</audioOnly></msg>"));
            assertNotSame(icon, item.getIcon());
        }
        // the paint, confirmed, puts the camera on under its board
        SeatsTest.menuItem(live, R.id.action_toggle_paint_mode);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(live.screen.room.isOpen());
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.pubTxt).getVisibility());
    }

    @Test
    public void theHostsSettingsSecureTheLiveAndMuteTheMicrophone() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostdlg1@example.org");
        ChatTest.Peer vic = SeatsTest.viewer("vicdlg1@example.org", live.screen.room.getHostId());
        // the menu's settings: the secured switch turned on, the room hears it (449)
        SeatsTest.menuItem(live, R.id.action_show_settings_dialog);
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.live_settings_secured).performClick();
        String secured = SeatsTest.heard(vic, 449);
        assertTrue(secured, secured != null && secured.contains("<msg><secured>true</secured></msg>"));
        assertTrue(live.screen.room.isReported());
        assertTrue((live.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // its microphone row: the settings close, the level's seek bar let go at 0 mutes the microphone
        settings.findViewById(R.id.live_settings_mic).performClick();
        assertFalse(settings.isShowing());
        Dialog level = ShadowDialog.getLatestDialog();
        android.widget.SeekBar seek = level.findViewById(R.id.live_mic_seek);
        seek.setProgress(0);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertFalse(live.getController().audioEnabled);
        assertEquals(app.deviceinfo.AppUtils.getString(R.string.status_label), ((android.widget.TextView) level.findViewById(R.id.live_mic_status)).getText().toString());
    }

    @Test
    public void theHostMenusSecureItemAsksThenSecuresTheLive() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostsec@example.org");
        ChatTest.Peer vic = SeatsTest.viewer("vicsec@example.org", live.screen.room.getHostId());
        // the menu's secure item asks; yes: the room hears the secured switch (449), the host's window blocks screenshots and lists it
        SeatsTest.menuItem(live, R.id.action_show_secure_dialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String secured = SeatsTest.heard(vic, 449);
        assertTrue(secured, secured != null && secured.contains("<msg><secured>true</secured></msg>"));
        assertTrue((live.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(await(() -> java.util.Arrays.stream(live.screen.messageAdapter.items).anyMatch(i -> i instanceof Member
                && app.deviceinfo.AppUtils.getString(R.string.live_secured).equals(((Member) i).getAddress()))));
    }

    @Test
    public void theGoLiveFormsValuesReachTheServer() throws Exception {
        bind(WebSocket.class);
        bind(BroadcasterService.class);
        // her group (made on her other phone), which the form offers to go live in
        org.json.JSONObject made = new org.json.JSONObject(post("/createaccount", "name=Host Two&email=host2@example.org&password=secret12&sex=F"));
        post("/rest/group/update", "name=text_name&value=Readers&token=" + made.getJSONObject("state").getString("token") + "&userId=" + made.getJSONArray("data").getJSONObject(0).getLong("id"));
        MainActivity main = app.ui2.StoryViewTest.signIn(launch(), "host2@example.org");
        LiveVideoBroadcastActivity live = goLiveForm(main);
        com.mobile.eris.model.LiveRoom form = live.screen.room;
        ((android.widget.Spinner) live.findViewById(R.id.go_live_group)).setSelection(1);
        ((CheckBox) live.findViewById(R.id.readyChecked)).setChecked(true);
        ((CheckBox) live.findViewById(R.id.reportedChecked)).setChecked(true);
        // a private stream: its password row opens the password's dialog, whose OK keeps the typed one and shows it
        ((android.widget.Spinner) live.findViewById(R.id.go_live_stream_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(live.screen.streamTitle);
        // only women may watch: the server's room keeps it (allowedGender)
        ((android.widget.Spinner) live.findViewById(R.id.go_live_gender)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(live, R.id.go_live_password);
        androidx.appcompat.app.AlertDialog password = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) password.findViewById(R.id.editText)).setText("moon42");
        password.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("moon42", ((android.widget.TextView) live.findViewById(R.id.go_live_password)).getText().toString());
        // the form's start button, then the broadcast warning's OK: the start request goes with the form's values
        click(live, R.id.go_live_start);
        app.dialogs.AppDialogs.instance.broadcastDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> live.getController().broadcastStarted));

        // the room is now the server's answer (parseStream): the values it stored from the request
        com.mobile.eris.model.LiveRoom room = live.screen.room;
        assertNotSame(form, room);
        assertTrue(room.isReady());
        assertTrue(room.isReported());
        assertFalse(room.isBlockMedia());
        assertTrue(room.isActive());
        assertEquals("moon42", room.getTitle());
        assertEquals("F", room.getAnnouncement());
        assertEquals("Readers", room.getGroup().getName());
        assertEquals(android.view.View.GONE, live.findViewById(R.id.go_live_start).getVisibility());
    }

    /** An end screen's count as its row reads: its word, then the count. */
    static String row(LiveVideoEndActivity end, int count) {
        ViewGroup row = (ViewGroup) end.findViewById(count).getParent();
        return ((android.widget.TextView) row.getChildAt(0)).getText() + " " + ((android.widget.TextView) row.getChildAt(1)).getText();
    }

    @Test
    public void theEndScreenShowsTheRoomsCountsAndItsViewers() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host8@example.org");
        SeatsTest.viewer("ann8@example.org", live.screen.room.getHostId());
        // the second viewer's gift brings the room its diamonds
        SeatsTest.diamonds(live, 100);
        Thread.sleep(2000);

        // the host menu's Leave, then yes: the server's end event (402) opens the end screen with the room's counts and lists, its time
        SeatsTest.menuItem(live, R.id.action_if);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LiveVideoEndActivity end = next(live);

        // each count beside the word that says what it is
        assertEquals("Viewers 2", row(end, 2131363816));
        assertEquals("Diamonds 100", row(end, 2131363803));
        assertEquals("Likes 100", row(end, 2131363807));
        assertTrue(((android.widget.TextView) end.findViewById(com.mobile.eris.R.id.viewTime)).getText().toString().matches(".* [2-9] s.*"));
        // both viewers listed, the giver among the diamonds; no lovers, no list
        assertEquals(2, ((android.view.ViewGroup) end.findViewById(com.mobile.eris.R.id.viewer_list)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) end.findViewById(com.mobile.eris.R.id.diamond_list)).getChildCount());
        // their names read at 4.5:1 on the screen's ground
        for (int list : new int[] {com.mobile.eris.R.id.viewer_list, com.mobile.eris.R.id.diamond_list})
            for (int i = 0; i < ((ViewGroup) end.findViewById(list)).getChildCount(); i++)
                assertTrue(contrast(((android.widget.TextView) ((ViewGroup) end.findViewById(list)).getChildAt(i).findViewById(com.mobile.eris.R.id.name)).getCurrentTextColor(), end, android.R.attr.windowBackground) >= 4.5);
        assertEquals(android.view.View.GONE, end.findViewById(com.mobile.eris.R.id.lover_list_layout).getVisibility());
    }
    @Test
    public void theHostsEndScreenShowsTheRoomsTimeAndViewersFromTheServer() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host9@example.org");
        ChatTest.Peer vic = SeatsTest.viewer("vic9@example.org", live.screen.room.getHostId());
        Thread.sleep(2000);

        // the host leaves (back, then yes): the server's end event (402) opens the end screen with the room's figures
        live.onBackPressed();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        LiveVideoEndActivity end = next(live);
        assertNotNull(end);
        assertEquals("1", ((android.widget.TextView) end.findViewById(2131363816)).getText().toString());
        assertEquals("0", ((android.widget.TextView) end.findViewById(2131363803)).getText().toString());
        assertTrue(((android.widget.TextView) end.findViewById(R.id.viewTime)).getText().toString().matches(".* [2-9] s.*"));
        assertEquals(1, ((ViewGroup) end.findViewById(R.id.viewer_list)).getChildCount());
        // the host's picture, whose touch opens the host's profile
        android.widget.ImageView picture = end.findViewById(R.id.profileImage);
        assertTrue(await(() -> picture.getDrawable() != null));
        com.mobile.eris.profile.AccountSettingsTest.touch(picture);
        Intent profile = shadowOf(end).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(live.screen.room.getHostId().longValue(), profile.getLongExtra("PROFILE_ID", 0));
    }

    /** Taps a row of the host's tools dialog, opened by the host menu's stream controls: the dialog that row opens. */
    static Dialog tool(LiveVideoBroadcastActivity live, int row) {
        app.broadcast.seats.SeatsTest.menuItem(live, R.id.action_get_stream_control_helper);
        Dialog tools = ShadowDialog.getLatestDialog();
        ((ViewGroup) tools.findViewById(R.id.live_tools_rows)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tools.isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The host's live and its effects button's panel. */
    static LiveVideoBroadcastActivity effects(String email) throws Exception {
        // a spinner calls its listener once laid out, as a phone's does, not also inside setSelection: the panel's
        // list spinner, which sets its list's entry and then turns the list at the user's pick, turned it for ever
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        LiveVideoBroadcastActivity live = SeatsTest.hostLive(email);
        live.findViewById(R.id.live_effects_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    @Test
    public void theEffectsButtonPutsAShippedFaceMaskOnTheCamera() throws Exception {
        // the effects button: the panel of the faces (galberio) and masks (facemask) the app ships
        LiveVideoBroadcastActivity live = effects("host13@example.org");
        assertEquals("facemask", ((ViewGroup) live.findViewById(R.id.moodLayout)).getChildAt(0).getTag());
        java.util.Map<Integer, android.view.View> items = live.screen.getFaceEffectPanel().adapter.pageViews;
        assertEquals(4, items.size());

        // the first mask, picked: marked, on the face, and the camera's frames go to the face filter
        items.get(2).performClick();
        assertNotNull(items.get(2).getBackground());
        assertTrue(live.screen.faceEffectController.engine.maskActive);
        assertTrue(((net.midezo.yasea.SrsCameraView) live.getController().previewView).getDataListener().isActive());
        // picked again (the panel takes a tap each half second), it comes off
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        items.get(2).performClick();
        assertFalse(live.screen.faceEffectController.engine.maskActive);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aFilterTilePutsItsFilterOnTheCameraInPlaceOfTheLastOne() throws Exception {
        LiveVideoBroadcastActivity live = effects("host15@example.org");
        ((android.widget.Spinner) live.findViewById(R.id.effect_panel_style_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // the list spinner's second entry: the filters' tiles
        java.util.Map<Integer, android.view.View> tiles = live.screen.getFaceEffectPanel().adapter.selectedPageViews;
        android.view.View toon = tiles.get(5), sketch = tiles.get(6);
        assertEquals("Toon", ((android.widget.TextView) toon.findViewById(R.id.filter_title)).getText().toString());
        // the toon tile: marked, and the camera's frames go through the face filter
        toon.performClick();
        assertNotNull(toon.findViewById(R.id.item_view).getBackground());
        assertTrue(live.screen.faceEffectController.engine.effectsEnabled);
        // the sketch tile takes its place
        sketch.performClick();
        assertNull(toon.findViewById(R.id.item_view).getBackground());
        assertNotNull(sketch.findViewById(R.id.item_view).getBackground());
        assertEquals(java.util.Arrays.asList(app.filter.EffectKind.EVNENEX_COLOR_SKETCH), app.filter.FilterPanel.activeTypes);
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The room's diamonds, given by a viewer, pay the seat; the games list's block board: its medium round's preset fills the settings, which start the round. */
    static app.ui3.SessionController blockRound(LiveVideoBroadcastActivity live) throws Exception {
        SeatsTest.diamonds(live, 500);
        tool(live, 5).findViewById(R.id.session_btn_wifi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog setup = ShadowDialog.getLatestDialog();
        setup.findViewById(R.id.reg).performClick();
        assertEquals("54", ((android.widget.EditText) setup.findViewById(R.id.mtp)).getText().toString());
        setup.findViewById(R.id.clb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        app.ui3.SessionController games = live.screen.getGuestListController();
        assertEquals("BB", games.modeCode);
        return games;
    }

    @Test
    public void theHostPlacesABlockOnTheBlockBoardFromTheGamesList() throws Exception {
        LiveVideoBroadcastActivity live = app.broadcast.seats.SeatsTest.hostLive("host14@example.org");
        app.ui3.SessionController games = blockRound(live);

        // the round's board is on the live screen's overlay from its start, laid out with a size; its new board deals three blocks, the first dragged onto the board's corner is placed there
        app.ui3.JBlockView board = games.flags.getPrimaryHelper();
        android.view.View shown = board.rootView;
        assertSame(games.panel.overlayView.findViewById(R.id.board_area), shown.getParent());
        assertTrue(shown.getWidth() > 0 && shown.getHeight() > 0 && shown.isShown());
        placesABlock(board);
        // blocks laid on it until a row clears, then a column: each with its effect and score
        clears(board, true);
        clears(board, false);
        // the board's Close there ends the round's game: its clock stops
        board.rootView.findViewById(R.id.grtr).performClick();
        assertNull(board.tickTimer);

        // the overlay's arrow opens the host's board whole in its dialog, the room hears the player's board, and a block is placed there too
        com.mobile.eris.profile.AccountSettingsTest.touch(games.panel.overlayView.findViewById(R.id.arrow_down_frame));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(games.flags.getOverlayHelper().dialog.isShowing());
        assertSame(games.flags.getOverlayHelper().anchorView, board.rootView);
        // its New board, Help and Close read on the dialog's ground
        for (int button : new int[]{R.id.jblock_view_view, R.id.pwup, R.id.grtr}) {
            android.widget.TextView word = board.rootView.findViewById(button);
            assertTrue(contrast(word.getCurrentTextColor(), games.flags.getOverlayHelper().dialog.getContext(), android.R.attr.colorBackgroundFloating) >= 3);
        }
        String heard;
        do heard = SeatsTest.heard(SeatsTest.patron(live.screen.room.getHostId()), 447);
        while (heard != null && !heard.contains("<g_action>player</g_action>"));
        assertTrue(heard, heard != null && heard.contains("<g_type>BB</g_type>"));
        placesABlock(board);
        // the round's countdown shows on the host's game overlay
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((android.widget.TextView) games.panel.overlayView.findViewById(R.id.pgm)).getText().toString().isEmpty());
        // the host leaves the board's dialog (Back) and ends the game by the bar's menu, touched where drawn: nothing of the bar stays, and
        // the live screen's header counts, which the bar lay over, are drawn side by side, none over another
        games.flags.getOverlayHelper().dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        com.mobile.eris.profile.AccountSettingsTest.touch(games.panel.overlayView.findViewById(R.id.hide_cc_icon));
        java.util.ArrayList<android.view.View> end = new java.util.ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(end, "End the game", android.view.View.FIND_VIEWS_WITH_TEXT);
        com.mobile.eris.profile.AccountSettingsTest.touch(end.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(games.hasActiveOverlay());
        for (int bar : new int[] {R.id.lower_control_layout, R.id.hide_audio, R.id.hide_receipt}) assertFalse(games.panel.overlayView.findViewById(bar).isShown());
        int[] counts = {R.id.profile_views, R.id.profile_seats, R.id.profile_likes, R.id.dismiss_listener2_view_2};
        android.graphics.Rect[] drawn = new android.graphics.Rect[counts.length];
        for (int i = 0; i < counts.length; i++) {
            assertTrue(live.findViewById(counts[i]).getGlobalVisibleRect(drawn[i] = new android.graphics.Rect()));
            for (int j = 0; j < i; j++) assertFalse(android.graphics.Rect.intersects(drawn[i], drawn[j]));
        }
    }

    /** The board's New board, then its first block dragged from its slot onto the board's corner: its cells are filled. */
    static void placesABlock(app.ui3.JBlockView board) {
        board.rootView.findViewById(R.id.jblock_view_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup slot = board.rootView.findViewById(R.id.jbgbs1);
        app.ui3.TileTag block = (app.ui3.TileTag) slot.getTag();
        drops(board, slot, 0, 0);
        int cells = 0, placed = 0;
        for (int[] row : block.grid) for (int at : row) cells += at;
        for (int i = 0; i < 81; i++) placed += filled(board, i / 9, i % 9) ? 1 : 0;
        assertEquals(cells, placed);
    }

    /** The slot's block dragged from it onto the board, its top left cell at row r, column c. */
    static void drops(app.ui3.JBlockView board, ViewGroup slot, int r, int c) {
        android.view.View frame = (android.view.View) slot.getParent(), grid = board.rootView.findViewById(R.id.gsgrd);
        app.ui3.TileTag block = (app.ui3.TileTag) slot.getTag();
        int cell = board.board.getCellSize();
        int[] root = new int[2], from = new int[2], to = new int[2];
        board.rootView.getLocationOnScreen(root);
        frame.getLocationOnScreen(from);
        grid.getLocationOnScreen(to);
        float x = to[0] - root[0] + (c + block.grid[0].length / 2f) * cell + 2, y = to[1] - root[1] + (r + 1 + block.grid.length) * cell + 2;
        float[][] drag = {{android.view.MotionEvent.ACTION_DOWN, from[0] - root[0] + frame.getWidth() / 2f, from[1] - root[1] + frame.getHeight() / 2f},
                {android.view.MotionEvent.ACTION_MOVE, x, y}, {android.view.MotionEvent.ACTION_UP, x, y}};
        for (float[] step : drag) {
            board.rootView.findViewById(R.id.dmlyt).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, (int) step[0], step[1], step[2], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean filled(app.ui3.JBlockView board, int r, int c) {
        return ((app.ui3.CellState) ((ViewGroup) board.rootView.findViewById(R.id.gsgrd)).getChildAt(r * 9 + c).getTag()).width == 2;
    }

    /**
     * The slots' blocks laid on the board, each where it fills its rows (or columns) most, until one
     * clears: its cells emptied, its line's effect over the board, the score up and shown where it
     * cleared. Each placed block leaves its slot; placing the last deals three new.
     */
    static void clears(app.ui3.JBlockView board, boolean rows) {
        int[] slots = {R.id.jbgbs1, R.id.jbgbs2, R.id.jbgbs3};
        for (int turn = 0; turn < 40; turn++) {
            boolean[] was = new boolean[81];
            for (int i = 0; i < 81; i++) was[i] = filled(board, i / 9, i % 9);
            ViewGroup chosen = null;
            java.util.List<Integer> cleared = null;
            int best = -1, at = 0, shown = 0;
            for (int id : slots) {
                ViewGroup slot = board.rootView.findViewById(id);
                if (slot.getVisibility() != android.view.View.VISIBLE) continue;
                shown++;
                int[][] grid = ((app.ui3.TileTag) slot.getTag()).grid;
                for (int r = 0; r + grid.length <= 9; r++) for (int c = 0; c + grid[0].length <= 9; c++) {
                    boolean[] now = was.clone();
                    boolean fits = true;
                    for (int i = 0; i < grid.length; i++) for (int j = 0; j < grid[0].length; j++) if (grid[i][j] == 1) {
                        fits &= !now[(r + i) * 9 + c + j];
                        now[(r + i) * 9 + c + j] = true;
                    }
                    int worth = 0;
                    java.util.List<Integer> full = new java.util.ArrayList<>();
                    for (int k = 0; k < 9; k++) {
                        int n = 0;
                        for (int m = 0; m < 9; m++) n += now[rows ? k * 9 + m : m * 9 + k] ? 1 : 0;
                        worth += n == 9 ? 1000 : n * n;
                        if (n == 9) full.add(k);
                    }
                    if (fits && worth > best) {
                        best = worth;
                        chosen = slot;
                        cleared = full;
                        at = r * 9 + c;
                    }
                }
            }
            assertNotNull("no block fits", chosen);
            app.ui3.TileTag block = (app.ui3.TileTag) chosen.getTag();
            int score = board.host.getOverlayHelper().settings.score;
            drops(board, chosen, at / 9, at % 9);
            if (shown == 1) {
                for (int id : slots) assertEquals(android.view.View.VISIBLE, board.rootView.findViewById(id).getVisibility());
                assertNotSame(block, chosen.getTag());
            } else {
                assertEquals(android.view.View.INVISIBLE, chosen.getVisibility());
            }
            if (!cleared.isEmpty()) {
                for (int k : cleared) for (int m = 0; m < 9; m++) assertFalse(filled(board, rows ? k : m, rows ? m : k));
                // the effect is drawn at the middle cleared line, the popup shows the points
                int middle = cleared.get(0) + (cleared.get(cleared.size() - 1) - cleared.get(0)) / 2;
                com.mobile.eris.broadcast.game.JBlockEvent$CustomDragLayout effects = board.rootView.findViewById(R.id.dmlyt);
                assertTrue(effects.dragItems.contains(board.board.placedItems.get(rows ? middle : middle + 9)));
                assertTrue(board.host.getOverlayHelper().settings.score > score);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                android.widget.ImageView points = board.rootView.findViewById(R.id.board_effects_view);
                assertTrue(points.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
                // the points are drawn where the popup pops, on the board (at the cleared line's edge, which for the first row is the grid's top)
                android.graphics.Rect drawn = new android.graphics.Rect(), pop = new android.graphics.Rect(), shownBoard = new android.graphics.Rect();
                assertTrue(points.getGlobalVisibleRect(drawn) && board.rootView.findViewById(R.id.popup).getGlobalVisibleRect(pop));
                board.rootView.getGlobalVisibleRect(shownBoard);
                assertEquals(pop.centerX(), drawn.centerX(), 2);
                assertEquals(pop.centerY(), drawn.centerY(), 2);
                assertTrue(shownBoard + " " + drawn, shownBoard.contains(drawn.centerX(), drawn.centerY()));
                return;
            }
        }
        fail("not cleared");
    }

    @Test
    public void theToolsFiltersRowShowsTheFilterTilesAPickedOneClosesThem() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostfilters@example.org");
        // the tools' Filters (the settings panel whose tiles FilterManager reads): the effects panel's filters
        tool(live, 0);
        ViewGroup panel = live.findViewById(R.id.moodLayout);
        assertEquals("filters", panel.getChildAt(0).getTag());
        // the toon tile, picked: its filter on the camera, the panel closed
        live.screen.getFaceEffectPanel().adapter.selectedPageViews.get(5).performClick();
        assertTrue(live.screen.faceEffectController.engine.effectsEnabled);
        assertTrue(await(() -> panel.getVisibility() != android.view.View.VISIBLE));
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void theToolsBeautyRowShowsItsLevelsWhoseSwitchPutsTheDefaultsBack() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostbeauty@example.org");
        // the tools' Beauty: a slider a level, at the filter's level; moved, the default levels' switch puts it back
        Dialog beauty = tool(live, 16);
        android.widget.SeekBar tone = beauty.getWindow().getDecorView().findViewWithTag("TONE_LEVEL");
        int level = tone.getProgress();
        assertEquals(Math.round(com.ixnono.magicfilter.advanced.MagicBeautyFilter.defaultToneLevel * 100), level);
        tone.setProgress(level + 50);
        ((CompoundButton) beauty.findViewById(R.id.switchCompat2)).setChecked(true);
        assertEquals(level, tone.getProgress());
    }

    @Test
    public void theToolsAnnouncementsRowShowsItsPanel() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostannounce@example.org");
        // the tools' Announcements: none yet, the panel offers a new one
        tool(live, 17);
        ViewGroup panel = (ViewGroup) ((ViewGroup) live.findViewById(R.id.moodLayout)).getChildAt(0);
        assertEquals(app.deviceinfo.AppUtils.getString(R.string.announcement_none), ((android.widget.TextView) panel.findViewById(R.id.text)).getText().toString());
        assertEquals(android.view.View.VISIBLE, panel.findViewById(R.id.btnMute).getVisibility());
    }

    @Test
    public void theToolsResolutionRowsHighQualityPutsItsBitrateInTheField() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostquality@example.org");
        // the tools' Resolution: its quality choices worded, readable on the dialog's ground; High quality, tapped, puts its 1600 kbit in the bitrate field
        Dialog picker = tool(live, 10);
        android.widget.RadioButton high = picker.findViewById(R.id.qualityHigh);
        assertEquals("High quality", high.getText().toString());
        assertTrue(contrast(high.getCurrentTextColor(), picker.getContext(), android.R.attr.windowBackground) >= 3);
        high.performClick();
        assertEquals(String.valueOf(1600 * 1024), ((android.widget.TextView) picker.findViewById(R.id.bitrateField)).getText().toString());
    }

    @Test
    public void theToolsResolutionsOkKeepsThePickedSizesWidthAndHeightInHerStreamConfig() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostsize@example.org");
        // the tools' Resolution, its OK touched where drawn: her profile's stream config holds the picked size, width and height
        android.app.AlertDialog picker = (android.app.AlertDialog) tool(live, 10);
        String picked = live.getController().resolutionDialog.selectedWidth + "x" + live.getController().resolutionDialog.selectedHeight;
        app.ui2.StoryViewTest.tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        com.mobile.eris.model.StreamConfig config = app.ui4.AppSession.instance.userProfile.getStreamConfig();
        assertEquals(picked, config.getPreviewWidth() + "x" + config.getPreviewHeight());
    }

    @Test
    public void theToolsDialogOpensTheSeatDialog() throws Exception {
        LiveVideoBroadcastActivity live = app.broadcast.seats.SeatsTest.hostLive("host11@example.org");
        Dialog seats = tool(live, 3);
        assertTrue(seats.isShowing());
        assertNotNull(seats.findViewById(R.id.live_actors_seats_settings_seats_9_relative_layout));
    }

    @Test
    public void theToolsPreviewShrinksTheLiveIntoTheMainScreensCardWhoseTapBringsItBack() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostmini@example.org");
        MainActivity main = (MainActivity) app.streaming.mux.TaskHandler.getInstance().context;
        while (shadowOf(live).getNextStartedActivity() != null) ;
        // the tools' Preview: the main screen is brought to the front, its card shown at its bottom right, worded for the host
        tool(live, 15);
        Intent started = shadowOf(live).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.smallVideoOldUIContainer).getVisibility());
        android.view.View card = main.findViewById(R.id.smallVideoOldUI);
        android.view.View room = (android.view.View) card.getParent().getParent();
        assertEquals(room.getWidth() / 3, card.getWidth());
        assertEquals(room.getHeight(), card.getBottom());
        android.widget.TextView words = main.findViewById(R.id.txtPreviewNoVideo);
        assertEquals(android.view.View.VISIBLE, words.getVisibility());
        assertTrue(words.getText().length() > 0 && words.getHeight() > 0);
        // dragged (TouchDispatcher 7), it stays where it is let go
        touch(card, android.view.MotionEvent.ACTION_DOWN, 300, 400);
        touch(card, android.view.MotionEvent.ACTION_MOVE, 200, 300);
        touch(card, android.view.MotionEvent.ACTION_UP, 200, 300);
        assertEquals(room.getHeight() - 100, card.getBottom());
        // tapped: the card goes, the live is brought back
        touch(card, android.view.MotionEvent.ACTION_DOWN, 200, 300);
        touch(card, android.view.MotionEvent.ACTION_UP, 200, 300);
        assertEquals(android.view.View.GONE, main.findViewById(R.id.smallVideoOldUIContainer).getVisibility());
        assertEquals(LiveVideoBroadcastActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
    }

    static void touch(android.view.View view, int action, float x, float y) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void herSeatTileKeepsHerCameraBesideTwoGuestsPlayedFromTheirAddressesOneLeavingTakesOnlyHisAndItsStreamSettingsBarSetsThePublishersBitrate() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostbitrate@example.org");
        // the tools' Seats, four of them; the host's own seat's menu: its Stream settings, the quality bar on the publisher's bitrate
        androidx.appcompat.app.AlertDialog seats = (androidx.appcompat.app.AlertDialog) tool(live, 3);
        seats.findViewById(R.id.live_actors_seats_settings_seats_4_relative_layout).performClick();
        seats.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // her own join's answer (401, 5 s on) refreshes the seats, then two guests take seats (409, as a stage's Start sends it)
        long host = live.screen.room.getHostId();
        ChatTest.Peer[] guests = {SeatsTest.viewer("guestbitrate@example.org", host), SeatsTest.viewer("guestbitrate2@example.org", host)};
        String[] names = {"Vic", "Ned"};
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertNotNull(SeatsTest.heard(guests[0], 401));
        app.broadcast.seats.ParticipantGrid grid = ((app.broadcast.seats.BroadcastSeatManager) live.screen.getSeatManager()).seatRenderer;
        for (int i = 0; i < 2; i++) {
            ChatTest.Peer guest = guests[i];
            String played = "http://127.0.0.1:8765/live/" + guest.id;
            SeatsTest.send(guest, names[i], host, 409, "false|" + host + "|0|" + played + "|<st_key>" + guest.id + "</st_key>");
            assertTrue(await(() -> grid.getTile(guest.id) != null));
        }
        for (int i = 0; i < 2; i++) {
            // each tile bound: his name, the player view his play address is played into, its menu button
            app.broadcast.seats.ItemViewHolder his = grid.getTile(guests[i].id);
            assertEquals(names[i], his.titleView.getText().toString());
            VideoItemState slot = ((LivePlayerController) live.findSession(guests[i].id)).pendingSlot;
            assertEquals(his.leftContainer.getChildAt(0), slot.surface);
            assertEquals(slot.player, ((com.google.android.exoplayer2.ui.StyledPlayerView) slot.surface).getPlayer());
            assertEquals("http://127.0.0.1:8765/live/" + guests[i].id, slot.player.getCurrentMediaItem().localConfiguration.uri.toString());
            assertEquals(android.view.View.VISIBLE, his.actionImage.getVisibility());
        }
        // the first leaves (402): only his tile goes; the seats and the other's tile stay, and no battle begins
        SeatsTest.send(guests[0], host, 402, "");
        assertTrue(await(() -> grid.getTile(guests[0].id) == null));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(((app.broadcast.seats.BroadcastSeatManager) live.screen.getSeatManager()).seatsLayout.isShown());
        assertEquals(names[1], grid.getTile(guests[1].id).titleView.getText().toString());
        assertEquals(grid.getTile(guests[1].id).leftContainer.getChildAt(0), ((LivePlayerController) live.findSession(guests[1].id)).pendingSlot.surface);
        assertEquals(0, live.screen.room.getQuality());
        // her tile is drawn inside the window, her camera view still in it, its menu button tapped where it is drawn
        app.broadcast.seats.ItemViewHolder tile = grid.getTile(host);
        assertEquals(tile.leftContainer, live.findViewById(R.id.stream).getParent());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(tile.root.getGlobalVisibleRect(shown) && shown.width() == tile.root.getWidth() && shown.height() == tile.root.getHeight());
        app.ui2.StoryViewTest.tap(tile.actionImage);
        popupItem("Stream settings");
        Dialog settings = ShadowDialog.getLatestDialog();
        android.widget.SeekBar bar = settings.findViewById(R.id.stream_settings_bar);
        net.midezo.yasea.SrsEncoder encoder = live.getController().publisher.getEncoder();
        assertEquals(encoder.vBitrate - 300 * 1024, bar.getProgress());
        // dragged to its middle: the level's word beside the thumb; let go there, that bitrate is the publisher's
        touch(bar, android.view.MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
        android.widget.TextView level = settings.findViewById(R.id.stream_settings_level);
        assertEquals("Medium", level.getText().toString());
        assertEquals(android.view.View.VISIBLE, level.getVisibility());
        assertTrue(contrast(level.getCurrentTextColor(), settings.getContext(), android.R.attr.windowBackground) >= 3);
        touch(bar, android.view.MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < bar.getMax());
        assertEquals(bar.getProgress() + 300 * 1024, encoder.vBitrate);
        assertEquals(android.view.View.VISIBLE, settings.findViewById(R.id.stream_settings_hint).getVisibility());
    }

    @Test
    public void aScreenShareStartsTheSharingService() throws Exception {
        LiveVideoBroadcastActivity live = app.broadcast.seats.SeatsTest.hostLive("host12@example.org");
        // the tools dialog's share row: the sharing menu, screen share in a video room
        assertEquals(Activity.RESULT_OK, screenShare(live).getIntExtra("resultCode", 0));
    }

    /** The tools' share row, its Screen share and the capture request (19), granted: the sharing service started with its result. */
    static Intent screenShare(LiveVideoBroadcastActivity live) {
        tool(live, 12);
        popupItem("Screen share");
        Intent capture = shadowOf(live).getNextStartedActivityForResult().intent;
        shadowOf(live).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent service;
        do service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!com.mobile.eris.broadcast.BroadcastScreenSharingService.class.getName().equals(service.getComponent().getClassName()));
        return service;
    }

    static void popupItem(String title) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int at = 0;
        while (!title.equals(String.valueOf(((android.view.MenuItem) items.getItemAtPosition(at)).getTitle()))) at++;
        items.performItemClick(null, at, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aScreenShareInAnAudioOnlyLivePutsTheCameraOnUntilItStops() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("hostsharecam@example.org");
        ChatTest.Peer vic = audioOnly(live, "vicsharecam@example.org");
        // the screen share, its service started as the phone starts it: the camera is on, the room hears 443 false
        Robolectric.buildService(com.mobile.eris.broadcast.BroadcastScreenSharingService.class, screenShare(live)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.pubTxt).getVisibility());
        String heard = SeatsTest.heard(vic, 443);
        assertTrue(heard, heard != null && heard.contains("<audioOnly>false</audioOnly>"));
        // the share toolbar's menu, its stop: audio only again, the room hears 443 true
        live.findViewById(R.id.shareToolbar).performClick();
        popupItem("Stop screen sharing");
        assertTrue(live.screen.room.isOpen());
        heard = SeatsTest.heard(vic, 443);
        assertTrue(heard, heard != null && heard.contains("<audioOnly>true</audioOnly>"));
    }

    @Test
    public void theGameBarShowsItsControlsApartAndItsSpeakerMenuAndSettingsAnswerTheirTaps() throws Exception {
        LiveVideoBroadcastActivity live = SeatsTest.hostLive("host16@example.org");
        app.ui3.SessionController games = blockRound(live);
        // the overlay's bar: each control, label and the arrow it shows within the screen, with a size, none over another; its words read on its ground
        ViewGroup bar = games.panel.overlayView.findViewById(R.id.lower_control_layout);
        java.util.List<android.graphics.Rect> shown = new java.util.ArrayList<>();
        java.util.List<android.view.View> controls = new java.util.ArrayList<>();
        for (int row = 0; row < bar.getChildCount(); row++)
            for (int i = 0; i < ((ViewGroup) bar.getChildAt(row)).getChildCount(); i++) controls.add(((ViewGroup) bar.getChildAt(row)).getChildAt(i));
        for (android.view.View control : controls) {
            android.graphics.Rect at = new android.graphics.Rect();
            if (!control.isShown() || control.getWidth() == 0 && control.getHeight() == 0) continue;
            assertTrue(control.getGlobalVisibleRect(at) && at.width() == control.getWidth() && at.height() == control.getHeight() && at.right <= 320);
            for (android.graphics.Rect other : shown) assertFalse(at + " over " + other, android.graphics.Rect.intersects(at, other));
            shown.add(at);
            if (control instanceof android.widget.TextView)
                assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((android.widget.TextView) control).getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor()) >= 4.5);
        }
        // the round's entry cost in coins (the settings' 200) and the arrow's word
        assertEquals("200", ((android.widget.TextView) bar.findViewById(R.id.hide_audio)).getText().toString());
        assertEquals("Play", ((android.widget.TextView) ((ViewGroup) bar.findViewById(R.id.arrow_down_frame)).getChildAt(0)).getText().toString());
        // the speaker: each touch flips the sound and its picture, the second back again
        android.widget.ImageView speaker = bar.findViewById(R.id.speaker);
        for (int i = 0; i < 2; i++) {
            Boolean on = app.ui3.BroadcastOverlayController.speakerOn;
            android.graphics.drawable.Drawable before = speaker.getDrawable();
            com.mobile.eris.profile.AccountSettingsTest.touch(speaker);
            assertEquals(!on, app.ui3.BroadcastOverlayController.speakerOn);
            assertNotSame(before, speaker.getDrawable());
        }
        // the menu button opens the game's menu (Pause first in a block round), the settings picture the round's settings
        com.mobile.eris.profile.AccountSettingsTest.touch(bar.findViewById(R.id.hide_cc_icon));
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Pause", String.valueOf(((android.view.MenuItem) menu.getItemAtPosition(0)).getTitle()));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        Dialog before = ShadowDialog.getLatestDialog();
        com.mobile.eris.profile.AccountSettingsTest.touch(bar.findViewById(R.id.top_bit_image));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.clb) != null);
    }
}
