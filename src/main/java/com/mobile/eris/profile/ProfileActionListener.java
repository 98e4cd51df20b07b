/*
 * Handles clicks on the two buttons of a profile list row, and mode picks the action. Mode 0 asks
 * the shared image loader to run request 70 on the adapter's host list loader, passing the row
 * person's id as a string. Any other mode opens a popup menu anchored on the row's menu button,
 * and its item clicks go to a ProfileMenuClickListener for the same adapter and record. Both
 * branches log a failure and return without rethrowing.
 */
package com.mobile.eris.profile;

import R.ProfileListLoader;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;

import app.storage.ImageLoader;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.ArticleRecord;

public final class ProfileActionListener implements View.OnClickListener {
    public final ProfileListAdapter2 adapter;
    public final ProfileItemHolder2 holder;
    /**
     * ProfileListAdapter2 passes 0 for the row's action button and 1 for its menu button.
     */
    public final int mode;

    public ProfileActionListener(ProfileListAdapter2 profileListAdapter2, ProfileItemHolder2 profileItemHolder2, int mode) {
        this.mode = mode;
        this.adapter = profileListAdapter2;
        this.holder = profileItemHolder2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImageLoader imageLoader;
        switch (this.mode) {
            case 0:
                try {
                    ProfileListLoader profileListLoader = this.adapter.host;
                    // The person is read from the holder at click time, so a recycled row acts on
                    // the record it was last bound to, not on the one it held when the listener
                    // was made.
                    Object[] objArr = {String.valueOf(this.holder.person.getId())};
                    imageLoader = (ImageLoader) MainActivity.appState.imageLoader;
                    imageLoader.execute(profileListLoader, 70, true, objArr);
                    return;
                } catch (Throwable th) {
                    CrashReporter.instance.logError(th, true);
                    return;
                }
            default:
                ProfileItemHolder2 itemHolder = this.holder;
                ImageView imageView = itemHolder.menuButton;
                ArticleRecord articleRecord = itemHolder.person;
                ProfileListAdapter2 profileListAdapter2 = this.adapter;
                try {
                    PopupMenu createPopupMenu = ViewHelper.createPopupMenu(profileListAdapter2.contextActivity, imageView);
                    createPopupMenu.inflate(2131689480);
                    // The menu must be inflated before this call so the delete item exists to take
                    // the icon.
                    ViewHelper.setMenuItemIcon(createPopupMenu.getMenu(), R.id.btnDelete, 2131231549, 8, -1);
                    // The record is captured now, so a menu left open keeps acting on this person
                    // even if the row is rebound.
                    createPopupMenu.setOnMenuItemClickListener(new ProfileMenuClickListener(profileListAdapter2, articleRecord));
                    createPopupMenu.show();
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
