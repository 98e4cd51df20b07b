package app.capture;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * The broadcast activity's face-gift flights (its sessionManager): getApi() hands the one
 * FlyingObjectController, made on first use for the activity and its screen.
 */
public final class FlyingSessionManager {
    public final LiveVideoBroadcastActivity activity;
    public FlyingObjectController api;
    // Team requests queued by addRequest.
    public final java.util.ArrayList requests = new java.util.ArrayList();

    // Queues a team request.
    public void addRequest(Object request) { requests.add(request); }

    public FlyingSessionManager(LiveVideoBroadcastActivity activity) {
        this.activity = activity;
    }

    public FlyingObjectController getApi() {
        if (api == null) {
            api = new FlyingObjectController();
            api.activity = activity;
            // The screen is the ChatOverlayPanel whose tiles the flights start from.
            api.viewRegistry = activity.screen;
        }
        return api;
    }
}
