/*
 * Connects one story page's views to a StoryPlayer and turns taps into playback navigation. bind
 * looks up the views, then either reuses the existing player (detaching its old player view) or
 * creates one through a PlayerLauncher. It points the player at the new items, views and position
 * and then starts playback, so activity and listener must be set beforehand. handleTap steps back
 * or forward depending on the tap side, and resume reports the current index to the listener.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.activity.StoryActivity;
import com.mobile.eris.activity.StoryLoadCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

import java.util.ArrayList;

import app.audiomix.PlayerLauncher;
import app.audiomix.ProgressTimer;
import app.audiomix.StoryPlayer;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;
import app.media2.ClickHandler;

public final class StoryViewController
{
  public StyledPlayerView playerView;

  public ImageView pauseIndicator;

  public CircleProgressView progressView;

  public ImageViewObserver imageView;

  public ArrayList stories;

  public StoryPlayer player;

  public StoryLoadCallback listener;

  public RelativeLayout container;
  public int position;

  public StoryActivity activity;

  // Initialize playback,
  public final void bind(View parent, ArrayList stories, int index)
  {
    try
    {
      this.position =
        index;

      this.stories =
        stories;

      this.imageView =
        parent.findViewById(
          R.id.image
        );

      this.pauseIndicator =
        parent.findViewById(
          R.id.pause
        );

      playerView =
        parent.findViewById(
          R.id.story_feed_video_playerview
        );

      // The image's parent must be a RelativeLayout; otherwise the cast throws and the whole bind
      // is logged and abandoned.
      this.container =
        (RelativeLayout)
          this.imageView
            .getParent();

      progressView =
        parent.findViewById(
          R.id.circle_progress_view
        );
      pauseIndicator.setVisibility(
        View.GONE
      );

      PlayerLauncher tempTask;

      if(this.player == null)
      {
        tempTask =
          new PlayerLauncher(
            activity,
            listener
          );
      }
      else
      {
        tempTask =
          this.player
            .progressTask;
        // Detach old view,
        StyledPlayerView currentPlayerView =
          tempTask
            .player
              .playerView;

        if(currentPlayerView!=null)
        {
          currentPlayerView
            .setPlayer(
              null
            );
        }

        // Reset here, but overwritten with the page position further down.
        this.player.currentIndex = 0;
      }

      StoryPlayer currentTask =
        tempTask.player;

      currentTask.items = stories;

      currentTask.playerView = playerView;

      currentTask.resumeRequested = true;

      // Cached image,
      currentTask.imageObserver = imageView;

      currentTask.currentIndex = position;

      // Progress,
      currentTask.progressView = progressView;

      this.player = currentTask;

      this.pauseIndicator
        .setOnClickListener(
          new ClickHandler(
            this,
            stories,
            17
          )
      );

      this.container
        .setOnTouchListener(
          new StoryTouchListener(
            this
          )
        );
      // Load playlist,
      this.player.startPlayback(
        true
      );
    }
    catch(Exception e){

      CrashReporter.instance.logError(e,true);
    }
  }

  /**
   * Splits the container at its middle with a 60dp dead zone on each side. For example, width 1080
   * px at density 3 gives 180 px, so x < 360 steps back, x > 720 advances, and taps in between or
   * with no stories return false. True means the tap changed or kept playback going.
   */
  public static boolean handleTap(StoryViewController controller, MotionEvent event)
  {
    if(controller.stories.size()>0)
    {
      int x = (int)
        event.getX();

      int y = (int)
        event.getY();

      int clickOffset = AppUtils.dpToPx(
        controller.activity,
        60
      );
      // Left,
      if(x<((controller.container
        .getMeasuredWidth()/2))-
        clickOffset)
      {
        ViewHelper.showPulseAnimation(
          x,
          y,
          controller.container
        );

        StoryPlayer player = controller.player;

        // Locks the player so the index change does not interleave with other code synchronising
        // on it.
        synchronized(player)
        {
          try
          {
            player.updateHideState(true);

            // After the last item ended, the index is set to the item count so the decrement lands
            // on the last item, e.g. 5 items gives 5 then 4.
            if(player.ended)
            {
              player.currentIndex = player.items.size();
            }

            // Step back to the previous item,
            if(--player.currentIndex<0)
            {
              // Stepping back from the first item clamps to 0 and returns true only when the
              // current player is playing or the timer is running. False lets the caller resume
              // playback.
              player.currentIndex = 0;

              if(player.currentPlayer()!=null
              &&player.currentPlayer().player.isPlaying())
              {
                return true;
              }

              ProgressTimer timer = player.timer;

              if(timer!=null
              &&timer.running)
              {
                return true;
              }
              return false;
            }

            player.scheduleUiUpdate();
            return true;
          }
          catch(Exception e){

            CrashReporter.instance.logError(e,true);
          }
          return false;
        }
      }
      // Right,
      if(x>((controller.container
          .getMeasuredWidth()/2))+
          clickOffset)
      {
        ViewHelper.showPulseAnimation(
          x,
          y,
          controller.container
        );

        return controller.player.advanceItem(
          true
        );
      }
    }
    return false;
  }

  // The story's markup views are in place (StoryActivityCallback type 0): playback goes on
  // (resume).
  public final void onError()
  {
    resume();
  }

  /**
   * Calls pausePlayback with false, shows the pause indicator, then gives the listener the
   * stories, the current index and false. Errors, such as a null player before bind, are only
   * logged.
   */
  public final void resume()
  {
    try
    {
      this.player.pausePlayback(
        false
      );

      this.pauseIndicator.setVisibility(
        View.VISIBLE
      );

      StoryLoadCallback listener =
        this.listener;

      if(listener!=null)
      {
        listener
          .handleStoriesLoaded(this.stories,
            this.player.currentIndex, false);
      }
    }
    catch(Exception e){

      CrashReporter.instance.logError(e,true);
    }
  }
}
