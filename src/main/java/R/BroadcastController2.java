package R;

import android.view.GestureDetector;
import android.view.View;

/**
 * The touch target ViewTouchHandler's default kind serves: its gestures go to gestureDetector and a
 * release toggles the overlay. Written minimal from that call site.
 */
public final class BroadcastController2 {
    public GestureDetector gestureDetector;

    /** Plainest form: shows the released view's overlay when hidden and hides it when shown. */
    public static void toggleOverlayOnRotation(BroadcastController2 controller, View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }
}
