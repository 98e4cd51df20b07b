package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws one filled or stroked circle whose centre, radius and paint are read from the owning
 * pulsator on each draw, so the pulsator must invalidate this view after changing them.
 */
public final class CircleBorderDrawView extends View {
    public final CircleBorderPulsator pulsator;

    public CircleBorderDrawView(CircleBorderPulsator pulsator, Context context) {
        super(context);
        this.pulsator = pulsator;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.drawCircle(this.pulsator.centerX, this.pulsator.centerY, this.pulsator.radius, this.pulsator.paint);
    }
}
