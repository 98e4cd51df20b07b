/*
 * Turns scroll gestures into four-way swipe callbacks on a SwipeListener. onScroll compares the
 * first touch with the current one and picks the axis with the larger movement. It calls the
 * listener when that distance lies inside the configured minimum and maximum for the axis. The
 * other callbacks return true so the gesture detector keeps delivering events, and onLongPress
 * does nothing. Because the platform calls onScroll repeatedly during a drag, the listener can be
 * called several times for one gesture.
 */
package app.ui4;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.deviceinfo.CrashReporter;

public final class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * Inclusive bounds, in the pixel units of MotionEvent coordinates, for the movement along each
     * axis; all four start at 0 and are set by the owner.
     */
    public int minVerticalDistance;
    public int minHorizontalDistance;
    public int maxVerticalDistance;
    public int maxHorizontalDistance;
    /**
     * May be null, in which case matching swipes are still consumed but no one is told.
     */
    public SwipeListener listener;

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        try {
            // Start minus current: a positive x means the finger moved left, and a positive y
            // means it moved up.
            float x = motionEvent.getX() - motionEvent2.getX();
            float y = motionEvent.getY() - motionEvent2.getY();
            float absX = Math.abs(x);
            float absY = Math.abs(y);
            SwipeListener swipeListener = this.listener;
            try {
                // Ties go to the vertical axis. Example: a start at (300, 500) and a current point
                // at (180, 510) give x 120 and y -10, so the horizontal axis wins, and with bounds
                // 100 to 400 onSwipeLeft is called.
                if (absX <= absY) {
                    if (absY >= this.minVerticalDistance && absY <= this.maxVerticalDistance) {
                        // Up for a positive y, down otherwise; a distance outside the bounds calls
                        // nothing.
                        if (y > 0.0f) {
                            if (swipeListener != null) {
                                swipeListener.onSwipeUp(motionEvent);
                            }
                            return true;
                        }
                        if (swipeListener != null) {
                            swipeListener.onSwipeDown(motionEvent);
                        }
                    }
                } else if (absX >= this.minHorizontalDistance && absX <= this.maxHorizontalDistance) {
                    if (x > 0.0f) {
                        if (swipeListener != null) {
                            swipeListener.onSwipeLeft(motionEvent);
                        }
                        return true;
                    }
                    if (swipeListener != null) {
                        swipeListener.onSwipeRight(motionEvent);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
            // Every path returns true, including after a logged error, so the scroll is always
            // reported as consumed.
            return true;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
            return true;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnContextClickListener
    public final boolean onContextClick(MotionEvent motionEvent) {
        return true;
    }
}
