package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import app.callback.ImageCompareLayout;
import app.deviceinfo.CrashReporter;
import app.store.AttributeStore;

import java.lang.ref.WeakReference;

/**
 * Animation update listener that moves a view's left, top and right margins together as an
 * animation runs, then asks the view to lay out again. Each margin is driven only when its range
 * object is set; ViewAnimatorBuilder fills these from the view's current margins and the requested
 * targets, then attaches this listener to the animator it starts.
 */
public final class MarginAnimationUpdater extends AttributeStore implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Taken once at construction and changed in place on each frame; the constructor throws if the
     * view has no layout params yet, and the cast fails if they are not margin params.
     */
    public final ViewGroup.MarginLayoutParams layoutParams;
    public ImageCompareLayout leftMarginAnimation;
    public ImageCompareLayout rightMarginAnimation;
    public ImageCompareLayout topMarginAnimation;

    public MarginAnimationUpdater(View view) {
        super(view);
        this.layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (this.layoutParams == null) {
            throw new IllegalStateException("View does not have layout params yet.");
        }
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            // The store field is read as a weak reference to the view; once the view has been
            // collected the frame is skipped.
            if (((WeakReference) this.store).get() == null) {
                return;
            }
            float animatedFraction = valueAnimator.getAnimatedFraction();
            ViewGroup.MarginLayoutParams marginLayoutParams = this.layoutParams;
            try {
                ImageCompareLayout imageCompareLayout = this.leftMarginAnimation;
                if (imageCompareLayout != null) {
                    // Each set margin becomes the value lerp gives for the animated fraction
                    // between the range's width and halfWidth fields, truncated to int.
                    marginLayoutParams.leftMargin = (int) lerp(imageCompareLayout.width, imageCompareLayout.halfWidth, animatedFraction);
                }
                ImageCompareLayout imageCompareLayout2 = this.topMarginAnimation;
                if (imageCompareLayout2 != null) {
                    marginLayoutParams.topMargin = (int) lerp(imageCompareLayout2.width, imageCompareLayout2.halfWidth, animatedFraction);
                }
                ImageCompareLayout imageCompareLayout3 = this.rightMarginAnimation;
                if (imageCompareLayout3 != null) {
                    marginLayoutParams.rightMargin = (int) lerp(imageCompareLayout3.width, imageCompareLayout3.halfWidth, animatedFraction);
                }
                ((View) ((WeakReference) this.store).get()).requestLayout();
            } catch (Exception e) {
                CrashReporter.instance.report(e, true);
            }
        } catch (Exception e2) {
            CrashReporter.instance.report(e2, true);
        }
    }
}
