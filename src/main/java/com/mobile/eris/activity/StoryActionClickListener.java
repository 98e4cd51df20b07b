/*
 * Handles two story-screen buttons picked by the action code. Code 0 opens the options menu for
 * the current story and pauses playback; the menu's StoryMenu is built once, the first time, and
 * then kept on the activity for reuse. Any other code toggles mute through the activity. Errors
 * are reported through CrashReporter.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.widget.ImageView;

import com.mobile.eris.model.ItemRecord;

import app.ui2.DownloadTask;
import app.ui2.PostSettingsDialog;
import app.ui2.StoryMenu;
import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;

public final class StoryActionClickListener implements View.OnClickListener {
  public StoryActionClickListener(StoryActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    switch (action) {

      case 0: {
        StoryActivity activity = this.activity;
        ImageView optionsIcon = activity.volumeIcon;
        // The activity is locked first and then its story display. Any code that takes both locks
        // needs this same order to avoid a deadlock.
        synchronized (activity) {
          try {
            synchronized (activity.storyDisplay) {
              // The menu is built once and reused while pendingTask is set. Its download task and
              // read-only flag come from the current ImageLoader target for this story.
              if (activity.pendingTask == null) {
                ItemRecord storyItem = activity.currentStory;
                StoryLoadCallback callback = new StoryLoadCallback(activity);
                StoryMenu menu = new StoryMenu();
                menu.activity = activity;
                menu.story = storyItem;
                menu.dialog = callback;
                DownloadTask task = ImageLoader.getCurrentTarget().createDownloadTask(storyItem);
                menu.readOnly = ImageLoader.getCurrentTarget().isStoryReadOnly(storyItem);
                menu.clickHandler = new PostSettingsDialog(activity, storyItem, task, menu.readOnly, callback);
                activity.pendingTask = menu;
              }
              activity.pendingTask.showMenu(optionsIcon, activity.storyDisplay, activity.currentPerson.author.toOrder(), activity.isOwnStory);
              // Playback is paused after the menu is shown, whether the menu is new or reused.
              activity.storyDisplay.player.pausePlayback(true);
            }
          } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
          }
        }
        return;
      }
      default: {
        try {
          StoryActivity.toggleMute(activity, activity.audioButton);
        } catch (Exception exception) {
          CrashReporter.instance.logError(exception, true);
        }
        return;
      }
    }
  }

  public final int action;
  public final StoryActivity activity;

}
