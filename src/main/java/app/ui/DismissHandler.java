/*
 * Runs when a WallpaperPicker dialog closes: if refresh is set, it queues the item in the picker
 * and builds an image message in a chat screen, then it reports the picker's preview state to an
 * optional LoadCallback. Any exception along the way is logged, not thrown.
 */
package app.ui;

import android.content.DialogInterface;

import app.ui4.LoadCallback;
import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final BaseActivity activity;
    public final WallpaperPicker owner;
    public final LoadCallback callback;
    public final boolean refresh;
    public final Long itemId;

    public DismissHandler(WallpaperPicker picker, boolean refresh, BaseActivity activity, Long id, LoadCallback cb) {
        this.owner = picker;
        this.refresh = refresh;
        this.activity = activity;
        this.itemId = id;
        this.callback = cb;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        try {
            if (refresh) {
                boolean isPreview = owner.previewLoaded;

                // Compares exact class names, so a subclass of ChatActivity does not take this
                // path.
                if (activity != null &&
                        activity.getClass().getName().equals(ChatActivity.class.getName())) {
                    ChatActivity chatActivity = (ChatActivity) activity;
                    owner.selectedIds.add(itemId);
                    chatActivity.inputController.buildImageMessage(null, null, isPreview, isPreview);
                }
            }
            if (callback != null) {
                // Runs whether or not refresh was set, passing the preview flag as read at dismiss
                // time.
                callback.onSuccesfull(owner.previewLoaded);
            }
        } catch (Exception Ex) {
            CrashReporter.instance.logError(Ex, true);
        }
    }
}
