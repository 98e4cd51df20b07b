/*
 * Runs on the capture worker thread for one flight and keeps requesting snapshots of the sender
 * and receiver views through FrameCapture.captureSnapshot. View tag 2131362331 marks a view whose
 * snapshot is still pending, so each view has at most one request outstanding until
 * FaceDetectCallback clears the tag. The loop ends on the session's time limit, on capturing
 * becoming true, or on interruption. Only a non-interrupted exit stops the session and clears the
 * overlay.
 */
package app.capture;

import R.ListItemHolder;

import android.view.View;

import app.deviceinfo.CrashReporter;
import app.gifts.ActionDispatcher;

import net.midezo.yasea.SrsCameraView;

/**
 * Repeatedly requests snapshots of both views until the capture session times out,
 * is stopped or its worker is interrupted; then stops the session and clears the overlay.
 */
public final class FlyingObjectWaitTask implements Runnable {

    public final FrameCapture session;
    public final View firstView;
    public final View secondView;
    public final ListItemHolder firstTarget;
    public final ListItemHolder secondTarget;

    public FlyingObjectWaitTask(FrameCapture session, View firstView, View secondView, ListItemHolder firstTarget, ListItemHolder secondTarget) {
        this.session = session;
        this.firstView = firstView;
        this.secondView = secondView;
        this.firstTarget = firstTarget;
        this.secondTarget = secondTarget;
    }

    @Override
    public final void run() {
        try {
            // Clearing the markers first lets a view left pending by an earlier flight be
            // requested again.
            firstView.setTag(2131362331, null);
            secondView.setTag(2131362331, null);
            while (true) {
                // retries holds the time limit in milliseconds, counted from frameTime;
                // startFlyingFromArguments sets both.
                if (System.currentTimeMillis() - this.session.frameTime >= this.session.retries
                        || this.session.capturing || this.session.worker.isInterrupted()) {
                    break;
                }
                try {
                    if (firstView.getTag(2131362331) == null) {
                        firstView.setTag(2131362331, 1);
                        try {
                            FrameCapture.captureSnapshot(this.firstTarget, this.session, firstView);
                        } catch (Exception snapEx) {
                            // The marker is reset before rethrowing so the failed request is
                            // retried on the next pass. The inner catch below logs it and the loop
                            // continues.
                            firstView.setTag(2131362331, null);
                            throw snapEx;
                        }
                    }
                    if (secondView.getTag(2131362331) == null) {
                        secondView.setTag(2131362331, 1);
                        try {
                            FrameCapture.captureSnapshot(this.secondTarget, this.session, secondView);
                        } catch (Exception snapEx) {
                            secondView.setTag(2131362331, null);
                            throw snapEx;
                        }
                    }
                    // A pass runs about every 20 ms. An interrupt during the sleep restores the
                    // flag and leaves the loop, which then skips cleanup.
                    Thread.sleep(20);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    break;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
            }

            // An interrupted worker is being replaced and leaves the session alone. Otherwise the
            // session is stopped, the overlay is cleared through the host's controller, and the
            // thread marks itself interrupted.
            if (!this.session.worker.isInterrupted()) {
                this.session.capturing = true;
                SrsCameraView cameraView = this.session.cameraView;
                if (cameraView != null) {
                    cameraView.setBufferCallback(null);
                }
                ActionDispatcher host = this.session.host;
                if (host != null) {
                    ((FlyingObjectController) host.secondary).clearOverlay(false);
                }
                this.session.worker.interrupt();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
