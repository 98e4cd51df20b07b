/*
 * Runs one of two per-frame updates for a ValueAnimator, chosen by a mode fixed at construction.
 * Mode 0 moves the target ImageView to the animated PointF and fades it. Mode 1 advances the
 * ChartData's scroller each frame and applies its current y as the pie rotation. Once the scroller
 * finishes, mode 1 cancels the animator and runs the chart's end-of-animation handler.
 */
package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;

public final class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener{
    public final int mode;
    public View target;

    /**
     * Mode 0 leaves target null, so the caller assigns an ImageView to target before the animator
     * runs; otherwise each frame fails inside the try and is only logged.
     */
    public AnimationUpdateListener(){
        mode = 0;
    }

    public AnimationUpdateListener(ChartData target) {
        mode = 1;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch(mode){
            case 0:
                ImageView mImageView = (ImageView)target;
                try {
                    PointF pointF = (PointF) animator.getAnimatedValue();
                    mImageView.setX(pointF.x);
                    mImageView.setY(pointF.y);
                    // Alpha falls gradually with the fraction, from fully opaque down to 0.3, so the
                    // view fades out as it moves.
                    float alpha = animator.getAnimatedFraction() * 0.7f;
                    mImageView.setAlpha(1 - alpha);
                } catch(Exception e) {
                    CrashReporter.instance.logError(e,true);
                }
                break;
            default:
                ChartData chartData = (ChartData)target;
                if (!chartData.scroller.isFinished()) {
                    // Advances the scroller to the current time so getCurrY reflects this frame.
                    chartData.scroller.computeScrollOffset();
                    chartData.setPieRotation(chartData.scroller.getCurrY());
                } else {
                    // Cancelling stops further update calls, so the end handling is not repeated
                    // by later frames.
                    chartData.animator.cancel();
                    ChartData.endAnimation(chartData.pieChart.chart, chartData.pieChart);
                }
                break;
        }
    }
}
