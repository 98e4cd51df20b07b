/*
 * Handles a finished story load by passing the loaded items to the activity to set their
 * durations, then adjusting the progress bar. When no more stories are available, the current
 * segment is marked as animating, unless the bar is paused while running. Otherwise the progress
 * moves to totalCount, or the bar simply resumes when it is paused on that same segment.
 */
package com.mobile.eris.activity;

import com.mobile.eris.story.StoriesProgressView;

import app.ui2.FadeContainer;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;

public final class StoryLoadCallback {
  public StoryLoadCallback(StoryActivity activity) {
    this.activity = activity;
  }

  public void handleStoriesLoaded(final ArrayList result, final int totalCount, final boolean moreAvailable) {
    try {
      this.activity.setStoryDurations(result);

      if (!moreAvailable) {
        StoriesProgressView progressView = this.activity.progressView;
        if (progressView.paused && progressView.isRunning()) {
          return;
        }
        int currentIndex = this.activity.currentIndex;
        ((FadeContainer)this.activity.progressView.segments.get(currentIndex)).animating = true;
        return;
      } else {
        StoriesProgressView progressView = this.activity.progressView;
        if (!progressView.paused) {
          activity.updateProgress(totalCount);
          return;
        }
        if (progressView.paused) {
          // Example: paused at segment 3 with totalCount 3, the bar resumes; with totalCount 5,
          // the progress moves to 5.
          if (totalCount != progressView.getCurrent()) {
            this.activity.updateProgress(totalCount);
          } else {
            this.activity.progressView.resume();
          }
        }
        return;
      }

    } catch (Exception exception) {
      CrashReporter.instance.logError(exception, true);
    }
  }

  public final StoryActivity activity;
}
