/*
 * Websocket client that reports its connection state to a ResultListener and hands every incoming
 * message to ReactionOverlay.handleProfileResponse with the overlay it was built with. A
 * successful connect calls onSuccesfull, while both a disconnect and a failure call onFailed. Each
 * callback catches and logs its own exceptions, so none reaches the socket client.
 */
package app.call;

import app.deviceinfo.AppUtils;

import java.net.URI;
import java.nio.ByteBuffer;

import app.wsdraft.SocketDraft;
import R.ResultListener;
import app.live.overlay.ReactionOverlay;
import app.deviceinfo.CrashReporter;
import app.wsclient.SocketClient;

public final class SignalingSocket extends SocketClient {
    public final ReactionOverlay overlay;
    public final ResultListener listener;

    /**
     * Stores the overlay and listener that every callback below uses.
     */
    public SignalingSocket(ReactionOverlay reactionOverlay, URI uri, SocketDraft socketDraft, ResultListener resultListener) {
        super(uri, socketDraft, true, true);
        this.overlay = reactionOverlay;
        this.listener = resultListener;
    }

    @Override
    public final void onDisconnected() {
        try {
            this.listener.onFailed();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onFailure() {
        try {
            this.listener.onFailed();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onTextMessage(String str) {
        try {
            ReactionOverlay.handleProfileResponse(this.overlay, str);
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final void onBinaryMessage(ByteBuffer byteBuffer) {
        try {
            // Binary frames are turned into a string from the buffer's backing array, then handled
            // the same as text.
            ReactionOverlay.handleProfileResponse(this.overlay, AppUtils.bytesToString(byteBuffer.array()));
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    @Override
    public final void onConnected() {
        try {
            this.listener.onSuccesfull();
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }
}
