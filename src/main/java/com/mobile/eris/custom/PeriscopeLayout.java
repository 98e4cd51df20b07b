/*
 * Floats bitmap bubbles across a RelativeLayout. addBubble creates a square ImageView, adds it,
 * and starts the AnimatorSet from createAnimator with an AnimationHelper listener for that item.
 * The animation first applies alpha and scale, then moves the item along a curve from a
 * BezierEvaluator whose two control points are random positions inside the layout. onMeasure
 * records the size that getPointF and createAnimator use, so before the first measure both are 0
 * and getPointF returns (0, 0).
 */
package com.mobile.eris.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {

	public PeriscopeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		new LinearInterpolator();
		new AccelerateInterpolator();
		decelerateInterpolator = new DecelerateInterpolator();
		new AccelerateDecelerateInterpolator();
		random = new Random();
		// dpToPx turns 32dp into pixels for this screen; the width reuses the same value, so items
		// are square.
		itemHeight = AppUtils.dpToPx(getContext(), 32);
		itemWidth = itemHeight;
	}

	/**
	 * Returns x in [0, 80% of measured width) and y in [0, measured height); for a 500 by 300
	 * layout, x is 0..399 and y is 0..299. A zero dimension leaves that coordinate at 0 and keeps
	 * nextInt from being called with 0.
	 */
	private PointF getPointF() {
		final PointF pointF = new PointF();
		if (measuredWidth > 0) {
			pointF.x = random.nextInt((int) Math.round(measuredWidth * 0.8));
		}
		if (measuredHeight > 0) {
			pointF.y = random.nextInt(measuredHeight);
		}
		return pointF;
	}

	public final void addBubble(final BitmapDrawable drawable) {
		try {
			final ImageView item = new ImageView(getContext());
			item.setImageDrawable(drawable);
			item.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));
			item.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewHelper.addViewQuietly(this, item);
			// Any failure from here on is logged and leaves the already added item in the layout.
			final Animator animator = createAnimator(item);
			animator.addListener(new AnimationHelper(this, item));
			animator.start();
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public final AnimatorSet createAnimator(final ImageView item) {
		final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(item, View.ALPHA, 0.2F, 1F);
		final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(item, View.SCALE_X, 0.5F, 1F);
		final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(item, View.SCALE_Y, 0.5F, 1F);
		final AnimatorSet firstPart = new AnimatorSet();
		// With zero duration, alpha and scale jump straight to 1 when the set starts, before the
		// movement begins.
		firstPart.setDuration(0);
		firstPart.setInterpolator(new LinearInterpolator());
		firstPart.playTogether(alphaAnimator, scaleXAnimator, scaleYAnimator);
		firstPart.setTarget(item);
		final PointF innerPoint1 = getPointF();
		final PointF innerPoint2 = getPointF();
		final BezierEvaluator evaluator = new BezierEvaluator(0);
		evaluator.point1 = innerPoint1;
		evaluator.point2 = innerPoint2;
		// The path starts 1.5 item sizes in from the bottom-right corner and ends at a random x on
		// the top edge; a 500 by 300 layout with 96px items starts at (356, 156).
		final PointF finishPoint = new PointF((float) (measuredWidth - itemWidth * 1.5F),
				(float) (measuredHeight - itemHeight * 1.5F));
		// getWidth() is the laid-out width, not measuredWidth; if it is 0, nextInt throws and
		// addBubble logs the error.
		final PointF finalPoint = new PointF((float) (random.nextInt(getWidth())), 0);
		final ValueAnimator translateAnimator = ValueAnimator.ofObject(evaluator, finishPoint, finalPoint);
		final AnimationUpdateListener updateListener = new AnimationUpdateListener();
		updateListener.target = item;
		translateAnimator.addUpdateListener(updateListener);
		translateAnimator.setTarget(item);
		translateAnimator.setDuration(4000);
		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(firstPart);
		animatorSet.playSequentially(firstPart, translateAnimator);
		// AnimatorSet passes its interpolator to its child animations, so the 4000 ms movement
		// slows down as it nears the top edge.
		animatorSet.setInterpolator(decelerateInterpolator);
		animatorSet.setTarget(item);
		return animatorSet;
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getMeasuredWidth();
		measuredHeight = getMeasuredHeight();
	}

	/* Fields */

	public final DecelerateInterpolator decelerateInterpolator;
	public final Random random;
	public int measuredWidth;
	public int measuredHeight;
	public final int itemHeight;
	public final int itemWidth;

}
