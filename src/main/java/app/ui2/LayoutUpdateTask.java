/*
 * Rebuilds the story header in the app bar on the UI thread, after
 * TitleBarController.scheduleUpdate posts it. It rebinds the controller's views and then takes one
 * of two paths. When no stories should show, it tears down the story containers. Otherwise it
 * creates a fresh StoryFeedLoader and reattaches the offset listener. If asked to animate, it also
 * resets the bar's collapse offset through refreshBanner.
 */
package app.ui2;

import android.animation.LayoutTransition;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class LayoutUpdateTask implements Runnable {
    public final TitleBarController titleBarController;
    public final boolean animate;

    public LayoutUpdateTask(TitleBarController controller, boolean animate) {
        this.titleBarController = controller;
        this.animate = animate;
    }

    @Override
    public void run() {
        try {
            // Views are re-read from the current activity first, because every later step uses
            // them.
            titleBarController.bindViews();
            if (TitleBarController.isSessionActive()) {
                StoryManager.getInstance().sortGroups();
            }
            // Teardown path. The top container is cleared and the offset listener detached; the
            // banner is cleared and the saved toolbar title restored. Each part acts only if its
            // container has children, so the listener stays attached when the top container is
            // already empty.
            if (!TitleBarController.isSessionActive() || titleBarController.appBar == null) {
                if (titleBarController.topContainer != null && titleBarController.topContainer.getChildCount() > 0) {
                    titleBarController.topContainer.removeAllViews();
                    titleBarController.topContainer.setVisibility(View.GONE);
                    if (titleBarController.appBar != null) {
                        titleBarController.appBar.removeOnOffsetChangedListener(titleBarController.offsetListener);
                    }
                }
                if (titleBarController.bannerContainer != null && titleBarController.bannerContainer.getChildCount() > 0) {
                    titleBarController.bannerContainer.removeAllViews();
                    titleBarController.bannerContainer.setVisibility(View.GONE);
                    titleBarController.toolbar.setTitle((String) titleBarController.toolbar.getTag(2131363884));
                    return;
                }
                return;
            }
            titleBarController.session = new StoryFeedLoader(titleBarController.activity);
            titleBarController.session.refreshStoryBar();
            LayoutTransition transition = new LayoutTransition();
            transition.enableTransitionType(LayoutTransition.CHANGING);
            titleBarController.toolbar.setLayoutTransition(transition);
            // Removing before adding keeps the listener registered once, even when this task runs
            // repeatedly.
            titleBarController.appBar.removeOnOffsetChangedListener(titleBarController.offsetListener);
            titleBarController.appBar.addOnOffsetChangedListener(titleBarController.offsetListener);
            // A banner already on screen is rebuilt so its avatars and count match the newly
            // sorted groups.
            if (titleBarController.bannerContainer != null && titleBarController.bannerContainer.getVisibility() == View.VISIBLE) {
                titleBarController.showCountBanner();
            }
            if (this.animate) {
                titleBarController.refreshBanner();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
