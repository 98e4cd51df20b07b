/*
 * Lets the user drag the puzzle dialog window by touch while the scroll view is shorter than the
 * given maximum height. On ACTION_DOWN it records the offset between the finger and the last
 * window position, which is kept in PuzzleGame.moveCount and errorCount. On ACTION_MOVE it places
 * the window's top-left corner at the finger plus that offset and stores the new position back
 * into those fields. Returning true consumes the event; returning false leaves it to the scroll
 * view.
 */
package app.ui3;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mobile.eris.custom.CustomMaxHeightScrollView;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class DragTouchListener implements View.OnTouchListener {
    /**
     * Finger-to-window offsets from the last ACTION_DOWN; they persist between calls so every
     * following ACTION_MOVE reuses them.
     */
    public float offsetX;
    public float offsetY;
    public final PuzzleGame owner;
    public final CustomMaxHeightScrollView scrollView;
    public final int maxHeight;

    public DragTouchListener(PuzzleGame puzzleGame, CustomMaxHeightScrollView customMaxHeightScrollView, int maxHeight) {
        this.owner = puzzleGame;
        this.scrollView = customMaxHeightScrollView;
        this.maxHeight = maxHeight;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        PuzzleGame puzzleGame = this.owner;
        try {
            if (this.scrollView.getMeasuredHeight() < this.maxHeight) {
                int action = motionEvent.getAction();
                WindowManager.LayoutParams attributes = puzzleGame.dialog.getWindow().getAttributes();
                // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Other actions, such as ACTION_UP,
                // are consumed without moving the window.
                if (action != 0) {
                    if (action != 2) {
                        return true;
                    }
                    int rawX = (int) (motionEvent.getRawX() + this.offsetX);
                    puzzleGame.moveCount = rawX;
                    int rawY = (int) (motionEvent.getRawY() + this.offsetY);
                    puzzleGame.errorCount = rawY;
                    // TOP|LEFT makes x and y absolute offsets from the top-left corner, matching
                    // the raw screen coordinates used for the offset.
                    attributes.gravity = Gravity.TOP | Gravity.LEFT;
                    attributes.x = rawX;
                    attributes.y = rawY;
                    puzzleGame.dialog.getWindow().setAttributes(attributes);
                    return true;
                }
                // Example: with the window at x=100 and the finger at rawX=250, offsetX is -150;
                // moving the finger to 300 then puts the window at 150.
                this.offsetX = puzzleGame.moveCount - motionEvent.getRawX();
                this.offsetY = puzzleGame.errorCount - motionEvent.getRawY();
                Point trayLocation = AppUtils.locationOf(puzzleGame.trayLayout);
                float touchY = motionEvent.getRawY();
                int trayTop = trayLocation.y;
                // trayBottom is the tray's screen y plus its measured height.
                int trayBottom = puzzleGame.trayLayout.getMeasuredHeight() + trayTop;
                // Touches below the tray and two tile rows are consumed here.
                if (!(touchY < ((ImageView) puzzleGame.tiles.get(0)).getHeight() * 2 + trayBottom)) {
                    return true;
                }
            }
            // Reached when the view is at full height, or when a down touch lands above the tray
            // bottom plus two tile heights; the scroll view then handles the event.
            return false;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            // On error the event is consumed.
            return true;
        }
    }
}
