package app.speech;

import app.overlay.CallOverlay;
import app.deviceinfo.CrashReporter;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Moves the dialog's window with the finger and passes every event on to the owner's gesture
 * detector.
 */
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
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    CallOverlay localOwner = this.owner;
    try
    {
      int i = paramMotionEvent.getAction();
      WindowManager.LayoutParams localLayoutParams = localOwner.dialog.getWindow().getAttributes();
      // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Other actions only reach the gesture
      // detector.
      if (i == 0)
      {
        // Keeps the finger's offset from the window origin while moving. Example: window x 100 and
        // touch raw x 160 give downX 60.
        this.downX = (paramMotionEvent.getRawX() - localLayoutParams.x);
        this.downY = (paramMotionEvent.getRawY() - localLayoutParams.y);
        // A touch on the right tenth of the view does not drag the window.
        if (this.downX > this.view.getLayoutParams().width * 9 / 10) {
          this.edgeTouched = true;
        } else {
          this.edgeTouched = false;
        }
      }
      else if ((i == 2) && (!this.edgeTouched))
      {
        // 51 is Gravity.TOP | Gravity.LEFT, so x and y count from the top-left corner.
        localLayoutParams.gravity = 51;
        localLayoutParams.x = ((int)(paramMotionEvent.getRawX() - this.downX));
        localLayoutParams.y = ((int)(paramMotionEvent.getRawY() - this.downY));
        localOwner.dialog.getWindow().setAttributes(localLayoutParams);
      }
      localOwner.gestureDetector.onTouchEvent(paramMotionEvent);
    }
    catch (Exception localException2)
    {
      CrashReporter.instance.logError(localException2, true);
    }
    // The event is always consumed, even after a reported failure.
    return true;
  }
}
