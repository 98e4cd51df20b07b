/*
 * A switch styled with the row-label text size and color that binds a key, label text and checked
 * state, and holds a result listener and a flag for disabling check handling.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

import com.mobile.eris.R;

import app.deviceinfo.AppUtils;

public class LabelWithCheckBox extends SwitchCompat {

	public LabelWithCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getDimension yields pixels, truncated here by the cast, while setTextSize expects sp,
		// hence the pxToSp conversion.
		final int rw_labels_text_size = (int) getResources().getDimension(R.dimen.rw_labels_text_size);
		setTextSize(AppUtils.pxToSp(context, rw_labels_text_size));
		setTextColor(getResources().getColor(R.color.rw_data_text));
		// A CheckedChangeListener built around this view handles each check change.
		setOnCheckedChangeListener(new CheckedChangeListener(this));
	}

	/**
	 * setChecked runs before the key is replaced, so a check-change callback raised by this bind
	 * still sees the previous key.
	 */
	public final void bindLabel(final String key, final String label, final boolean checked,
			final boolean selectable) {
		setText(label);
		setChecked(checked);
		// Clickable and focusable follow the selectable flag on every bind.
		setClickable(selectable);
		setFocusable(selectable);
		this.key = key;
	}

	public CheckValidator getResultListener() {
		return resultListener;
	}

	public void setCheckListenerDisabled(boolean disabled) {
		checkListenerDisabled = disabled;
	}

	public void setResultListener(final CheckValidator resultListener) {
		this.resultListener = resultListener;
	}

	/* Fields */

	public String key;
	public CheckValidator resultListener;
	public boolean selectable;
	public boolean checkListenerDisabled;
}
