/*
 * Posted by PeerSession.onRemoteSdp to apply the stored remote description to the peer connection,
 * with the LocalSdpObserver as observer. It rechecks isClosed at run time because the connection
 * can be disposed between posting and running.
 */
package app.call;

import app.deviceinfo.CrashReporter;

public final class RemoteDescriptionTask implements Runnable {
    public final PeerSession session;
    public final LocalSdpObserver observer;

    public RemoteDescriptionTask(PeerSession peerSession, LocalSdpObserver localSdpObserver) {
        this.session = peerSession;
        this.observer = localSdpObserver;
    }

    @Override
    public final void run() {
        try {
            if (this.session.isClosed()) {
                return;
            }
            this.session.peerConnection.setRemoteDescription(this.observer, this.session.remoteDescription);
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }
}
