package com.mobile.eris.drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.dialog.BuyCoinsScreen;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * The live broadcast layout's paint area (paint_view). paintController is the painting board
 * opened over it; a background picked for the board (request 22) goes to its canvas.
 */
public class PaintView extends FrameLayout {
    public BuyCoinsScreen paintController;
    // The broadcast activity the paint area is attached to (ConfirmClickListener3).
    public LiveVideoBroadcastActivity activity;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Lays the paint layer over the broadcast: a drawing canvas, which takes the touches while shown (stopPaint removes it). */
    public void attach(LiveVideoBroadcastActivity activity) {
        this.activity = activity;
        DrawingCanvas canvas = new DrawingCanvas(activity);
        canvas.init();
        addView(canvas, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(VISIBLE);
        activity.screen.paintMode = true;
    }

    /** While visible the paint area takes the touch; with consume set it is always consumed. */
    public boolean handleTouch(MotionEvent event, boolean consume) {
        return onTouchEvent(event) || consume;
    }
}
