/*
 * Moves a view to targetPoint with two spring animations, one on translation X and one on
 * translation Y, both starting from startPoint. The springs are stored in springHolder and share
 * one RemoveOnSpringEnd listener, which finishes only after both have ended. They can also share
 * an update listener. Each setup stage has its own try, and a failure in any stage before the last
 * returns without starting the springs.
 */
package app.capture;

import android.graphics.Point;
import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class SpringMoveTask implements Runnable {
    public final LiveGiftAnimator host;
    public final View view;
    public final LoadCallback callback;
    /**
     * Null makes RemoveOnSpringEnd use a 1 ms delay.
     */
    public final Long delayMs;
    public final boolean keepView;
    public final SpringPair springHolder;
    public final LoadCallback failCallback;
    public final Point targetPoint;
    public final float dampingRatio;
    public final float stiffness;
    public final SpringPositionListener updateListener;
    public final Point startPoint;

    public SpringMoveTask(
            LiveGiftAnimator host,
            View view,
            LoadCallback callback,
            Long delayMs,
            boolean keepView,
            SpringPair springHolder,
            LoadCallback failCallback,
            Point targetPoint,
            float dampingRatio,
            float stiffness,
            SpringPositionListener updateListener,
            Point startPoint
    ) {
        this.host = host;
        this.view = view;
        this.callback = callback;
        this.delayMs = delayMs;
        this.keepView = keepView;
        this.springHolder = springHolder;
        this.failCallback = failCallback;
        this.targetPoint = targetPoint;
        this.dampingRatio = dampingRatio;
        this.stiffness = stiffness;
        this.updateListener = updateListener;
        this.startPoint = startPoint;
    }

    @Override
    public void run() {
        RemoveOnSpringEnd onEnd;
        SpringAnimation springAnimX;
        SpringAnimation springAnimY;

        try {
            AppUtils.logStep(125);

            onEnd = new RemoveOnSpringEnd(this);

            springAnimX = new SpringAnimation(view, DynamicAnimation.TRANSLATION_X, targetPoint.x);
            springAnimY = new SpringAnimation(view, DynamicAnimation.TRANSLATION_Y, targetPoint.y);

            // The springs are stored before any settings, so the holder has both even if a later
            // stage fails.
            springHolder.xSpring = springAnimX;
            springHolder.ySpring = springAnimY;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        try {
            // -1 picks the library's low-bouncy damping and other values pass through. A negative
            // value makes SpringForce throw, which is logged and ends setup.
            if (dampingRatio == -1f) {
                springAnimX.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
                springAnimY.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
            } else {
                springAnimX.getSpring().setDampingRatio(dampingRatio);
                springAnimY.getSpring().setDampingRatio(dampingRatio);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        try {
            // -1 picks very low stiffness. A value of zero or below makes SpringForce throw and
            // ends setup before the springs start.
            if (stiffness == -1f) {
                springAnimX.getSpring().setStiffness(SpringForce.STIFFNESS_VERY_LOW);
                springAnimY.getSpring().setStiffness(SpringForce.STIFFNESS_VERY_LOW);
            } else {
                springAnimX.getSpring().setStiffness(stiffness);
                springAnimY.getSpring().setStiffness(stiffness);
            }

            // Both springs share one listener instance, which needs two end events to finish.
            springAnimX.addEndListener(onEnd);
            springAnimY.addEndListener(onEnd);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }

        try {
            if (updateListener != null) {
                springAnimX.addUpdateListener(updateListener);
                springAnimY.addUpdateListener(updateListener);
            }

            // Each start value is set before its start call, so the spring begins at startPoint
            // and not at the view's current translation.
            springAnimX.setStartValue(startPoint.x);
            springAnimX.start();
            springAnimY.setStartValue(startPoint.y);
            springAnimY.start();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
