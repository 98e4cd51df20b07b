/*
 * Runnable that either hides the gift view of the current screen or switches the gift panel to its
 * STORE tab, depending on the mode fixed at construction.
 */
package app.gifts;

import android.view.View;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.R;

public final class DelayedHideTask implements Runnable {
    public final int mode;
    public final GiftPanel outer;

    public DelayedHideTask(GiftPanel gitpanel, int reviewMode) {
        this.mode = reviewMode;
        this.outer = gitpanel;
    }

    @Override
    public final void run() {
        // Mode 0 hides the gift view; every other mode shows the STORE tab.
        switch (mode) {
            case 0:
                try {
                    AppUtils.trackEvent(246);
                    // The live video gift view takes precedence; the chat gift view is hidden only
                    // when no broadcast is attached, and nothing is hidden when both are null.
                    if (outer.liveBroadcast != null) {
                        outer.activity.findViewById(R.id.viewvideogift).setVisibility(View.GONE);
                    } else if (outer.chatHolder != null) {
                        outer.activity.findViewById(R.id.viewchatgift).setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                return;
            default:
                outer.showTab("STORE");
                return;
        }
    }
}
