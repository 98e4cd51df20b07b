/*
 * In mode 0, tags the view "clicked" on ACTION_DOWN and returns false, so the touch still reaches
 * the view's own handling. Any other mode consumes every touch.
 */
package app.ui3;

import android.view.MotionEvent;
import android.view.View;

public final class TouchTagListener implements View.OnTouchListener {
    public final int mode;

    public TouchTagListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (this.mode) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // There is no break here, so ACTION_DOWN falls through and also returns
                        // false.
                        view.setTag("clicked");
                    default:
                        return false;
                }
            default:
                return true;
        }
    }
}
