package com.mobile.eris.activity;

import android.os.SystemClock;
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
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void aViewerOpensALiveRoomFromTheListAndTheHostHearsTheJoinAndTheComment() throws Exception {
        ChatTest.Peer host = new ChatTest.Peer("Hosta", "hosta@example.org");
        post("/rest/live/start", "token=" + host.token + "&userId=" + host.id + "&type=broadcaster");
        LiveBroadcastTest.bind(WebSocket.class);
        LiveBroadcastTest.bind(BroadcasterService.class);
        MainActivity main = signUp("Viewer", "viewer@example.org", "secret12");
        await(() -> main.socket != null && main.socket.isConnected());

        // the main screen's first stream tab lists the room the server reports as live
        StreamFragment tab = (StreamFragment) StreamTabController.INSTANCE.pagerAdapter.getItem(0);
        assertTrue(await(() -> tab.presenter != null && tab.presenter.adapter.getCount() > 0 && tab.gridView.getChildCount() > 0));
        View tile = null;
        for (int i = 0; i < tab.gridView.getChildCount(); i++)
            if (tab.gridView.getChildAt(i).getTag(2131558543) instanceof LiveRoom) tile = tab.gridView.getChildAt(i);
        assertNotNull(tile);
        assertEquals(host.id, ((LiveRoom) tile.getTag(2131558543)).getHostId().longValue());

        tap(tab.gridView, tile);
        LiveVideoBroadcastActivity live = next(main);
        assertNotNull(live);
        assertEquals(host.id, live.room.getHostId().longValue());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // the screen's delayed join (401) reaches the host, and the server keeps the viewer in the room
        String join = SeatsTest.heard(host, 401);
        assertTrue(join, join.contains("<fp>" + app.ui4.AppSession.instance.currentUser.getUserId() + "</fp>") && join.contains("<bvc>1</bvc>"));

        // as the comment box's Enter key sends it (ChatInputKeyListener)
        live.screen.submitMessage("Hi host", false);
        String comment = SeatsTest.heard(host, 403);
        assertTrue(comment, comment.contains("<msg>Hi host</msg>"));
        assertTrue(await(() -> LiveBroadcastTest.listed(live, "Hi host")));
    }
}
