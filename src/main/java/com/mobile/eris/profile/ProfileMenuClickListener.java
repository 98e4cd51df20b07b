/*
 * Handles the profile list's popup menu, where only the report item acts. It wraps the row's
 * profile in a one-element list and submits it through a SceneController built on the owner
 * adapter's activity.
 */
package com.mobile.eris.profile;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.mobile.eris.R;
import com.mobile.eris.model.ArticleRecord;

import java.util.ArrayList;

public final class ProfileMenuClickListener implements PopupMenu.OnMenuItemClickListener {
	public final ProfileListAdapter2 owner;
	public final ArticleRecord profile;

	public ProfileMenuClickListener(ProfileListAdapter2 owner, ArticleRecord profile) {
		this.owner = owner;
		this.profile = profile;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		try {
			if (menuItem.getItemId() != R.id.reportMenuItem) {
				return false;
			}
			ArrayList arrayList = new ArrayList();
			arrayList.add(this.profile);
			SceneController reportController = new SceneController(this.owner.activity, arrayList, false, null);
			reportController.submitProfileReport();
		} catch (Exception e) {
			CrashReporter.instance.logError(e, true);
		}
		// Every path returns false, even after a report is submitted; exceptions are logged rather
		// than thrown.
		return false;
	}

}
