package app.ui;

import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import R.LiveBroadcastScreen;
import R.LiveStreamController;
import app.deviceinfo.CrashReporter;

/**
 * The member buttons of the sticker popup's reaction bar in a live broadcast
 * (StickerPickerPopup.bindReactionButtons). Mode 0, the translation button, opens the translation
 * settings for the member's messages; mode 1 opens the member's profile card. Either closes the
 * popup first.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final StickerPickerPopup popup;
    public final LiveVideoBroadcastActivity activity;
    public final int mode;

    public ActivityClickListener(StickerPickerPopup popup, LiveVideoBroadcastActivity activity, int mode) {
        this.popup = popup;
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        StickerPickerPopup popup = this.popup;
        try {
            if (popup.dialog != null) {
                popup.dialog.dismiss();
            }
            if (popup.item == null) {
                return;
            }
            if (this.mode == 0) {
                LiveStreamController controller = this.activity.getLiveStreamController();
                controller.bindUser(popup.item, LiveBroadcastScreen.toProfileModel(popup.item));
                return;
            }
            this.activity.screen.openItem(popup.item);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
