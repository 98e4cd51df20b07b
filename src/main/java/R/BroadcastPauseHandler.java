/*
 * Follows a broadcast activity through pause and resume and adjusts the broadcaster service to
 * match. A pause in mode 1 with a service marks the publisher paused, marks the pause as handled,
 * sends chat setting 450 in some publishing states and schedules resumeTask five minutes later; a
 * resume clears the paused flag, sends 452 when 450 is pending, updates the publisher and cancels
 * that task. stopBroadcast stops publishing, sends code 402 to the server, restores audio and
 * releases the encoder before showing a toast. The activity, handler, resumeTask and service
 * fields must be set before these methods run.
 */
package R;

import android.os.Handler;

import app.deviceinfo.CrashReporter;
import app.face.EncodingVideoProcessor;
import app.live.overlay.ReactionOverlay;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcasterService;

import net.midezo.yasea.SrsPublisher;

public final class BroadcastPauseHandler {

    /**
     * Set on the first pause that reaches the second stage and never cleared here.
     */
    public boolean pauseHandled;
    public boolean paused;
    public LiveVideoBroadcastActivity activity;
    public Handler handler;
    public UiTask resumeTask;
    public BroadcasterService service;

    /**
     * forceStop is passed straight to stopPublishing; the toast is shown even when there is no
     * service.
     */
    public final void stopBroadcast(boolean forceStop) {
        try {
            if (this.service != null) {
                BroadcastController serviceHelper = service.serviceHelper;
                serviceHelper.stopPublishing(true, forceStop);
                LiveVideoBroadcastActivity liveActivity = serviceHelper.liveActivity;
                if (liveActivity != null) {
                    ChatCommandHandler chatCommands = liveActivity.screen.chatCommandHandler;
                    // The server message carries the user's id, empty text and code 402.
                    chatCommands.sendToServer(chatCommands.screen.session.getUserId(), "", 402);
                }

                serviceHelper.restoreAudioMode();
                ReactionOverlay textureInterceptor = serviceHelper.textureInterceptor;
                if (textureInterceptor != null) {
                    ((EncodingVideoProcessor) textureInterceptor.target).releaseEncoder(true);
                }
            }

            activity.showToast(2131952571);
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }

    public final void onActivityResumed(int mode) {
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            // The flag is cleared before the mode check, so it resets for every mode.
            this.paused = false;
            if (mode != 1)
                return;
            if (this.service == null)
                return;
            ChatCommandHandler chatCommands = activity.screen.chatCommandHandler;
            // 452 is sent only when 450 is pending, as after a pause that sent it.
            if (chatCommands.pendingSetting == 450)
                chatCommands.setAndSendValue(452);

            BroadcastController serviceHelper = this.service.serviceHelper;
            // This reads the value cleared above, so the publisher is told it is no longer paused.
            boolean paused = this.paused;
            SrsPublisher publisher = serviceHelper.publisher;
            if (publisher != null)
                publisher.setActivityPaused(paused);
            // Cancels the five-minute task queued by onActivityPaused.
            handler.removeCallbacks(this.resumeTask);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void onActivityPaused(int mode, boolean skipPublisher) {
        Exception e;
        LiveVideoBroadcastActivity activity;
        try {
            // The flag is set before the mode check, so it is set for every mode.
            paused = true;
            if (mode != 1)
                return;

            if (service == null) {
                return;
            }

            // With skipPublisher set, neither the publisher flag, the 450 setting nor the timeout
            // is applied.
            if (skipPublisher)
                return;

            BroadcastController serviceHelper = this.service.serviceHelper;
            SrsPublisher publisher = serviceHelper.publisher;
            if (publisher != null)
                publisher.setActivityPaused(true);

        } catch (Exception e1) {
            e = e1;
            CrashReporter.instance.logError(e, true);
            return;
        }

        // Reached only for mode 1 with a service and skipPublisher false.
        activity = this.activity;
        try {
            if (activity != null && !this.pauseHandled)
                this.pauseHandled = true;

            BroadcastController serviceHelper = activity.getBroadcaster().serviceHelper;
            SrsPublisher publisher = serviceHelper.publisher;
            // 450 is sent when there is no publisher, no share info, or the share is a screen
            // share.
            if (publisher == null || publisher.getPhotoShareInfo() == null || serviceHelper.publisher.getPhotoShareInfo().isScreenShare())
                activity.screen.chatCommandHandler.setAndSendValue(450);

            // 300000 ms is five minutes; onActivityResumed removes the task if it comes first.
            this.handler.postDelayed(this.resumeTask, 300000L);

        } catch (Exception e2) {
            e = e2;
            CrashReporter.instance.logError(e, true);
        }
    }
}
