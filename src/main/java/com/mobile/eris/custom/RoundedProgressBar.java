/*
 * A ProgressBar whose rounded progress drawable is recolored per instance: the track gets
 * startColor and the filled part gets endColor, both read from styled attributes with gray and
 * blue as defaults.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.res.ResourcesCompat;

import com.mobile.eris.R;
import com.mobile.eris.activity.ResourceAttrIds;

public class RoundedProgressBar extends ProgressBar {

	public RoundedProgressBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		startColor = Color.GRAY;
		endColor = Color.BLUE;
		final TypedArray array = context.obtainStyledAttributes(attrs, ResourceAttrIds.attrGroupG);
		// Indices 0 and 1 are positions in ResourceAttrIds.attrGroupG, not attribute
		// ids.
		startColor = array.getColor(0, Color.GRAY);
		endColor = array.getColor(1, Color.BLUE);
		array.recycle();
		// mutate() gives this bar its own drawable state, so the recoloring below does not change
		// other views that load the same drawable resource.
		setProgressDrawable((LayerDrawable) ResourcesCompat.getDrawable(getResources(),
				R.drawable.manage_dash_bar_rounded_progress_drawable, null).mutate());
		final LayerDrawable drawable = (LayerDrawable) getProgressDrawable();
		((GradientDrawable) drawable.findDrawableByLayerId(android.R.id.background)).setColor(startColor);
		((GradientDrawable) ((ScaleDrawable) drawable.findDrawableByLayerId(android.R.id.progress))
				.getDrawable()).setColor(endColor);
		setProgressDrawable(drawable);
	}

	/**
	 * Only delegates to ProgressBar, so layout behaves as in the base class.
	 */
	@Override
	public final void onLayout(final boolean changed, final int left, final int top, final int right,
			final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/* Fields */

	public int startColor;
	public int endColor;
}
