/*
 * A two-line range field: a label TextView with a value TextView below it, plus a list of
 * EntryItems built from styled attributes. Construction reads the attributes first, then builds
 * the two text views; setupClick must be called afterwards so a click opens an InputDialog over
 * the same items. The constructor and readAttributes each log their own exceptions, so a failure
 * leaves a partly built view.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.activity.ResourceAttrIds;
import com.mobile.eris.model.EntryItem;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.ui3.TaskHandler;

import java.util.ArrayList;

public class SeekBarRangeSelector extends RelativeLayout {

	public SeekBarRangeSelector(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		try {
			// readAttributes can use items here because field initializers have already run once
			// super(...) returned.
			readAttributes(context, attrs);
			label = new TextView(getContext());
			text = new TextView(getContext());
			ViewHelper.addViewAt(0, label, this);
			ViewHelper.addViewAt(1, text, this);
			// Each child needs an id so the BELOW rule on the value view can refer to the label.
			label.setId(UiUtils.nextRequestCode());
			text.setId(UiUtils.nextRequestCode());
			label.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			final Resources resources = getResources();
			// The dimension is in pixels; pxToSp converts it for setTextSize, which takes sp.
			label.setTextSize(
					AppUtils.pxToSp(context, (int) resources.getDimension(R.dimen.tags_text_size)));
			label.setTextColor(resources.getColor(R.color.main_text_secondary_dark));
			final RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textLayoutParams.addRule(RelativeLayout.BELOW, label.getId());
			text.setLayoutParams(textLayoutParams);
			text.setTextSize(
					AppUtils.pxToSp(context, (int) resources.getDimension(R.dimen.tags_text_size)));
			text.setTextColor(resources.getColor(R.color.text_value));
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public final void setupClick(final String key, final InputCallback listener) {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Without an InputCallback the dialog gets a null handler; otherwise the callback is
		// wrapped in a TaskHandler bound to this view.
		TaskHandler callback = null;
		if (listener != null) {
			callback = new TaskHandler(this, 20, listener, false);
		}
		// The items list is passed by reference, so entries added after this call are also what
		// the dialog shows.
		setOnClickListener(new DialogOpenClickListener(this, inflater, key, items, callback));
	}

	/**
	 * Adds one entry for the start pair and a second only when endLabel is positive; with
	 * startValue 18, startLabel 18, endValue 99 and endLabel 99 the list holds indexes 18 and 99
	 * with descriptions "18" and "99", and with endLabel 0 only the start entry. Each call
	 * appends, so calling it again duplicates entries.
	 */
	public final void readAttributes(final Context context, final AttributeSet attrs) {
		final ArrayList<EntryItem> items = this.items;
		try {
			final TypedArray array = context.obtainStyledAttributes(attrs,
					ResourceAttrIds.attrGroupI);
			// Indices 3 to 0 are positions in attrGroupI, in reverse field order.
			// Any missing value defaults to 0.
			startValue = array.getInt(3, 0);
			startLabel = array.getInt(2, 0);
			endValue = array.getInt(1, 0);
			endLabel = array.getInt(0, 0);
			final EntryItem item = new EntryItem(0);
			item.setIndex(startValue);
			item.setDescription(String.valueOf(startLabel));
			items.add(item);
			if (endLabel > 0) {
				final EntryItem item1 = new EntryItem(0);
				item1.setIndex(endValue);
				item1.setDescription(String.valueOf(endLabel));
				items.add(item1);
			}
			array.recycle();
		} catch (final Exception e) {
			CrashReporter.instance.logError(e, true);
		}
	}

	public TextView getLabel() {
		return label;
	}

	public TextView getText() {
		return text;
	}

	/* Fields */

	public TextView label;
	public TextView text;
	public final ArrayList<EntryItem> items = new ArrayList<>();
	public int startValue;
	public int startLabel;
	public int endValue;
	public int endLabel;
}
