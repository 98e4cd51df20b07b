/*
 * Turns raw touches on a story container into taps. ACTION_DOWN records position and time and
 * returns true so the rest of the gesture is delivered. An up or cancel counts as a tap when
 * neither axis moved more than 20 px and at most 200 ms passed: down at (100,100) and up at
 * (115,90) after 150 ms taps, while 250 ms does not. A tap goes to handleTap; when that navigates
 * the pause indicator is hidden, otherwise playback resumes unless the player is prepared.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

public final class StoryTouchListener
  implements View.OnTouchListener {

  public float downX;

  public float downY;

  public float upX;

  public float upY;

  /**
   * Cleared on every down and set once a tap is handled, so a later up or cancel in the same
   * gesture is not handled a second time.
   */
  public boolean moved;

  public long downTime;

  public final StoryViewController owner;

  public StoryTouchListener(StoryViewController e){

    this.owner = e;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event){

    StoryViewController context = this.owner;

    try
    {
      // Initial touch point,
      if(event.getAction()
          ==MotionEvent.ACTION_DOWN)
      {
        this.downTime =
          DateUtils.currentTimeMillis();

        this.moved = false;

        this.downX = event.getX();

        this.downY = event.getY();

        return true;
      }
      // Store end touch point,
      if(event.getAction()
          ==MotionEvent.ACTION_UP
      || event.getAction()
          ==MotionEvent.ACTION_CANCEL)
      {
        if(!this.moved)
        {
          this.upX = event.getX();
          this.upY = event.getY();
          float deltaX = Math.abs(this.downX - this.upX);
          float deltaY = Math.abs(this.downY - this.upY);
          // Not moved above threshold,
          if(!(deltaX>20)
          && !(deltaY>20))
          {
            // Detect as tap,
            int tapThreshold = 200;
            long duration =
              DateUtils.currentTimeMillis()-
                this.downTime;

            if(duration<=tapThreshold)
            {
              this.moved = true;
              if(StoryViewController.handleTap(context,event))
              {
                // Hide pause indicator,
                context.pauseIndicator.setVisibility(
                  View.GONE
                );
              }
              else
              {
                if(!context.player.prepared) {
                  context.resume();
                }
              }
            }
          }
        }
      }
    }
    catch(Exception e){
      CrashReporter.instance
        .logError(e,true);
    }

    // Every event after the down returns false, so other handlers may still see it.
    return false;
  }
}
