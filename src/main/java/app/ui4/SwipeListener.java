/*
 * Swipe directions reported by SwipeGestureDetector, each with the gesture's first touch event.
 */
package app.ui4;

import android.view.MotionEvent;

public interface SwipeListener {
    void onSwipeDown(MotionEvent motionEvent);

    void onSwipeLeft(MotionEvent motionEvent);

    void onSwipeRight(MotionEvent motionEvent);

    void onSwipeUp(MotionEvent motionEvent);
}
