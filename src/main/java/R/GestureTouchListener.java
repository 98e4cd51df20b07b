/*
 * Forwards touch events on a view to a GestureDetector. In mode 0 the detector's own result
 * decides whether the touch is consumed. In any other mode the event is always reported as
 * consumed, and an exception from the detector is logged rather than propagated.
 */
package R;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class GestureTouchListener implements View.OnTouchListener {
    public final int mode;
    public final GestureDetector gestureDetector;


    public GestureTouchListener(GestureDetector gestureDetector, int i) {
        this.mode = i;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int i = this.mode;
        GestureDetector gestureDetector = this.gestureDetector;
        switch (i) {
            case 0:
                return gestureDetector.onTouchEvent(motionEvent);
            default:
                try {
                    gestureDetector.onTouchEvent(motionEvent);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return true;
        }
    }
}
