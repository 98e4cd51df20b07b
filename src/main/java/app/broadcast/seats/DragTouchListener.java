package app.broadcast.seats;

import app.deviceinfo.CrashReporter;

import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public final class DragTouchListener implements View.OnTouchListener {
    public final ParticipantGrid controller;
    public final GestureDetector gestureDetector;
    /**
     * Stored window x minus raw touch x at the last down event; set on down, read on every move.
     */
    public float offsetX;
    public float offsetY;

    public DragTouchListener(ParticipantGrid controller, GestureDetector gestureDetector) {
        this.controller = controller;
        this.gestureDetector = gestureDetector;
        this.offsetY = -1.0f;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        ParticipantGrid controller = this.controller;
        try {
            int action = event.getAction();
            WindowManager.LayoutParams attributes = controller.participantDialog.getWindow().getAttributes();
            // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; other actions move nothing. Example:
            // window at x 100 touched at raw x 150 gives offsetX -50, so a move to raw x 200 puts
            // the window at x 150.
            if (action != 0) {
                if (action == 2) {
                    controller.gridCountA = (int) (this.offsetX + event.getRawX());
                    controller.gridCountB = (int) (this.offsetY + event.getRawY());
                    // Top-left gravity makes x and y offsets from the top-left corner, matching
                    // the raw screen coordinates they are computed from.
                    attributes.gravity = Gravity.TOP | Gravity.LEFT;
                    attributes.x = controller.gridCountA;
                    attributes.y = controller.gridCountB;
                    controller.participantDialog.getWindow().setAttributes(attributes);
                }
            } else {
                this.offsetX = controller.gridCountA - event.getRawX();
                this.offsetY = controller.gridCountB - event.getRawY();
            }
            GestureDetector detector = this.gestureDetector;
            if (detector != null) {
                detector.onTouchEvent(event);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        // Returns true even after an exception so this view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
