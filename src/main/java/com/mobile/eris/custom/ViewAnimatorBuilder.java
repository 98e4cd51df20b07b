package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import app.callback.ImageCompareLayout;
import app.deviceinfo.CrashReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Collects a view's animation settings (property targets, margin and width changes, duration,
 * interpolator, listeners) and turns them into one ObjectAnimator on start. The view is held
 * weakly, so each setter and start check it still exists and quietly do nothing once it is gone.
 * Margin and width changes go through MarginAnimationUpdater and LayoutSizeUpdater, which start
 * from the view's values at the time the setter is called.
 */
public final class ViewAnimatorBuilder {
    public MarginAnimationUpdater marginUpdater;
    public AccelerateInterpolator interpolator;
    /**
     * -1 means no duration was set and the animator keeps its default; setDuration rejects
     * negatives, so -1 cannot come from a caller.
     */
    public long duration;
    public final ArrayList listeners;
    public final ArrayList updateListeners;
    public final ArrayList pauseListeners;
    /**
     * Keyed by Property so that a later target for the same property replaces the earlier one.
     */
    public final HashMap propertyValues;
    public final WeakReference viewRef;
    public LayoutSizeUpdater widthUpdater;

    public ViewAnimatorBuilder(View view) {
        duration = -1L;
        listeners = new ArrayList();
        updateListeners = new ArrayList();
        pauseListeners = new ArrayList();
        propertyValues = new HashMap();
        viewRef = new WeakReference(view);
    }

    public final void addListener(Animator.AnimatorListener animatorListener) {
        if (animatorListener != null) {
            this.listeners.add(animatorListener);
        }
    }

    public final void putPropertyValue(Property property, float end) {
        if (isViewAlive()) {
            // The start value is the property's current value on the view, read when this is
            // called, not when the animation starts.
            float f = (float) ((Float) property.get((View) this.viewRef.get())).floatValue();
            this.propertyValues.remove(property);
            this.propertyValues.put(property, PropertyValuesHolder.ofFloat(property, f, end));
        }
    }

    public final boolean isViewAlive() {
        return this.viewRef.get() != null;
    }

    // Whether the view is still there to animate, as isViewAlive.
    public final boolean hasTarget() {
        return isViewAlive();
    }

    /**
     * Creates the margin updater on first use; this throws if the view has no margin layout params
     * yet, so margin setters must be called after the view has been given layout params.
     */
    public final boolean ensureMarginUpdater() {
        if (this.marginUpdater == null) {
            if (!isViewAlive()) {
                return false;
            }
            View view = (View) this.viewRef.get();
            this.marginUpdater = new MarginAnimationUpdater(view);
        }
        return true;
    }

    public final void setLeftMargin(int leftMargin) {
        if (ensureMarginUpdater()) {
            MarginAnimationUpdater marginAnimationUpdater = this.marginUpdater;
            // The range is built from the view's current left margin and the requested one, so a
            // later margin change made outside the animation is not picked up.
            marginAnimationUpdater.leftMarginAnimation = new ImageCompareLayout(marginAnimationUpdater.layoutParams.leftMargin, leftMargin);
        }
    }

    public final void setDuration(long duration) {
        if (duration < 0) {
            throw new IllegalArgumentException("duration cannot be < 0");
        }

        this.duration = duration;
    }

    /**
     * Listeners are added in this order: the collected animator listeners, then the margin
     * updater, the width updater, the extra update listeners and the pause listeners. A failure
     * while building is reported and nothing starts.
     */
    public final void start() {
        ObjectAnimator objectAnimator;
        try {
            if (isViewAlive()) {
                objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this.viewRef.get(), (PropertyValuesHolder[]) this.propertyValues.values().toArray(new PropertyValuesHolder[0]));
                if (this.duration != -1) {
                    objectAnimator.setDuration(this.duration);
                }

                AccelerateInterpolator accelerateInterpolator = this.interpolator;
                if (accelerateInterpolator != null) {
                    objectAnimator.setInterpolator(accelerateInterpolator);
                }

                Iterator it2 = this.listeners.iterator();
                while (it2.hasNext()) {
                    objectAnimator.addListener((Animator.AnimatorListener) it2.next());
                }

                MarginAnimationUpdater marginAnimationUpdater = this.marginUpdater;
                if (marginAnimationUpdater != null) {
                    objectAnimator.addUpdateListener(marginAnimationUpdater);
                }

                LayoutSizeUpdater layoutSizeUpdater = this.widthUpdater;
                if (layoutSizeUpdater != null) {
                    objectAnimator.addUpdateListener(layoutSizeUpdater);
                }

                Iterator it3 = this.updateListeners.iterator();
                while (it3.hasNext()) {
                    objectAnimator.addUpdateListener((ValueAnimator.AnimatorUpdateListener) it3.next());
                }

                Iterator it4 = this.pauseListeners.iterator();
                while (it4.hasNext()) {
                    objectAnimator.addPauseListener((Animator.AnimatorPauseListener) it4.next());
                }

            } else {
                // With the view gone, an animator with no target, alpha from 1 to 1, and none of
                // the collected listeners is started instead.
                objectAnimator = ObjectAnimator.ofFloat((View) null, View.ALPHA, new float[]{1.0f, 1.0f});
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
            objectAnimator = null;
            return;
        }

        objectAnimator.start();
    }

    public final void setTopMargin(int topMargin) {
        if (ensureMarginUpdater()) {
            MarginAnimationUpdater marginAnimationUpdater = this.marginUpdater;
            marginAnimationUpdater.topMarginAnimation = new ImageCompareLayout(marginAnimationUpdater.layoutParams.topMargin, topMargin);
        }
    }

    /**
     * The width updater is made on first use and stays; a view already collected at that point
     * makes this a no-op.
     */
    public final void setWidth(int targetWidth) {
        if (this.widthUpdater == null) {
            if (!isViewAlive()) {
                return;
            }
            View view = (View) this.viewRef.get();
            this.widthUpdater = new LayoutSizeUpdater(view);
        }

        LayoutSizeUpdater layoutSizeUpdater = this.widthUpdater;
        int currentWidth = layoutSizeUpdater.layoutParams.width;
        // A width of 0 or less, as with MATCH_PARENT (-1) or WRAP_CONTENT (-2), is replaced by the
        // view's laid-out width; for WRAP_CONTENT on a 300 px view the range runs from 300 to the
        // target, and a collected view gives 0.
        if (currentWidth <= 0) {
            currentWidth = ((WeakReference) layoutSizeUpdater.store).get() != null ? ((View) ((WeakReference) layoutSizeUpdater.store).get()).getWidth() : 0;
        }

        layoutSizeUpdater.widthRange = new ImageCompareLayout(currentWidth, targetWidth);
    }
}
