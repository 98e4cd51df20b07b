package app.ui;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.deviceinfo.CrashReporter;

/**
 * Drags the sticker popup's reaction bar sideways. The bar follows the finger to the right; let go
 * past a third of its width it slides off the screen's right edge (StickerPickerPopup.animateHide),
 * otherwise it slides back. A touch that does not move past the touch slop is left to the
 * touched button, so its click still works.
 */
public final class DragListener implements View.OnTouchListener {
    public final StickerPickerPopup popup;
    public final int kind;
    public final ViewGroup container;
    public final Point screenSize;
    public float downRawX;
    public float startX;
    public boolean dragging;

    public DragListener(StickerPickerPopup popup, int kind, ViewGroup container, Point screenSize) {
        this.popup = popup;
        this.kind = kind;
        this.container = container;
        this.screenSize = screenSize;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        View bar = this.popup.reactionView;
        if (bar == null) {
            return false;
        }
        try {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    this.downRawX = event.getRawX();
                    this.startX = bar.getX();
                    this.dragging = false;
                    return view == bar;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - this.downRawX;
                    if (!this.dragging && dx > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                        this.dragging = true;
                    }
                    if (this.dragging) {
                        bar.setX(this.startX + Math.max(0f, dx));
                        return true;
                    }
                    return false;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (!this.dragging) {
                        return false;
                    }
                    this.dragging = false;
                    if (bar.getX() - this.startX > bar.getWidth() / 3f) {
                        this.popup.animateHide(this.container, this.screenSize);
                    } else {
                        bar.animate().x(this.startX).setDuration(168L).start();
                    }
                    return true;
                }
                default:
                    return this.dragging;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
}
