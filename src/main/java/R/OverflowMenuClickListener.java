package R;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;

/**
 * Handles the sharing overflow menu: photo or screen share, pause, mute, unmute, or stopSharing with
 * TRUE or FALSE; other ids are ignored
 */
public final class OverflowMenuClickListener implements PopupMenu.OnMenuItemClickListener {

    public final SharingController host;

    public OverflowMenuClickListener(SharingController host) {
        this.host = host;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case 2131361948:
                    host.activity.getController().pauseSharing();
                    break;
                case 2131361969:
                    host.activity.getController().setMicMuted(true);
                    break;
                case 2131361970:
                    host.stopSharing(Boolean.TRUE);
                    break;
                case 2131361971:
                    host.activity.getController().setMicMuted(false);
                    break;
                case 2131361972:
                    host.stopSharing(Boolean.FALSE);
                    break;
                case R.id.item_photo_share:
                    // the media picker, whose pick GameCallbacks 6 shares (startSharing "photoSharing")
                    host.openSession();
                    break;
                case R.id.item_screen_share:
                    // the capture request, whose result (19) starts BroadcastScreenSharingService
                    host.activity.requestScreenCapture();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        // Returns false even for handled items, so the click is reported as not consumed
        return false;
    }
}
