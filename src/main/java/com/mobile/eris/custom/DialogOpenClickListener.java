/*
 * Opens an InputDialog on click for one of two owners: a TextWithLabel (type 0) or a
 * SeekBarRangeSelector (type 1). The constructor chosen sets type, and onClick casts the
 * Object-typed owner, data and listener fields back to the matching types, so constructor and
 * branch must stay in step. Each click inflates a fresh dialog view, fills it from the owner's
 * current label and text, and shows it; any Throwable is logged rather than propagated.
 */
package com.mobile.eris.custom;

import android.view.LayoutInflater;
import android.view.View;

import com.mobile.eris.R;
import com.mobile.eris.model.EntryItem;

import app.deviceinfo.CrashReporter;
import app.ui3.TaskHandler;

import java.util.ArrayList;

public final class DialogOpenClickListener implements View.OnClickListener {

	public DialogOpenClickListener(final TextWithLabel owner, final LayoutInflater inflater,
			final String key, final TextWithLabel label, final TextValidationListener callback) {
		type = 0;
		this.owner = owner;
		this.inflater = inflater;
		this.key = key;
		this.data = label;
		this.listener = callback;
	}

	public DialogOpenClickListener(final SeekBarRangeSelector owner, final LayoutInflater inflater,
			final String key, final ArrayList<EntryItem> items, final TaskHandler callback) {
		type = 1;
		this.owner = owner;
		this.inflater = inflater;
		this.key = key;
		this.data = items;
		this.listener = callback;
	}

	@Override
	public final void onClick(final View v) {
		switch (type) {
		case 0:
			final TextWithLabel owner = (TextWithLabel) this.owner;
			try {
				final InputDialog dialog = (InputDialog) inflater.inflate(R.layout.input_dialog_view, null)
						.findViewById(R.id.input_dialog_view);
				String text = String.valueOf(TextWithLabel.getTextOf(owner).getText());
				// For the username key the shown text loses its leading "@", so "@abc" is edited
				// as "abc"; TextValidationListener adds the "@" back when the input is accepted.
				// The owner's validator is installed only in this case.
				if ("text_username".equals(key) && text.startsWith("@")) {
					text = text.substring(1);
					dialog.setTextValidator(owner.textValidator);
				}
				dialog.buildDialog(key, String.valueOf(TextWithLabel.getLabelOf(owner).getText()), text,
						owner.note, ((TextWithLabel) data).selectionList, owner.maxStringSize,
						(TextValidationListener) listener);
				dialog.dialog.show();
			} catch (final Throwable e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		// Every type other than 0 takes the seek bar path, which passes the selector's item list
		// and no note or size limit.
		default:
			final SeekBarRangeSelector owner1 = (SeekBarRangeSelector) this.owner;
			try {
				final InputDialog dialog = (InputDialog) inflater.inflate(R.layout.input_dialog_view, null)
						.findViewById(R.id.input_dialog_view);
				dialog.buildDialog(key, String.valueOf(owner1.label.getText()),
						String.valueOf(owner1.text.getText()), null, (ArrayList<EntryItem>) data, null,
						(TaskHandler) listener);
				dialog.dialog.show();
			} catch (final Throwable e) {
				CrashReporter.instance.logError(e, true);
			}
			break;
		}
	}

	/* Fields */

	public final int type;
	public final Object owner;
	public final LayoutInflater inflater;
	public final String key;
	public final Object data;
	public final Object listener;
}
