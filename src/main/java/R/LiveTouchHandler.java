/*
 * One touch listener class serves three kinds of view on a LiveBroadcastScreen, chosen by mode.
 * Mode 0, on finger down, clears the pending-mention flag, focuses the message input, opens the
 * soft keyboard and expands the input. Mode 1 stamps touchStartTime on every event and returns
 * whatever the screen's handleTouchEvent decides. Other modes focus the message input on finger
 * down. Modes 0 and default always return false, so the view's own touch handling still runs.
 */
package R;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

public final class LiveTouchHandler implements View.OnTouchListener {

    public final int mode;
    public final LiveBroadcastScreen owner;

    public LiveTouchHandler(LiveBroadcastScreen owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (mode) {
            case 0: {
                LiveBroadcastScreen screen = this.owner;
                try {
                    // Only ACTION_DOWN acts; moves and lifts fall through and still return false.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        screen.mentionPending = false;
                        screen.messageInput.requestFocus();
                        InputMethodManager inputMethodManager = (InputMethodManager)
                                screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(screen.messageInput, 0);
                        screen.setInputExpanded(null, true);
                    }
                } catch (Exception exception) {
                    CrashReporter.instance.logError(exception, true);
                }
                return false;
            }
            case 1: {
                LiveBroadcastScreen screen = this.owner;
                boolean handled = false;
                try {
                    // Set on every action before delegating; the click listeners reset it to null.
                    screen.touchStartTime = DateUtils.currentTimeMillis();
                    handled = LiveBroadcastScreen.handleTouchEvent(screen, v, event);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                // Stays false if delegation throws, so the event passes on.
                return handled;
            }
            default: {
                LiveBroadcastScreen screen = this.owner;
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LiveBroadcastScreen.focusMessageInput(screen, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return false;
            }
        }
    }
}
