/*
 * Reacts to the app bar's collapse offset by swapping the toolbar between its plain title and a
 * story-count banner owned by TitleBarController. Each call reads that controller's views and
 * session. TitleBarController.applyOffset also calls this listener directly after moving the bar,
 * so real scrolls and programmatic offsets follow the same rule.
 */
package app.ui2;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import app.deviceinfo.CrashReporter;

public final class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public final TitleBarController titleBarController;

    public AppBarOffsetListener(TitleBarController controller) {
        this.titleBarController = controller;
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        try {
            // Offset at which the app bar, without visible tabs, is fully collapsed
            int totalAppBarHeight = (-1) * (titleBarController.appBar.getMeasuredHeight() - (titleBarController.tabs.getVisibility() == View.VISIBLE ? titleBarController.tabs.getMeasuredHeight() : 0));
            // With a 400 px bar and 100 px of visible tabs, the limit is -300. Offsets of -75 or
            // above (nearer expanded) remove the banner and restore the title saved as a toolbar
            // tag. Offsets below -150 show the banner. Offsets between the two change nothing, so
            // small scrolls in that band leave the current state alone.
            if (verticalOffset >= totalAppBarHeight / 4 && titleBarController.bannerContainer.getVisibility() == View.VISIBLE) {
                titleBarController.bannerContainer.removeAllViews();
                titleBarController.bannerContainer.setVisibility(View.GONE);
                titleBarController.toolbar.setTitle((String) titleBarController.toolbar.getTag(2131363884));
            } else if (verticalOffset < totalAppBarHeight / 2 && titleBarController.session != null && titleBarController.bannerContainer.getVisibility() == View.GONE) {
                // The banner is built only when a story session exists and stories are present.
                // The title is cleared so it is not drawn under the banner.
                if (StoryManager.getInstance().hasStories()) {
                    titleBarController.showCountBanner();
                    titleBarController.toolbar.setTitle("");
                    titleBarController.bannerContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, so the scroll callback always returns
            // normally.
            CrashReporter.instance.logError(e, true);
        }
    }

}
