/*
 * A custom Animation that slides a view by raising its left margin from 0 toward targetMargin as
 * time advances. It reapplies the layout params on every frame. The mode picks which layout-params
 * type the shared params object is cast to.
 */
package app.capture;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.deviceinfo.CrashReporter;

public final class MarginSlideAnimation extends Animation {
    public final int mode;
    public final ViewGroup.MarginLayoutParams params;
    public final int targetMargin;
    public final View target;

    public MarginSlideAnimation(
            ViewGroup.MarginLayoutParams params,
            int targetMargin,
            View target,
            int mode
    ) {
        this.mode = mode;
        this.params = params;
        this.targetMargin = targetMargin;
        this.target = target;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        switch (mode) {
            case 0: {
                try {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) params;
                    // The result is truncated to int: targetMargin 300 gives 150 at interpolated
                    // time 0.5 and 300 at 1.0.
                    layoutParams.leftMargin = (int) (targetMargin * interpolatedTime);
                    target.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }

            // Any mode other than 0 lands here. This branch needs FrameLayout params and a
            // LinearLayout target, and a failed cast is logged on every frame.
            default:
            case 1: {
                try {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
                    layoutParams.leftMargin = (int) (targetMargin * interpolatedTime);
                    ((LinearLayout) target).setLayoutParams(layoutParams);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
        }
    }
}
