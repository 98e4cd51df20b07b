package com.mobile.eris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.mobile.eris.AppRun;
import com.mobile.eris.R;

import app.ui4.AppSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * One-to-one calls: the signed-in user's call screen, the other member a second phone played by a
 * plain WebSocket client of the server's replacement, the call signalled over the app's socket.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCallTest extends AppRun {

    /** The next signalling message of that mtype handed to the peer. */
    static JSONObject nextSignal(ChatTest.Peer peer, String mtype) throws Exception {
        for (String m; (m = peer.received.poll(10, TimeUnit.SECONDS)) != null; ) {
            JSONObject json = new JSONObject(m);
            if (mtype.equals(json.optString("mtype"))) return json;
        }
        return null;
    }

    static void signal(ChatTest.Peer peer, String json) throws Exception {
        peer.socket.sendText(json, true).get(10, TimeUnit.SECONDS);
    }

    /** The peer's call signal to that user: a status such as CRV (a video call rings), CRA (an audio call), CAE (ended). */
    static void callStatus(ChatTest.Peer peer, long to, String status) throws Exception {
        signal(peer, "{\"mtype\":\"mediaCall\",\"targetUserId\":\"" + to + "\",\"callStatus\":\"" + status + "\"}");
    }

    static String text(MediaCallActivity call, int id) {
        return ((TextView) call.findViewById(id)).getText().toString();
    }

    /** Whether the server's replacement has answered a request for that path. */
    static boolean answered(String path) {
        try {
            return serverLog().contains(path);
        } catch (Exception e) {
            return false;
        }
    }

    static void grantCallPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    /**
     * The call screen as its user sees it: each shown control laid out whole on the screen with a size and worded (its
     * text, or its art and the word it says), the words on their ground readable, and no two controls or shown texts
     * over each other.
     */
    static void assertDrawn(MediaCallActivity call) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int ground = RuntimeEnvironment.getApplication().getColor(R.color.app_background);
        java.util.List<android.graphics.Rect> taken = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.ibt_accept, R.id.tv_decline, R.id.txtCallContolText, R.id.ibt_minimize, R.id.ibt_hang_up, R.id.ibt_mute,
                R.id.ibt_video, R.id.ibt_speaker, R.id.ibt_switch_cam, R.id.camSwitchBtn, R.id.call_control_text, R.id.tv_call_status,
                R.id.callStatus, R.id.tv_contact_name, R.id.tv_profile_district, R.id.call_timer}) {
            View view = call.findViewById(id);
            if (!view.isShown() || view instanceof TextView && !view.hasOnClickListeners() && ((TextView) view).length() == 0) continue;
            android.graphics.Rect place = new android.graphics.Rect();
            assertTrue(view.getGlobalVisibleRect(place) && place.width() == view.getWidth() && place.height() == view.getHeight() && place.width() > 0);
            if (view instanceof TextView) {
                TextView words = (TextView) view;
                assertTrue(words.length() > 0);
                int behind = words.getBackground() instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) words.getBackground()).getColor() : ground;
                assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(words.getCurrentTextColor(), behind) >= 3);
            } else {
                assertTrue(((android.widget.ImageView) view).getDrawable() != null && view.getContentDescription().length() > 0);
            }
            for (android.graphics.Rect other : taken) assertFalse(android.graphics.Rect.intersects(place, other));
            taken.add(place);
        }
    }

    /** What a call made to the peer brought his phone, in either order: its ring (mediaCall) and its offer (createOffer). */
    static java.util.Map<String, JSONObject> ringAndOffer(ChatTest.Peer peer) throws Exception {
        java.util.Map<String, JSONObject> got = new java.util.HashMap<>();
        for (String[] m = new String[1]; got.size() < 2 && await(() -> (m[0] = peer.received.poll()) != null); ) {
            JSONObject json = new JSONObject(m[0]);
            if (json.optString("callStatus").startsWith("CR") || "createOffer".equals(json.optString("mtype"))) got.put(json.getString("mtype"), json);
        }
        return got;
    }

    /** The chat's call menu's row, as she sees it: laid out whole with its picture and its readable word, that one. */
    static View callRow(ChatActivity chat, int id, int word) {
        android.view.ViewGroup row = chat.attachDialog.findViewById(id);
        android.graphics.Rect place = new android.graphics.Rect();
        TextView words = (TextView) row.getChildAt(1);
        assertTrue(row.getGlobalVisibleRect(place) && place.width() == row.getWidth() && place.height() == row.getHeight() && words.getWidth() > 0 && words.getHeight() > 0);
        assertNotNull(((android.widget.ImageView) row.getChildAt(0)).getDrawable());
        assertEquals(chat.getString(word), words.getText().toString());
        assertTrue(contrast(words.getCurrentTextColor(), chat.attachDialog.getContext(), android.R.attr.colorBackground) >= 3);
        return row;
    }

    /** Bob's call of that status (CRV a video call, CRA an audio call) rings on her phone: its call screen. */
    private static MediaCallActivity ringing(MainActivity main, ChatTest.Peer bob, String status) throws Exception {
        grantCallPermissions();
        callStatus(bob, AppSession.instance.currentUser.getUserId(), status);
        return next(main);
    }

    @Test
    public void aCallFromAnotherMemberRingsIsAnsweredAndEndsWhenHeHangsUp() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada@example.org");
        long ada = AppSession.instance.currentUser.getUserId();

        // Bob's phone offers a video call: Ada's phone rings with his name, to accept or decline
        MediaCallActivity call = ringing(main, bob, "CRV");
        assertDrawn(call);
        assertEquals("CAV", call.callType);
        assertEquals("Bob", text(call, R.id.tv_contact_name));
        assertEquals(View.VISIBLE, call.findViewById(R.id.llInComingControlBtns).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.ibt_accept).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Call_control_tap_accept), text(call, R.id.call_control_text));
        // a call come in is logged as missed ('M') until answered, its log id kept to mark it then
        assertNotNull(call.callId);

        // Ada accepts; Bob's offer gets her phone's answer, and the call connects
        click(call, R.id.ibt_accept);
        assertEquals(View.GONE, call.findViewById(R.id.ibt_accept).getVisibility());

        signal(bob, "{\"mtype\":\"createOffer\",\"targetUserId\":\"" + ada + "\",\"offerSDP\":{\"type\":\"offer\",\"sdp\":\"v=0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\na=rtpmap:111 opus/48000/2\\r\\n\"}}");
        JSONObject answer = nextSignal(bob, "createAnswer");
        assertEquals(ada, answer.getLong("sourceUserId"));
        assertEquals("answer", answer.getJSONObject("answerSDP").getString("type"));
        assertTrue(answer.getJSONObject("answerSDP").getString("sdp").contains("m=audio "));
        assertTrue(await(() -> call.callSession.callState.isAnswered));
        assertEquals(View.VISIBLE, call.findViewById(R.id.countdownTimerPanel).getVisibility());
        assertDrawn(call);

        // the captions control, offered where Play services are (not here: hidden); its listener opens the captions window,
        // where a phrase heard is asked of the translation service (request 31): its caption shows the answer, the words heard in braces
        assertEquals(View.GONE, call.findViewById(R.id.camSwitchBtn).getVisibility());
        new app.media2.ClickHandler2(call.callSession, 0).onClick(null);
        android.os.Bundle heard = new android.os.Bundle();
        heard.putStringArrayList("results_recognition", new java.util.ArrayList<>(java.util.List.of("Hello Ada")));
        shadowOf(org.robolectric.shadows.ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        android.widget.LinearLayout captions = call.hangupHandler.captionList;
        assertTrue(await(() -> captions.getChildCount() == 1 && ((TextView) captions.getChildAt(0)).getText().toString().equals("Hello Ada\u00a0{Hello Ada}")));

        // Bob switches his video off, then on: Ada's screen follows
        callStatus(bob, ada, "CSA");
        assertTrue(await(() -> !call.videoActive && call.callSession.localView.getVisibility() == View.GONE));
        callStatus(bob, ada, "CSV");
        assertTrue(await(() -> call.videoActive && call.callSession.localView.getVisibility() == View.VISIBLE));

        // Ada mutes her microphone, and switches her video off: Bob's phone is told
        click(call, R.id.ibt_mute);
        assertFalse(call.callSession.callSession.track.enabled());
        click(call, R.id.ibt_video);
        assertFalse(call.videoActive);
        assertEquals("CSA", nextSignal(bob, "mediaCall").getString("callStatus"));

        // Bob hangs up: the call screen closes
        callStatus(bob, ada, "CAE");
        assertTrue(await(call::isFinishing));
    }

    @Test
    public void theButtonThatSaysItEndsTheCallEndsIt() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob5@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada5@example.org");
        MediaCallActivity call = ringing(main, bob, "CRA");
        click(call, R.id.ibt_accept);

        java.util.ArrayList<View> end = new java.util.ArrayList<>();
        call.getWindow().getDecorView().findViewsWithText(end, call.getString(R.string.call_end), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, end.size());
        end.get(0).performClick();
        assertTrue(await(call::isFinishing));
        JSONObject signal;
        while ((signal = nextSignal(bob, "mediaCall")) != null && !"CAE".equals(signal.getString("callStatus"))) ;
        assertNotNull(signal);
    }

    @Test
    public void decliningEndsTheCallersCallAndBlocksHim() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob6@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada6@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        MediaCallActivity call = ringing(main, bob, "CRA");

        // Bob rings; Ada taps the control that says it declines and blocks: his call ends
        java.util.ArrayList<View> decline = new java.util.ArrayList<>();
        call.getWindow().getDecorView().findViewsWithText(decline, call.getString(R.string.call_decline_block), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, decline.size());
        decline.get(0).performClick();
        assertTrue(await(call::isFinishing));
        assertEquals("CAE", nextSignal(bob, "mediaCall").getString("callStatus"));
        // she blocked him: the server refuses his next call to her
        assertTrue(await(() -> {
            try {
                return post("/rest/call/start", "userId=" + bob.id + "&token=" + bob.token + "&profileId=" + ada).contains("can't be called");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void aCallFromTheChatReachesTheContactAndEndsUnansweredWhenHeRefuses() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob2@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada2@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        grantCallPermissions();
        ChatActivity chat = ChatTest.chatWith(main, bob.id);

        // while Bob blocks her, the server refuses the call from the chat's call menu: no call screen opens
        post("/rest/profile/block", "userId=" + bob.id + "&token=" + bob.token + "&profileId=" + ada + "&block=true");
        click(chat, R.id.statusMenu);
        chat.attachDialog.findViewById(R.id.continuousCaptureLayout).performClick();
        assertTrue(await(() -> answered("/rest/call/start")));
        Thread.sleep(500);
        await(() -> true);
        assertNull(shadowOf(chat).getNextStartedActivity());
        post("/rest/profile/block", "userId=" + bob.id + "&token=" + bob.token + "&profileId=" + ada + "&block=false");

        // its video call, once he no longer blocks her: the server allows it, and the call screen opens
        click(chat, R.id.statusMenu);
        callRow(chat, R.id.immediateCaptureLayout, R.string.call_audio);
        callRow(chat, R.id.continuousCaptureLayout, R.string.call_video).performClick();
        MediaCallActivity call = next(chat);
        assertEquals("CRV", call.callType);
        assertDrawn(call);
        assertEquals(View.GONE, call.findViewById(R.id.ibt_accept).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Call_control_tap_to_end), text(call, R.id.call_control_text));
        // a call made is logged as sent ('S'), with no id left to mark
        assertNull(call.callId);

        // Bob's phone gets the ringing video call from Ada and her offer
        java.util.Map<String, JSONObject> got = ringAndOffer(bob);
        assertEquals("CRV", got.get("mediaCall").getString("callStatus"));
        assertEquals(ada, got.get("mediaCall").getLong("sourceUserId"));
        assertTrue(got.get("createOffer").getJSONObject("offerSDP").getString("sdp").contains("m=video "));

        // he refuses: Ada's call screen tells her it was not answered and closes
        callStatus(bob, ada, "CAE");
        assertTrue(await(call::isFinishing));
        assertTrue(await(() -> RuntimeEnvironment.getApplication().getString(2131952063).equals(ShadowToast.getTextOfLatestToast())));

        // the menu's audio call rings on his phone as one, with her offer
        click(chat, R.id.statusMenu);
        callRow(chat, R.id.immediateCaptureLayout, R.string.call_audio).performClick();
        assertEquals("CRA", ((MediaCallActivity) next(chat)).callType);
        got = ringAndOffer(bob);
        assertEquals("CRA", got.get("mediaCall").getString("callStatus"));
        String sdp = got.get("createOffer").getJSONObject("offerSDP").getString("sdp");
        assertTrue(sdp.contains("m=audio ") && !sdp.contains("m=video "));
    }

    @Test
    public void aCallThatEndsBeforeItIsAnsweredIsListedOnTheCallsScreenAsMissed() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob4@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada4@example.org");
        com.google.android.material.navigation.NavigationView drawer = main.findViewById(R.id.navigationView);
        android.view.MenuItem calls = drawer.getMenu().findItem(R.id.menuItemCalls);
        // with no calls logged, the drawer has no Calls item
        assertFalse(calls.isVisible());

        // Bob rings and hangs up before Ada answers: the call is logged as missed
        MediaCallActivity call = ringing(main, bob, "CRA");
        callStatus(bob, AppSession.instance.currentUser.getUserId(), "CAE");
        assertTrue(await(call::isFinishing));

        // the drawer shows its Calls item, which opens the calls list with Bob's missed call
        assertTrue(await(calls::isVisible));
        drawer.getMenu().performIdentifierAction(R.id.menuItemCalls, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.GridView list = main.findViewById(R.id.calls_screen_view);
        assertEquals(1, list.getAdapter().getCount());
        com.mobile.eris.model.UserAccount missed = (com.mobile.eris.model.UserAccount) list.getAdapter().getItem(0);
        assertEquals("Bob", missed.getName());
        assertEquals('M', missed.getGrade());
        // the page it left (Live) took its tabs with it
        assertEquals(android.view.View.GONE, main.findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void decliningWithNoMoreCallsEndsTheCallersCallAndTurnsIncomingCallsOff() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob3@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada3@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        MediaCallActivity call = ringing(main, bob, "CRA");
        assertEquals("CAA", call.callType);
        assertDrawn(call);
        click(call, R.id.txtCallContolText);

        assertTrue(call.isFinishing());
        JSONObject end = nextSignal(bob, "mediaCall");
        assertEquals("CAE", end.getString("callStatus"));
        assertEquals(ada, end.getLong("sourceUserId"));
        assertTrue(await(() -> answered("/rest/user/update")));

        // the update changes the server's copy, which her next sign-in brings (userSettingList): the drawer's item that signs her out to the sign-in screen, and her sign-in there
        ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuItemSettings, 0);
        main = app.ui2.StoryViewTest.signIn(next(main), "ada3@example.org");
        // her call back from the calls list (the drawer's Calls item, Bob's row's audio button: CAA, the call type that setting gates) opens no call screen
        com.google.android.material.navigation.NavigationView drawer = main.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menuItemCalls, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.GridView list = main.findViewById(R.id.calls_screen_view);
        list.getAdapter().getView(0, null, list).findViewById(2131363163).performClick();
        assertTrue(await(() -> answered("/rest/call/start")));
        Thread.sleep(500);
        await(() -> true);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(call).getNextStartedActivity());
    }

    @Test
    public void hisProfilesCallButtonsStartAVideoAndAVoiceCall() throws Exception {
        ChatTest.Peer bob = new ChatTest.Peer("Bob", "bob.profile@example.org");
        MainActivity main = ChatTest.signedIn("Ada Lovelace", "ada.profile@example.org");
        long ada = AppSession.instance.currentUser.getUserId();
        grantCallPermissions();
        ProfileActivity profile = com.mobile.eris.profile.ProfileTest.profile(main, bob.id);
        // his profile's video call button, touched where drawn: Bob's phone rings with her video offer
        TextView video = profile.profileManager.rootView.findViewById(R.id.acceptLayout);
        assertEquals(main.getString(R.string.call_video), video.getText().toString());
        com.mobile.eris.profile.AccountSettingsTest.touch(video);
        MediaCallActivity call = next(main);
        assertEquals("CRV", call.callType);
        java.util.Map<String, JSONObject> got = ringAndOffer(bob);
        assertEquals("CRV", got.get("mediaCall").getString("callStatus"));
        assertTrue(got.get("createOffer").getJSONObject("offerSDP").getString("sdp").contains("m=video "));
        callStatus(bob, ada, "CAE");
        assertTrue(await(call::isFinishing));

        // its voice call button: an audio call's ring and offer
        TextView voice = profile.profileManager.rootView.findViewById(R.id.denyLayout);
        assertEquals(main.getString(R.string.call_audio), voice.getText().toString());
        com.mobile.eris.profile.AccountSettingsTest.touch(voice);
        assertEquals("CRA", ((MediaCallActivity) next(main)).callType);
        got = ringAndOffer(bob);
        assertEquals("CRA", got.get("mediaCall").getString("callStatus"));
        assertFalse(got.get("createOffer").getJSONObject("offerSDP").getString("sdp").contains("m=video "));
    }
}
