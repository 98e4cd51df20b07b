/*
 * On click, shows a confirmation dialog on the top activity whose message is formatted with the
 * number of ids currently in the picker's selectedIds.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;

public final class ShowCountDialogListener implements View.OnClickListener {
    public final ChatInputPanel extra;
    public final WallpaperPicker owner;

    public ShowCountDialogListener(WallpaperPicker wallpaperPicker, ChatInputPanel pickerHost) {
        this.owner = wallpaperPicker;
        this.extra = pickerHost;
    }

    @Override
    public final void onClick(View view) {
        WallpaperPicker wallpaperPicker = owner;
        try {
            // The dialog is not cancelable, so it closes only through a button: the positive one
            // runs DialogButtonListener kind 1 and the negative one kind 0, and both update the
            // count badge.
            new AlertDialog.Builder(ActivityTracker.getTopActivity(), 2132017570).setMessage(AppUtils.getString(2131952907, Integer.valueOf(wallpaperPicker.selectedIds.size()))).setCancelable(false).setPositiveButton(AppUtils.getString(2131952484), new DialogButtonListener(this, 1))
                    .setNegativeButton(AppUtils.getString(2131952468), new DialogButtonListener(this, 0)).show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
