/*
 * Handles taps on a story page's action buttons, chosen by kind: 0 for the play button, 1 to raise
 * the keyboard on the comment field, and any other value to send the comment. The listener reaches
 * the activity through the adapter and the views through the holder, so both must be set up before
 * a click. Errors in the first two branches are logged rather than thrown.
 */
package app.ui2;

import android.graphics.Point;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui.StickerPickerPopup;

import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryActivityCallback;

public final class StoryActionClickListener implements View.OnClickListener {
    public final int kind;
    public final StoryPageAdapter controller;
    public final StoryViewHolder holder;

    public StoryActionClickListener(StoryPageAdapter storyPageAdapter, StoryViewHolder storyViewHolder, int i) {
        this.kind = i;
        this.controller = storyPageAdapter;
        this.holder = storyViewHolder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        if (i == 0) {
            StoryActivity storyActivity = this.controller.activity;
            View playButton = this.holder.playButton;
            try {
                // A non-null tag on the play button sends reaction type 1 directly and refreshes
                // the current page's vote icon with false. A null tag opens the sticker popup.
                if (playButton.getTag() != null) {
                    storyActivity.sendReaction(1, null, null, null);
                    StoryPageAdapter storyPageAdapter = storyActivity.pagerAdapter;
                    storyPageAdapter.updateVoteIcon(storyPageAdapter.findCurrentHolder(), false);
                    return;
                }
                // The popup is created once and kept on the activity, so later taps reuse it.
                if (storyActivity.dataHolder == null) {
                    storyActivity.dataHolder = new StickerPickerPopup(storyActivity);
                }
                Point screenSize = AppUtils.getScreenSize(storyActivity);
                Point viewLocation = AppUtils.getViewLocation(playButton);
                int preferredTop = viewLocation.y - AppUtils.dpToPx(storyActivity, 300);
                // the popup starts no higher than the middle of the screen
                int top = preferredTop < screenSize.y / 2 ? screenSize.y / 2 : preferredTop;
                // Example: with a screen height of 2000px, the button at y 1500 and 300dp equal to
                // 900px, preferredTop is 600. That is raised to 1000, so the popup is 500px tall
                // and ends at the button.
                int popupHeight = viewLocation.y - top;
                storyActivity.dataHolder.show(viewLocation.x, top, popupHeight, 3, null, new StoryActivityCallback(storyActivity, 1));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if (i == 1) {
            try {
                ((InputMethodManager) this.controller.activity.getSystemService("input_method")).showSoftInput(this.holder.commentInput, 0);
            } catch (Exception e2) {
                CrashReporter.instance.logError(e2, true);
            }
        } else {
            // This branch has no try/catch, so an exception from sendComment reaches the caller.
            this.controller.activity.sendComment(this.holder.commentInput, null);
        }
    }
}
