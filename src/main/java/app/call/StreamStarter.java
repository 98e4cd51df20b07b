/*
 * Starts viewing a live room. It builds a PeerSession whose watchdog reports to an EventRelay on
 * this object, fills a ViewerState request from the room, then creates the connection and the
 * offer, in that order.
 */
package app.call;

import app.bubble.EventRelay;
import render2.RenderBase;
import render2.ViewerState;

import com.mobile.eris.model.LiveRoom;

import R.GameCallbacks;

import app.ui4.AppSession;

public final class StreamStarter {
    public PeerSession peer;
    public String streamName;
    public Object extra;
    public boolean active;
    public String streamId;

    public final void start(LiveRoom liveRoom, GameCallbacks gameCallbacks) {
        this.peer = new PeerSession(new EventRelay(this, 3));
        this.streamId = liveRoom.getSubtitle();
        RenderBase renderState = new ViewerState();
        // The room summary is a URL template whose "#streamname" placeholder is replaced by the
        // room's subtitle.
        renderState.tag = liveRoom.getSummary().replace("#streamname", this.streamId);
        renderState.timestamp = liveRoom.getHostId();
        renderState.label = AppSession.instance.userProfile.getSettings().getStreamUrl(liveRoom.getSubtitle());
        PeerSession peerSession = this.peer;
        peerSession.request = renderState;
        // With a callback set, the server's SDP goes to it instead of being applied, and
        // isSuppressed returns false.
        peerSession.callback = gameCallbacks;
        peerSession.createPeerConnection();
        this.peer.createOffer();
    }
}
