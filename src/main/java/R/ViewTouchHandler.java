/*
 * Routes touch events for three unrelated views through one listener, chosen by kind, with host
 * and view cast to the types that branch expects. Kind 0 opens a profile card for a LiveRoom on
 * touch-down. Kind 1 acts as press-and-hold: down starts the recorder's timer and hides a text
 * view, and up or cancel stops recording and shows it again. Any other kind hands events to a
 * visible PaintView, or else to the controller's gesture detector, toggling the overlay on
 * release. Exceptions are logged to CrashReporter.
 */
package R;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.model.LiveRoom;

public final class ViewTouchHandler implements View.OnTouchListener {
    /**
     * Fixes both the branch taken and the types host and view must have; the default branch casts
     * before its try, so a mismatch there is thrown rather than logged.
     */
    public final int kind;
    public final Object host;
    public final Object view;

    public ViewTouchHandler(Object host, Object view, int kind) {
        this.kind = kind;
        this.host = host;
        this.view = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        Object view2 = this.view;
        switch (this.kind) {
            case 0:
                // Only ACTION_DOWN is consumed; every other action, and a failure while opening
                // the card, returns false.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        LiveVideoLayoutManager layoutPostTask = (LiveVideoLayoutManager) this.host;
                        LiveRoom singleModel = (LiveRoom) view2;
                        layoutPostTask.activity.screen.showProfileCard(singleModel.getCategory());
                        return true;
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                return false;
            case 1:
                try {
                    int action = event.getAction();
                    TextView textView = (TextView) view2;
                    BroadcastRecorderService broadcastRecorderService = (BroadcastRecorderService) this.host;
                    // getAction is not masked, so multi-touch pointer actions land in the path
                    // that consumes them and does nothing.
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
                            return true;
                        }
                        // Cancel is handled like up, so recording also stops when the gesture is
                        // taken away from the view.
                        broadcastRecorderService.stopRecording();
                        textView.setVisibility(View.VISIBLE);
                        return true;
                    }
                    // Every event in this branch returns true, including after a logged exception.
                    BroadcastRecorderService.startTimer(broadcastRecorderService);
                    textView.setVisibility(View.GONE);
                    return true;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return true;
                }
            default:
                BroadcastController2 broadcastController2 = (BroadcastController2) this.host;
                PaintView paintView = (PaintView) view2;
                try {
                    // A visible paint view receives each event, and its return value decides
                    // consumption; the gesture detector is skipped.
                    if (paintView.getVisibility() == View.VISIBLE) {
                        return paintView.handleTouch(event, true);
                    }
                    GestureDetector gestureDetector = broadcastController2.gestureDetector;
                    // A null detector is skipped, and the up handling below still runs.
                    if (gestureDetector != null) {
                        gestureDetector.onTouchEvent(event);
                    }
                    // Only ACTION_UP returns false after toggling the overlay; other actions and
                    // logged exceptions fall through to true.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        BroadcastController2.toggleOverlayOnRotation(broadcastController2, view);
                        return false;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return true;
        }
    }
}
