/*
 * Draws a pie chart from the segments of a ChartData, filling each wedge with that segment's
 * gradient through the chart's single shared paint.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

public final class PieChartView extends View {

   public final PointF point;
   public RectF bounds;
   public final ChartData chart;

   public PieChartView(ChartData chartData, Context context) {
      super(context);
      chart = chartData;
      new Matrix();
      point = new PointF();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      ChartData chartData = chart;
      ArrayList<GradientState> segments = chartData.segments;
      for (GradientState monthSummarySetup : segments) {
         chartData.paint.setShader(monthSummarySetup.gradient);
         RectF rect = bounds;
         int strokeWidth = monthSummarySetup.strokeWidth;
         // The start angle is 360 minus strokeWidth, and the sweep is strokeWidth minus endColor.
         // For example, 90 and 30 give a wedge from 270 degrees sweeping 60, closed to the center.
         canvas.drawArc(rect, 360 - strokeWidth, strokeWidth - monthSummarySetup.endColor, true, chartData.paint);
      }
   }

   @Override
   public final void onSizeChanged(int w, int h, int oldw, int oldh) {
      // onDraw reads these bounds, so drawing depends on a size change having run first.
      bounds = new RectF(0.0F, 0.0F, w, h);
   }

}
