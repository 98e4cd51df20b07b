/*
 * Starts a PuzzleGame drag on ACTION_DOWN in one of two ways, chosen by mode. Mode 0 also hides
 * the touched view while the finger is down and shows it again on ACTION_UP, while other modes
 * leave visibility alone. Both branches return true, so the listener consumes every event and the
 * view's own touch handling, including clicks, never runs.
 */
package app.ui3;

import android.view.MotionEvent;
import android.view.View;

public final class TouchHandler implements View.OnTouchListener {
    public final PuzzleGame owner;

    public final int mode;


    public TouchHandler(PuzzleGame param, int delay) {
        this.mode = delay;
        this.owner = param;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setVisibility(View.INVISIBLE);
                    PuzzleGame.startDrag(owner, view);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    view.setVisibility(View.VISIBLE);
                }
                return true;

            default:
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    PuzzleGame.startDrag(owner, view);
                } else {
                    motionEvent.getAction();
                }
                return true;
        }


    }
}
