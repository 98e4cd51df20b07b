/*
 * Handles clicks in a FilterMenu. A single listener class takes a fixed action code that picks the
 * behaviour. Codes 0, 5, 9, 10 and 11 forward the tap to one of the owner's checkboxes, 1 and 3
 * close a dialog, 2 opens the filter dialog, and 4, 6, 7 and 8 handle a ticked option box. Any
 * other code handles the custom option box. Each branch catches its own exceptions and reports
 * them to CrashReporter.
 */
package R;

import android.view.View;
import android.widget.CheckBox;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

/**
 * The owner and the action code are final and set at construction, so one instance always performs
 * the same branch.
 */
public final class ActionClickListener2 implements View.OnClickListener {
	public final int action;
	public final FilterMenu owner;

	public ActionClickListener2(FilterMenu owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void onClick(View view) {
		Exception ex;
		CheckBox checkBox;
		// Codes 4, 6, 7 and 8 and the default branch keep the boxes exclusive. Ticking an option
		// box unticks the custom box, and ticking the custom box unticks the four option boxes.
		switch (action) {
			case 0:
				try {
					owner.customOptionCheck.performClick();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 1:
				try {
					owner.filterDialog.dismiss();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 2:
				try {
					BaseActivity ctx = owner.activity;
					if (ctx instanceof LiveVideoBroadcastActivity) {
						// In the broadcast activity, the extra option is offered only while the
						// screen has a selected group. In other activities the owner's current
						// flag is kept.
						owner.showExtraOption = (((LiveVideoBroadcastActivity) ctx).screen.selectedGroupId != null ? true : false);
					}
					if (owner.showExtraOption) {
						// The boxed value makes the add and remove act on the entry 4, not on a
						// position. selectedOptions is updated before the dialog opens and the
						// summary is refreshed.
						owner.selectedOptions.add(Integer.valueOf(4));
					} else {
						owner.selectedOptions.remove(Integer.valueOf(4));
					}
					owner.showFilterDialog(view);
					owner.updateSummary();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 3:
				try {
					owner.listDialog.dismiss();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 4:
				try {
					// The clicked view must be a CheckBox. Any other view throws
					// ClassCastException, which the catch below logs.
					checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						owner.customOptionCheck.setChecked(false);
					}
					FilterMenu.applyCheckedOptions(owner);
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 5:
				try {
					owner.extraOptionCheck.performClick();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 6:
				try {
					checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						owner.customOptionCheck.setChecked(false);
					}
					FilterMenu.applyCheckedOptions(owner);
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 7:
				try {
					checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						owner.customOptionCheck.setChecked(false);
					}
					FilterMenu.applyCheckedOptions(owner);
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 8:
				try {
					checkBox = (CheckBox) view;
					if (checkBox.isChecked()) {
						owner.customOptionCheck.setChecked(false);
					}
					FilterMenu.applyCheckedOptions(owner);
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 9:
				try {
					owner.firstOptionCheck.performClick();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 10:
				try {
					owner.secondOptionCheck.performClick();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			case 11:
				try {
					owner.thirdOptionCheck.performClick();
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
			default:
				try {
					checkBox = (CheckBox) view;
					// A CheckBox is already toggled when its click listener runs, so isChecked
					// gives the new state.
					if (checkBox.isChecked()) {
						owner.firstOptionCheck.setChecked(false);
						owner.secondOptionCheck.setChecked(false);
						owner.thirdOptionCheck.setChecked(false);
						owner.extraOptionCheck.setChecked(false);
					}
					FilterMenu.applyCheckedOptions(owner);
					// The list dialog opens only when the custom box is ticked, after the other
					// boxes are cleared and the options applied.
					if (((CheckBox) view).isChecked()) {
						FilterMenu.showListDialog(owner, view);
					}
				}
				catch (Exception e) {
					ex = e;
					CrashReporter.instance.logError(ex, true);
				}
				break;
		}
	}
}
