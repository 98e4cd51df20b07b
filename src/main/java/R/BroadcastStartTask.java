/*
 * When a refresh completes, sends the live-stream announcement for the owner's room through the
 * chat command handler, but only while the broadcast activity is neither destroyed nor finishing.
 * The message combines the stream id, the enabled flag and the start delay given at construction,
 * a URL taken from the user's StreamConfig, and stream parameters built at send time. A versus
 * round is then refreshed with new XML. Exceptions are logged instead of thrown.
 */
package R;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.StreamConfig;

import app.ui4.AppSession;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.VersusRoundController;

public final class BroadcastStartTask implements Refreshable {
    /**
     * Passed unchanged to sendLiveMessage; its unit is decided there.
     */
    public final long startDelay;

    public BroadcastStartTask(LiveVideoLayoutManager owner, boolean enabled, long startDelay) {
        this.owner = owner;
        this.enabled = enabled;
        this.startDelay = startDelay;
    }

    public final LiveVideoLayoutManager owner;
    public final boolean enabled;

    @Override
    public final void onComplete() {
        try {
            LiveVideoBroadcastActivity act = owner.activity;
            if (!act.destroyed && !act.finishing) {
                ChatOverlayPanel ch = owner.controller;
                ChatCommandHandler us = ch.chatCommandHandler;
                Long streamId = ch.room.getStreamId();
                boolean enabled = this.enabled;
                // Stream parameters are resolved once and reused afterwards.
                if (owner.cachedParams == null) {
                    StreamConfig config = AppSession.instance.userProfile.getStreamConfig();
                    // getPrimaryUrl receives the HLS URL as its argument, and its result is what
                    // gets stored on the owner.
                    owner.cachedParams = config.getPrimaryUrl(config.getHlsUrl());
                }
                // buildStreamParams(false, true) runs on every completion, unlike the stored URL.
                us.sendLiveMessage(streamId, enabled, owner.cachedParams, startDelay, owner.buildStreamParams(false, true));
                // When the controller is not idle, a freshly built message is passed back to its
                // onVersusMessage.
                if (!owner.controller.getController().isIdle()) {
                    VersusRoundController cp = owner.controller.getController();
                    AppSession appSession = AppSession.instance;
                    appSession.currentUser.getClass();
                    cp.onVersusMessage(owner.controller.getController().buildVersusXml(false), true);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        owner.getClass();
    }
}
