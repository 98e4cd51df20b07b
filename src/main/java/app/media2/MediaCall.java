/*
 * Sends a WebRTC call's signalling messages over the app's WebSocket as JSON objects, each tagged
 * with an mtype and the target user id as a string. The constructor takes the socket from the
 * MainActivity held by TaskHandler and registers itself on that socket. hangUp and onPostExecute
 * read the video flag from the map that createMediaConstraints builds, and hangUp does nothing
 * while that flag is missing. The connection handler's initiator flag decides whether a local
 * description goes out as an offer or as an answer. As a ResultListener it handles request 51,
 * whose reply passes the first parsed profile to startMediaCall.
 */
package app.media2;

import app.streaming.mux.TaskHandler;
import app.net2.ResultListener;
import app.deviceinfo.CrashReporter;

import com.huawei.hms.activity.StringFormatter;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.Order;
import com.mobile.eris.socket.WebSocket;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public final class MediaCall implements CallChannel, ResultListener {
    public final WebSocket socket;
    public CallConnection callHandler;
    public CallViewManager callUi;
    public Long targetUserId;
    public boolean isAnswered;
    public HashMap mediaConstraints;
    public boolean callStarted = false;

    /**
     * Requires TaskHandler's context to be a MainActivity. Setting socket.mediaCall means the
     * newest MediaCall replaces any earlier one as the socket's call.
     */
    public MediaCall(Long targetUserId) {
        this.socket = ((MainActivity) TaskHandler.getInstance().context).getWebSocket();
        socket.mediaCall = this;
        this.targetUserId = targetUserId;
    }

    /**
     * Rebuilds the map on every call and stores it in the field. CRA and CAA give audio only, and
     * CRV and CAV give audio plus video. Any other status, null included, leaves the map empty,
     * which makes hangUp do nothing.
     */
    public final Map createMediaConstraints(String callStatus) {
        mediaConstraints = new HashMap<>();
        if ("CRA".equals(callStatus) || "CAA".equals(callStatus)) {
            mediaConstraints.put("audio", true);
            mediaConstraints.put("video", false);
        } else if ("CRV".equals(callStatus) || "CAV".equals(callStatus)) {
            mediaConstraints.put("audio", true);
            mediaConstraints.put("video", true);
        }
        return mediaConstraints;
    }

    public final void hangUp() {
        if (mediaConstraints != null && mediaConstraints.get("video") != null) {
            Order target = new Order();
            target.setUserId(targetUserId);
            // Picks CAV when the stored constraints have video and CAA otherwise, passing true as
            // the last argument; the onPostExecute path passes false instead.
            TaskHandler.getInstance().startMediaCall(target, ((Boolean) mediaConstraints.get("video")).booleanValue() ? "CAV" : "CAA", true);
            if (callHandler != null) {
                // Marks this side as initiator before ringing stops, so any later local
                // description is sent as an offer.
                callHandler.initiator = true;
                callHandler.stopRinging();
                if (callHandler.ringtone != null) {
                    callHandler.ringtone.stop();
                }
            }
        }
    }

    public final void cancelCall() throws JSONException {
        // Nothing is sent unless callStarted is set; this class only initialises it to false.
        if (callStarted) {
            JSONObject msg = new JSONObject();
            msg.put("mtype", "mediaCall");
            msg.put("targetUserId", String.valueOf(targetUserId));
            msg.put("callStatus", "CAE");
            socket.send(msg);
        }
    }

    /**
     * Routes the SDP by role: the initiator sends createOffer and the other side sends
     * createAnswer. With no handler the description is dropped, and JSON or send failures are
     * logged rather than thrown.
     */
    public final void handleLocalDescription(SessionDescription sdp) {
        try {
            if (callHandler != null) {
                if (callHandler.initiator) {
                    sendOffer(sdp);
                } else {
                    sendAnswer(sdp);
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void sendCallStatus(String status, Long userId) throws JSONException {
        // Overwrites targetUserId, so later offers, answers, candidates and cancels all go to this
        // user.
        targetUserId = userId;
        JSONObject msg = new JSONObject();
        msg.put("mtype", "mediaCall");
        msg.put("targetUserId", String.valueOf(targetUserId));
        msg.put("callStatus", status);
        socket.send(msg);
    }

    public final void sendAnswer(SessionDescription sdp) throws JSONException {
        JSONObject payload = new JSONObject();
        JSONObject sdpObj = new JSONObject();
        // A nested object with type and sdp keys goes under answerSDP; sendOffer builds the same
        // shape under offerSDP.
        sdpObj.put("type", "answer");
        sdpObj.put("sdp", sdp.description);
        payload.put("mtype", "createAnswer");
        payload.put("targetUserId", String.valueOf(targetUserId));
        payload.put("answerSDP", sdpObj);
        socket.send(payload);
    }

    public final void sendIceCandidate(IceCandidate candidate) throws JSONException {
        JSONObject msg = new JSONObject();
        JSONObject candObj = new JSONObject();
        candObj.put("type", "candidate");
        // The candidate's index, mid and SDP line are copied under the keys sdpMLineIndex, sdpMid
        // and candidate.
        candObj.put("sdpMLineIndex", candidate.sdpMLineIndex);
        candObj.put("sdpMid", candidate.sdpMid);
        candObj.put("candidate", candidate.sdp);
        msg.put("mtype", "onicecandidate");
        msg.put("targetUserId", String.valueOf(targetUserId));
        msg.put("candidate", candObj);
        socket.send(msg);
    }

    public final void sendOffer(SessionDescription sdp) throws JSONException {
        JSONObject payload = new JSONObject();
        JSONObject sdpObj = new JSONObject();
        sdpObj.put("type", "offer");
        sdpObj.put("sdp", sdp.description);
        payload.put("mtype", "createOffer");
        payload.put("targetUserId", String.valueOf(targetUserId));
        payload.put("offerSDP", sdpObj);
        socket.send(payload);
    }

    @Override
    public final void onPostExecute(MainActivity context, int requestCode, ItemPayload resp) {
        // Only request 51 with an enabled response is handled, and the first entry of the parsed
        // profile list becomes the call target.
        if (requestCode == 51 && resp.isEnabled()) {
            Order profile = app.json.AppUtils.parseProfileList(resp.getExtras())[0];
            if (profile != null && mediaConstraints.get("video") != null) {
                TaskHandler.getInstance().startMediaCall(profile, ((Boolean) mediaConstraints.get("video")).booleanValue() ? "CAV" : "CAA", false);
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity context, int requestCode, Object... data) {
        // Only request 51 builds a URL, with the profile id from data[0] appended last; other
        // codes return null.
        if (requestCode == 51) {
            StringBuilder sb = new StringBuilder();
            StringFormatter.appendFormatted(2131953212, new Object[0], sb, "?profileId=");
            sb.append(data[0]);
            return sb.toString();
        }
        return null;
    }
}
