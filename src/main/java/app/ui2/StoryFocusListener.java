/*
 * Resumes story playback when the watched view gains focus, and does nothing when focus is lost. A
 * null storyDisplay throws inside the try and is logged instead of crashing.
 */
package app.ui2;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class StoryFocusListener implements View.OnFocusChangeListener {

    public final StoryPageAdapter controller;

    public StoryFocusListener(StoryPageAdapter storyPageAdapter) {
        this.controller = storyPageAdapter;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            try {
                this.controller.activity.storyDisplay.resume();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
