/*
 * Receives WebRTC peer-connection events for a CallConnection and turns them into call state and
 * UI changes. ICE connected and disconnected hand off to IceConnectedTask and IceDisconnectedTask
 * on the activity's UI thread, while the failed state is handled directly inside the callback.
 * Remote video tracks from onAddStream or onAddTrack are attached to the connection's remote
 * renderer. Each local ICE candidate is passed to a TaskDispatcher on the UI thread. Callbacks
 * with empty bodies ignore their events.
 */
package app.media2;

import android.app.Activity;
import android.util.Log;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.IceCandidateErrorEvent;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpTransceiver;
import org.webrtc.VideoTrack;

import app.deviceinfo.CrashReporter;
import app.dispatch.TaskDispatcher;

public final class PeerObserver implements PeerConnection.Observer {
    public final CallConnection connection;

    public PeerObserver(CallConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
        Log.d("webrtc_client", "SignalingState: " + newState);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
    }

    @Override
    public void onRemoveTrack(RtpReceiver receiver) {
    }

    /**
     * Every state is logged; only CONNECTED, DISCONNECTED and FAILED change the call.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        try {
            Log.d("webrtc_client", "IceConnectionState: " + newState);
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                this.connection.activity.runOnUiThread(new IceConnectedTask(this));
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                this.connection.activity.runOnUiThread(new IceDisconnectedTask(this));
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                CallConnection.logMessage(this.connection, "ICE connection failed.");
                this.connection.activity.showSnackBar("ICE connection failed");
                MediaCall call = (MediaCall) this.connection.call;
                call.isAnswered = false;
                CallViewManager ui = call.callUi;
                Activity callActivity = ui.callActivity;
                if (callActivity != null) {
                    callActivity.runOnUiThread(new CallToggleTask(ui, false, 1));
                }
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        Log.d("webrtc_client", "IceGatheringState: " + newState);
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent event) {
    }

    @Override
    public void onAddStream(final MediaStream stream) {
        try {
            // Only the first video track is used; a stream with no video leaves remoteVideoTrack
            // unchanged.
            if (stream.videoTracks.size() > 0) {
                this.connection.remoteVideoTrack = stream.videoTracks.get(0);
                this.connection.remoteVideoTrack.addSink(this.connection.remoteRenderer);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onAddTrack(final RtpReceiver receiver, final MediaStream[] mediaStreams) {
        try {
            // Only video tracks are taken; each one replaces remoteVideoTrack and is attached to
            // the same renderer.
            if (receiver.track() != null && receiver.track() instanceof VideoTrack) {
                this.connection.remoteVideoTrack = (VideoTrack) receiver.track();
                this.connection.remoteVideoTrack.addSink(this.connection.remoteRenderer);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        try {
            // The candidate goes to a TaskDispatcher on the UI thread, not to the connection
            // directly.
            this.connection.activity.runOnUiThread(new TaskDispatcher(this, candidate, 9));
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onIceCandidateError(final IceCandidateErrorEvent event) {
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
    }

    @Override
    public void onRemoveStream(final MediaStream stream) {
        try {
            // Disposes the first video track; a stream with no video tracks throws here, and the
            // error is logged.
            stream.videoTracks.get(0).dispose();
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // Data channels are only logged, never kept.
        CallConnection.logMessage(this.connection, "AppRTC doesn't use data channels, but got: " + dataChannel.label() + " anyway!");
    }

    @Override
    public void onRenegotiationNeeded() {
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState newState) {
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
    }
}
