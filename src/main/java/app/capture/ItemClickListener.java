/*
 * Click handler that asks the live broadcast activity's screen to open the stored Member.
 */
package app.capture;

import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.model.Member;

import app.deviceinfo.CrashReporter;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final LiveGiftAnimator host;
    public final Member item;

    public ItemClickListener(
            LiveGiftAnimator host,
            Member item,
            int mode
    ) {
        this.mode = mode;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            // Every mode value, not only 0, takes this branch.
            default:
            case 0: {
                try {
                    // If host.activity is not a LiveVideoBroadcastActivity, the cast throws and
                    // the click is only logged.
                    LiveVideoBroadcastActivity ref = (LiveVideoBroadcastActivity) host.activity;
                    ref.screen.openItem(item);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
        }
    }
}
