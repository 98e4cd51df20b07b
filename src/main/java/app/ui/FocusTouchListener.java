/*
 * Makes a touch on a text input reopen the keyboard, either for the chat input panel (mode 0) or
 * for the live broadcast screen (mode 1). Each constructor fixes the mode and how its views are
 * stored: the second puts the EditText in secondView, the anchor in firstView and the icon in
 * thirdView. Both paths return false, so the touched view still runs its own default touch
 * handling after this listener.
 */
package app.ui;

import R.LiveBroadcastScreen;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;

import com.mobile.eris.R;

public final class FocusTouchListener implements View.OnTouchListener {
    public final int mode;
    public final Object target;
    public final View firstView;
    public final View secondView;
    public final View thirdView;

    public FocusTouchListener(ChatInputPanel panel, View v1, View v2, View v3) {
        mode = 0;
        target = panel;
        firstView = v1;
        secondView = v2;
        thirdView = v3;
    }

    public FocusTouchListener(LiveBroadcastScreen screen, EditText editText, View anchorView, ImageView iconView) {
        mode = 1;
        target = screen;
        secondView = editText;
        firstView = anchorView;
        thirdView = iconView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0: {
                try {
                    // Only the initial press is handled; moves and releases pass straight through.
                    if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    int visible = Integer.valueOf(this.firstView.getVisibility());
                    ChatInputPanel panel = (ChatInputPanel) this.target;
                    try {
                        // Close any open panel and bring the keyboard back
                        boolean changed = false;
                        // Each of the three views is checked on its own, so several open panels
                        // are all closed by one touch, and changed records whether any was closed.
                        if (visible == View.VISIBLE) {
                            panel.setInputVisible(R.id.chat_panel_quick_replies, false);
                            changed = true;
                        }
                        if (this.secondView.getVisibility() == View.VISIBLE) {
                            panel.setInputVisible(R.id.panel_status_post, false);
                            changed = true;
                        }
                        if (this.thirdView.getVisibility() == View.VISIBLE) {
                            panel.setInputVisible(R.id.panel_media_strip, false);
                            changed = true;
                        }
                        // The keyboard is forced up only when a panel was actually closed;
                        // otherwise the field's default touch handling is left to focus it.
                        if (changed) {
                            panel.inputEditText.requestFocus();
                            panel.inputEditText.setFocusable(true);
                            InputMethodManager imm = (InputMethodManager) ActivityTracker.getTopActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    } catch (Exception e2) {
                        CrashReporter.instance.logError(e2, true);
                    }
                    return false;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return false;
                }
            }
            default: {
                LiveBroadcastScreen screen = (LiveBroadcastScreen) this.target;
                try {
                    EditText editText = (EditText) this.secondView;
                    // focusedView is cleared on every touch event, not only on the initial press.
                    screen.focusedView = null;
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        editText.setCursorVisible(true);
                        editText.requestFocus();
                        // The layout is switched to its input state before the keyboard is
                        // requested, with the anchor, field and icon views passed as stored.
                        LiveBroadcastScreen.updateInputLayout(screen, true, this.firstView, editText, (ImageView) this.thirdView);
                        InputMethodManager imm = (InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return false;
            }
        }
    }
}
