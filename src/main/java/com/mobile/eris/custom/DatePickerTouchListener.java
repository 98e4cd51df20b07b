/*
 * Opens a date picker dialog fragment when a touch on the attached view ends, using the fragment
 * manager of the top tracked activity.
 */
package com.mobile.eris.custom;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;
import app.ui4.DatePickerFragment;

public final class DatePickerTouchListener implements View.OnTouchListener {

	public DatePickerTouchListener(final DatePickerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		DatePickerFragment fragment = this.fragment;
		try {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The isAdded check keeps a repeated tap from showing the same fragment a second
				// time while it is already shown.
				if (!fragment.isAdded()) {
					fragment.show(ActivityTracker.getTopActivity().getSupportFragmentManager(),
							"date_picker");
				}
			}
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
		// Returning true consumes every touch event, including down and move, so the view's own
		// touch handling never runs.
		return true;
	}

	/* Fields */

	public final DatePickerFragment fragment;
}
