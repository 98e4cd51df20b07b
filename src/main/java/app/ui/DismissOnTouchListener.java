package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.deviceinfo.CrashReporter;

/**
 * Touch interceptor of an outside-touchable popup (the chat input's emoji popup): a touch outside
 * the popup closes it and is consumed; touches inside go on to the popup's views.
 */
public final class DismissOnTouchListener implements View.OnTouchListener {
    public final PopupWindow popup;
    public final int kind;

    public DismissOnTouchListener(PopupWindow popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            try {
                this.popup.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return true;
        }
        return false;
    }
}
