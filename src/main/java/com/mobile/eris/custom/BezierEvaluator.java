/*
 * Interpolates PointF positions along a cubic Bezier curve for a ValueAnimator, from the start
 * value to the end value. The public point1 and point2 fields are the two control points, and
 * callers set them before animating. Kind 0 applies the Bernstein weights directly, while other
 * kinds build the two middle coefficients from Random. Each frame returns a new PointF.
 */
package com.mobile.eris.custom;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

import java.util.Random;

import app.deviceinfo.CrashReporter;

public final class BezierEvaluator implements TypeEvaluator {
    public final int kind;

    public PointF point1;
    public PointF point2;

    public BezierEvaluator(int kind){
        this.kind = kind;
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        PointF pointF = null;

        switch(kind) {
            case 0: {
                PointF pointD = (PointF) startValue;

                PointF pointE = (PointF) endValue;

                pointF = new PointF();
                float inverseCube = 1.0F - fraction;
                // At fraction 0.5 the four weights are 0.125, 0.375, 0.375 and 0.125, summing to
                // 1, so the point is a weighted average of start, controls and end.
                inverseCube = inverseCube * inverseCube * inverseCube;
                // A null control point throws here; the error is logged and the PointF above is
                // returned with whatever coordinates were already set, (0,0) if none.
                try {
                    float squared = fraction * fraction;
                    pointF.x = (pointD.x * inverseCube + 3.0F * (1.0F - fraction) * (1.0F - fraction) * fraction * point1.x + 3.0F * (1.0F - fraction) * squared * point2.x + fraction * squared * pointE.x);
                    pointF.y = (inverseCube * pointD.y + 3.0F * (1.0F - fraction) * (1.0F - fraction) * fraction * point1.y + 3.0F * (1.0F - fraction) * squared * point2.y + fraction * squared * pointE.y);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);

                }
                break;
            }
            default: {
                PointF pointB = (PointF) startValue;

                PointF pointC = (PointF) endValue;

                pointF = null;
                try {

                    pointF = new PointF();
                    // Get coordinates between pointB and pointC
                    Random randomGen = new Random();

                    // nextInt(1) only returns 0, so both coefficients are 3, the same middle
                    // weights kind 0 uses.
                    int randomNoX = randomGen.nextInt(1) + 3;

                    int randomNoY = new Random().nextInt(1) + 3;

                    float inverse = 1 - fraction;

                    float inverseSQCube = inverse * inverse * inverse;

                    // The start point contributes to x with the same cubic weight as for y
                    pointF.x = (pointB.x * inverseSQCube + randomNoX * inverse * inverse * fraction * this.point1.x + randomNoY * inverse * fraction * fraction * this.point2.x + fraction * fraction * fraction * pointC.x);

                    pointF.y = (pointB.y * inverseSQCube + 3.0F * (1 - fraction) * (1 - fraction) * fraction * point1.y + 3.0F *(1 - fraction) * fraction * fraction * point2.y + fraction * fraction * fraction * pointC.y);
                }catch (Exception e){
                    CrashReporter.instance.logError(e,false);
                }
            } break;
        }


        return pointF;
    }
}
