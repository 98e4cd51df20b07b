package app.ui;

import android.view.View;

import com.mobile.eris.story.StoriesProgressView;

/**
 * A story bar's playback: the bars' view and the position it plays. A segment's fade-in
 * (AnimationDispatcher kind 1) moves the bars to position and marks them started; the end of the
 * fill resumes them.
 */
public final class StoryPlayback {
    public View progressView;
    public int position;

    public void resume() {
        StoriesProgressView view = (StoriesProgressView) progressView;
        view.position = position;
        view.resume();
    }
}
