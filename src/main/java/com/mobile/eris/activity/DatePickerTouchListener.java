/*
 * Touch handler for the signup screen that opens the date picker dialog when a finger lifts,
 * unless that dialog fragment is already added, and logs any exception instead of letting it
 * escape.
 */
package com.mobile.eris.activity;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class DatePickerTouchListener implements View.OnTouchListener
{
	public DatePickerTouchListener(SignupActivity mActivity)
	{
		activity = mActivity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		SignupActivity mActivity = this.activity;
		try
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_UP:

				if (!mActivity.pickerDialogs.isAdded())
				{
					mActivity.pickerDialogs.show(mActivity.getSupportFragmentManager(), "date_picker");
				}
				break;
			}
		}
		catch (Exception e)
		{
			CrashReporter.instance.logError(e, true);
		}
		// Returning true consumes every touch event, including the ones that open nothing, so the
		// view gets no default touch handling.
		return true;
	}

	public final SignupActivity activity;
}
