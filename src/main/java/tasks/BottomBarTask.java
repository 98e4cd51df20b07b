package tasks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;
import app.ui4.AppSession;

/**
 * Refreshes the main screen's bottom bar on the UI thread. Kind 16 shows the bank coins (the
 * session's bonus) beside the coin button while the bar holds the chat layout (tag 0); a bonus of
 * null or 0 hides the label. With showBar set the bar itself is made visible too.
 */
public final class BottomBarTask implements Runnable {
    public final int kind;
    public final View bottomBar;
    public final ImageView actionBtn;
    public final TextView coinsLabel;
    public final boolean showBar;

    public BottomBarTask(int kind, View bottomBar, ImageView actionBtn, TextView coinsLabel, boolean showBar) {
        this.kind = kind;
        this.bottomBar = bottomBar;
        this.actionBtn = actionBtn;
        this.coinsLabel = coinsLabel;
        this.showBar = showBar;
    }

    @Override
    public void run() {
        if (this.kind != 16) {
            return;
        }
        try {
            if (this.showBar) {
                this.bottomBar.setVisibility(View.VISIBLE);
            }
            Integer bonus = AppSession.instance.settings == null ? null : AppSession.instance.settings.getBonus();
            boolean chatLayout = Integer.valueOf(0).equals(this.bottomBar.getTag());
            if (chatLayout && bonus != null && bonus > 0) {
                this.coinsLabel.setText(String.valueOf(bonus));
                this.coinsLabel.setVisibility(View.VISIBLE);
                this.actionBtn.setVisibility(View.VISIBLE);
            } else {
                this.coinsLabel.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
