/*
 * Handles the two buttons of the count confirmation dialog that ShowCountDialogListener builds,
 * with kind 0 wired to the negative button and kind 1 to the positive one. Both end by calling
 * updateCountBadge on the picker with the listener's ChatInputPanel and true, and errors are
 * logged through CrashReporter.
 */
package app.ui;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.MainActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ShowCountDialogListener owner;

    public DialogButtonListener(ShowCountDialogListener showCountDialogListener, int i) {
        this.kind = i;
        this.owner = showCountDialogListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ShowCountDialogListener showCountDialogListener = this.owner;
        switch (this.kind) {
            case 0:
                try {
                    showCountDialogListener.owner.updateCountBadge(showCountDialogListener.extra, true);
                } catch (Throwable e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            default:
                try {
                    WallpaperPicker wallpaperPicker = showCountDialogListener.owner;
                    wallpaperPicker.getClass();
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.activityRef).execute(wallpaperPicker, 9,
                            true);
                    showCountDialogListener.owner.updateCountBadge(showCountDialogListener.extra, true);
                } catch (Throwable e2) {
                    CrashReporter.instance.logError(e2, true);
                }
                return;
        }
    }
}
