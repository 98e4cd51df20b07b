/*
 * Delayed ICE check posted after a disconnect. Unless the peer connection is closed, it reports
 * the listener as disconnected when ICE is neither connected, completed nor checking at the time
 * it runs.
 */
package app.call;

import org.webrtc.PeerConnection;

import app.deviceinfo.CrashReporter;

public final class IceCheckTask implements Runnable {
    public final PeerObserver owner;

    public IceCheckTask(PeerObserver peerObserver) {
        this.owner = peerObserver;
    }

    @Override
    public final void run() {
        try {
            if (this.owner.session.isClosed()) {
                return;
            }
            boolean connectedOrChecking = false;
            // isConnected covers CONNECTED and COMPLETED; CHECKING counts as still trying, so no
            // disconnect is reported for it.
            if (!this.owner.session.isConnected() && !this.owner.session.iceState.equals(PeerConnection.IceConnectionState.CHECKING)) {
                connectedOrChecking = false;
            } else {
                connectedOrChecking = true;
            }
            if (connectedOrChecking) {
                return;
            }
            this.owner.session.listener.setConnected(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
