package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

/**
 * Touches on the sticker popup's window. Its window watches outside touches, so a touch outside
 * the popup arrives as ACTION_OUTSIDE and closes it; other touches are left to the views.
 */
public final class OutsideTouchListener implements View.OnTouchListener {
    public final StickerPickerPopup popup;
    public final int kind;

    public OutsideTouchListener(StickerPickerPopup popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            try {
                this.popup.dialog.dismiss();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            return true;
        }
        return false;
    }
}
