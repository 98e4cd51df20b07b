/*
 * Drives a view's layout width and height from a ValueAnimator: each frame takes the animated
 * fraction, computes new sizes from the optional width and height ranges, writes them into the
 * view's own LayoutParams and requests a layout. The view is reached through the store set up by
 * AttributeStore, read as a WeakReference, so once the view is collected later frames do nothing.
 */
package com.mobile.eris.custom;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import app.callback.ImageCompareLayout;
import app.deviceinfo.CrashReporter;
import app.store.AttributeStore;

/**
 * Animates width/height of a View, based its exit/entry range.
 *
 * @see ImageCompareLayout
 */
public final class LayoutSizeUpdater extends AttributeStore implements ValueAnimator.AnimatorUpdateListener {

	public LayoutSizeUpdater(final View view) {
		super(view);
		this.viewRef = store;
		// The params object is captured once and changed in place on every frame; a view without
		// params is rejected here because onAnimationUpdate would have nothing to write into.
		final ViewGroup.LayoutParams layoutParams = this.layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			throw new IllegalStateException("View does not have layout params yet.");
		}
	}

	@SuppressWarnings("Duplicates")
	@Override
	public final void onAnimationUpdate(final ValueAnimator animation) {
		final Reference viewRef = (WeakReference) store;
		try {
			if (viewRef.get() == null) {
				return;
			}
			final float animatedFraction = animation.getAnimatedFraction();
			final ImageCompareLayout widthRange = this.widthRange;
			final ViewGroup.LayoutParams layoutParams = this.layoutParams;
			// A null range leaves that dimension untouched; each range supplies width as one end
			// and halfWidth as the other, combined with the fraction by lerp.
			if (widthRange != null) {
				layoutParams.width = (int) lerp(widthRange.width, widthRange.halfWidth, animatedFraction);
			}
			final ImageCompareLayout heightRange = this.heightRange;
			if (heightRange != null) {
				layoutParams.height = (int) lerp(heightRange.width, heightRange.halfWidth, animatedFraction);
			}
			((View) viewRef.get()).requestLayout();
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/* Fields */

	public final ViewGroup.LayoutParams layoutParams;
	// The weak reference to the view, the same object as store.
	public final Object viewRef;
	public ImageCompareLayout widthRange;
	public ImageCompareLayout heightRange;
}
