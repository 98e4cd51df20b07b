package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * View that draws either a pulsator's circle or a chart's pointer line, with kind choosing the
 * shape and the type the group must be; all geometry and paint are read from the group on each
 * draw.
 */
public final class PulsatorDrawView extends View {
    public final int kind;
    public final ViewGroup group;

    public PulsatorDrawView(ViewGroup group, int kind, Context context) {
        super(context);
        this.kind = kind;
        this.group = group;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.kind) {
            case 0: {
                CirclePulsator circlePulsator = (CirclePulsator) this.group;
                canvas.drawCircle(circlePulsator.centerX, circlePulsator.centerY, circlePulsator.radius, circlePulsator.paint);
                break;
            }
            case 1:
            default: {
                ChartData chartData = (ChartData) this.group;
                // Any kind other than 0 draws a horizontal line at lineY from lineStartX to
                // lineEndX, then a dot of dotRadius at the line's end, both with the same paint.
                canvas.drawLine(chartData.lineStartX, chartData.lineY, chartData.lineEndX, chartData.lineY, chartData.paint);
                canvas.drawCircle(chartData.lineEndX, chartData.lineY, chartData.dotRadius, chartData.paint);
                break;
            }
        }
    }
}
