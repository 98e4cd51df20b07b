/*
 * On click, shows the profile tag dialog for the stored key, passing the label's selection list
 * and the validation listener that receives the result.
 */
package com.mobile.eris.custom;

import android.view.View;

import com.mobile.eris.profile.ProfileTags;

import app.deviceinfo.CrashReporter;

public final class SelectionClickListener implements View.OnClickListener {

	public SelectionClickListener(final TextWithLabel label, final String key,
			final TextValidationListener callback) {
		this.label = label;
		this.key = key;
		listener = callback;
	}

	@Override
	public final void onClick(final View v) {
		try {
			// selectionList is read from the label at click time, so changes made after
			// construction are included.
			ProfileTags.instance.showTagDialog(key, label.selectionList, listener);
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	/* Fields */

	public final TextWithLabel label;
	public final String key;
	public final TextValidationListener listener;
}
