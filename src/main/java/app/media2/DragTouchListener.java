/*
 * Touch listener that lets the user drag the local video renderer, and treats a quick tap on it as
 * a request to re-layout the call renderers. ACTION_DOWN records where the finger sits relative to
 * the view and when the touch began. ACTION_MOVE keeps that offset so the view follows the finger,
 * and ACTION_UP or ACTION_CANCEL decides whether the gesture was a tap. The fields carry state
 * from one event of a gesture to the next, so every event of a gesture must reach the same
 * instance.
 */
package app.media2;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

import com.mobile.eris.custom.CustomSurfaceViewRenderer;

public final class DragTouchListener implements View.OnTouchListener {
    public final CallViewManager call;
    public final CustomSurfaceViewRenderer localRenderer;
    public float downRawOffsetX;
    public float downRawOffsetY;
    public long downTime;
    public float upX;
    public float upY;
    public boolean moved;
    public float downX;
    public float downY;

    public DragTouchListener(CallViewManager call, CustomSurfaceViewRenderer localRenderer) {
        this.call = call;
        this.localRenderer = localRenderer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Moves the renderer given at construction, not the view passed in, so all offsets refer
        // to that renderer.
        View target = this.localRenderer;
        try {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // This is the finger's offset from the view's left edge. For example, a touch at
                // raw x 300 on a view at x 250 gives 50, and a later move to 400 places the view
                // at 350.
                downRawOffsetX = event.getRawX() - target.getX();
                downRawOffsetY = event.getRawY() - target.getY();
                downTime = DateUtils.currentTimeMillis();
                moved = false;
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!moved) {
                    // moved stays false until a tap is detected, so dragging works for the whole
                    // gesture; the int cast truncates to whole pixels.
                    target.setX((int) (event.getRawX() - downRawOffsetX));
                    target.setY((int) (event.getRawY() - downRawOffsetY));
                }
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (!moved) {
                    upX = event.getRawX();
                    upY = event.getRawY();
                    float deltaX = Math.abs(downX - upX);
                    float deltaY = Math.abs(downY - upY);
                    // only a short, nearly stationary touch counts as a tap
                    if (deltaX > 20 || deltaY > 20 || DateUtils.currentTimeMillis() - downTime > 200)
                        return true;
                    // Example: a touch down at (100,100) and up at (110,105) within 150 ms passes
                    // all three checks and counts as a tap. A 25 px shift or a 250 ms hold returns
                    // without a re-layout. The flag stops further moves until the next
                    // ACTION_DOWN.
                    moved = true;
                    call.layoutRenderers();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        // Every path returns true, so the listener consumes all touch events on the view,
        // including after a logged exception.
        return true;
    }
}
