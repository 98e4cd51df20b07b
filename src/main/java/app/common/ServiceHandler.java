package app.common;

import android.content.Intent;

import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LocationMapActivity;

import app.deviceinfo.CrashReporter;
import app.ui.ChatInputPanel;
import app.ui.StickerClickListener;
import app.ui4.ActivityTracker;
import app.ui4.AppSession;
import com.mobile.eris.activity.ActivityCallbacks;

/**
 * What the chat input buttons do once their permissions are granted (StickerClickListener asks
 * for them). Kind 14, the microphone: voice recording starts. Kind 18, the location: the map
 * opens to choose a location, which it sends to the chat's partner.
 */
public final class ServiceHandler implements ActivityCallbacks {
    public final StickerClickListener listener;
    public final int kind;

    public ServiceHandler(StickerClickListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        ChatInputPanel panel = this.listener.owner;
        try {
            if (this.kind == 14) {
                ChatInputPanel.startRecording(panel);
                return;
            }
            if (this.kind == 18) {
                ChatActivity chat = panel.chatActivity;
                Double latitude = AppSession.instance.currentUser.getLatitude();
                Double longitude = AppSession.instance.currentUser.getLongitude();
                Intent intent = new Intent(ActivityTracker.getTopActivity(), LocationMapActivity.class);
                intent.putExtra("LAT", latitude != null ? latitude.doubleValue() : 0.0);
                intent.putExtra("LNG", longitude != null ? longitude.doubleValue() : 0.0);
                intent.putExtra("PROFILE_ID", chat.contact.getUserId());
                // The map opens in choose-a-location mode, not view-only, and sends its snapshot
                // through this panel, which it reads as CHAT_HANDLER.
                intent.putExtra("MAP_ONLY_VIEW", false);
                ((java.util.HashMap) app.streaming.mux.TaskHandler.getInstance().target).put("CHAT_HANDLER", panel);
                chat.startActivity(intent);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onReset() {
    }
}
