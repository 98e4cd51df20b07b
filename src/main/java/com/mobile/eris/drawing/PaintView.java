package com.mobile.eris.drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import app.dialog.BuyCoinsScreen;
import app.dialog.ExitDialogListener;
import app.dialog.OptionClickListener;
import app.dialog.SeekListener;

import com.mobile.eris.R;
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

    /**
     * Lays the painting board over the broadcast (stopPaint removes it): its canvas, which takes the
     * touches while shown, the tools button that opens the tools (OptionClickListener), the stroke
     * bar with its preview (SeekListener 0, shown by the pen size tool) and the close button.
     */
    public void attach(LiveVideoBroadcastActivity activity) {
        this.activity = activity;
        View board = activity.getLayoutInflater().inflate(R.layout.live_paint_board, this, false);
        SeekBar strokeBar = board.findViewById(R.id.paint_stroke_bar);
        paintController = new BuyCoinsScreen(activity, null, board.findViewById(R.id.paint_canvas), board.findViewById(R.id.paint_stroke_preview), strokeBar);
        strokeBar.setOnSeekBarChangeListener(new SeekListener(paintController, 0));
        board.findViewById(R.id.paint_tools).setOnClickListener(new OptionClickListener(paintController, -1));
        board.findViewById(R.id.paint_close).setOnClickListener(new ExitDialogListener(paintController));
        addView(board);
        setVisibility(VISIBLE);
        activity.screen.paintMode = true;
    }

    /** While visible the paint area takes the touch; with consume set it is always consumed. */
    public boolean handleTouch(MotionEvent event, boolean consume) {
        return (getVisibility() == VISIBLE && dispatchTouchEvent(event)) || consume;
    }
}
