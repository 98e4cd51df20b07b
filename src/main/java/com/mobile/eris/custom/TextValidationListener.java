/*
 * Wraps another InputCallback: when it accepts a value, the value is written into the bound
 * TextWithLabel and the password check for the stored key runs.
 */
package com.mobile.eris.custom;

import android.view.View;

import app.deviceinfo.CrashReporter;

import java.util.List;

public final class TextValidationListener implements InputCallback {

	public TextValidationListener(final TextWithLabel label, final InputCallback validator, final String key) {
		this.label = label;
		this.validator = validator;
		this.key = key;
	}

	@Override
	public final boolean onInput(final View owner, final String field, final String value,
			final List success) {
		final TextWithLabel label = this.label;
		try {
			// The inner validator receives the bound label, not the owner passed in.
			if (validator.onInput(label, field, value, success)) {
				// Username values regain the "@" that DialogOpenClickListener strips, so "abc" is
				// stored as "@abc".
				TextWithLabel.setTextValueOf(label,
						"text_username".equals(field) ? "@" + value : value);
				TextWithLabel.checkPasswordOf(label, key);
				return true;
			}
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
		// A rejected value or an exception both yield false.
		return false;
	}

	/* Fields */

	public final TextWithLabel label;
	public final InputCallback validator;
	public final String key;
}
