package com.mobile.eris.drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.dialog.BuyCoinsScreen;

/**
 * The live broadcast layout's paint area (paint_view). paintController is the painting board
 * opened over it; a background picked for the board (request 22) goes to its canvas.
 */
public class PaintView extends FrameLayout {
    public BuyCoinsScreen paintController;

    public PaintView(Context context) {
        super(context);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
