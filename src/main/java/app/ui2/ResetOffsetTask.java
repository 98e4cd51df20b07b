/*
 * Posted to the app bar by TitleBarController.refreshBanner. When it runs on the UI thread, it
 * collapses the bar by the top container's height. If the bar's layout params carry no behaviour,
 * nothing moves.
 */
package app.ui2;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import app.deviceinfo.CrashReporter;

public final class ResetOffsetTask implements Runnable {
    public final TitleBarController titleBarController;

    public ResetOffsetTask(TitleBarController controller) {
        this.titleBarController = controller;
    }

    @Override
    public void run() {
        try {
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) titleBarController.appBar.getLayoutParams()).getBehavior();
            if (behavior != null) {
                titleBarController.applyOffset(behavior, -1);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
