/*
 * Maps taps on story page controls to activity actions by kind. Kinds 0 and 3 call
 * showStoryDialog(2), 4 calls mode 1, and 1 and every other value call mode 0, while kind 2 moves
 * on to the next story.
 */
package app.ui2;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class StoryClickListener implements View.OnClickListener {

    public final int kind;
    public final StoryPageAdapter controller;

    public StoryClickListener(StoryPageAdapter storyPageAdapter, int i) {
        this.kind = i;
        this.controller = storyPageAdapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.controller.activity.showStoryDialog(2);
                return;
            case 1:
                this.controller.activity.showStoryDialog(0);
                return;
            case 2:
                StoryPageAdapter storyPageAdapter = this.controller;
                try {
                    // forwardStory runs first, then playback resumes if a display exists. A
                    // missing display is skipped without error, and exceptions from either call
                    // are logged.
                    storyPageAdapter.activity.forwardStory();
                    StoryViewController storyViewController = storyPageAdapter.activity.storyDisplay;
                    if (storyViewController != null) {
                        storyViewController.resume();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 3:
                this.controller.activity.showStoryDialog(2);
                return;
            case 4:
                this.controller.activity.showStoryDialog(1);
                return;
            default:
                this.controller.activity.showStoryDialog(0);
                return;
        }
    }
}
