/*
 * Lets the user drag a CallOverlay's dialog window. On touch-down it records the finger's offset
 * from the window's position, and on move it places the window so that offset is kept. Every event
 * is also passed to the overlay's gesture detector, and the listener always consumes the event.
 */
package app.speech;

import app.overlay.CallOverlay;
import app.deviceinfo.CrashReporter;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class WindowDragListener
  implements View.OnTouchListener
{
  public float downX;
  public float downY;
  public boolean edgeTouched;
  public final CallOverlay owner;
  public final View view;
  
  public WindowDragListener(CallOverlay activity, View viewToDrag)
  {
    this.owner = activity;
    this.view = viewToDrag;
  }
  
  @Override
  public final boolean onTouch(View v, MotionEvent event)
  {
    CallOverlay overlay = this.owner;
    try
    {
      int action = event.getAction();
      WindowManager.LayoutParams params = overlay.dialog.getWindow().getAttributes();
      // Other actions only reach the gesture detector.
      if (action == MotionEvent.ACTION_DOWN)
      {
        // The offset is the raw screen position minus the window origin. For example, a finger at
        // x=300 over a window at x=100 stores 200, and a later move to x=350 places the window at
        // 150.
        this.downX = (event.getRawX() - params.x);
        this.downY = (event.getRawY() - params.y);
        // A touch on the right tenth of the view does not drag the window.
        if (this.downX > this.view.getLayoutParams().width * 9 / 10) {
          this.edgeTouched = true;
        } else {
          this.edgeTouched = false;
        }
      }
      else if ((action == MotionEvent.ACTION_MOVE) && (!this.edgeTouched))
      {
        // x and y count from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = ((int)(event.getRawX() - this.downX));
        params.y = ((int)(event.getRawY() - this.downY));
        // setAttributes applies the new position to the dialog window on each move event.
        overlay.dialog.getWindow().setAttributes(params);
      }
      overlay.gestureDetector.onTouchEvent(event);
    }
    catch (Exception e)
    {
      CrashReporter.instance.logError(e, true);
    }
    // Returning true keeps the rest of the gesture coming to this listener, even after an
    // exception has been logged.
    return true;
  }
}
