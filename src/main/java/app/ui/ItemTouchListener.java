package app.ui;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

/**
 * Touches on the parts of a chat message row (kind 0 an audio attachment, 1 a GIF, 2 an audio or
 * video attachment, 3 a card of nested posts). Each touched view carries its row as tag. A touch
 * that the row's ad takes ends here; any other goes to the adapter's gesture detector.
 */
public final class ItemTouchListener implements View.OnTouchListener {
    public final MessageAdapter adapter;
    public final int kind;

    public ItemTouchListener(MessageAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        try {
            View row = (View) view.getTag();
            if (row != null && event.getAction() == MotionEvent.ACTION_UP && this.adapter.onItemTouched(row)) {
                return true;
            }
            if (this.adapter.gestureDetector != null) {
                return this.adapter.gestureDetector.onTouchEvent(event);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }
}
