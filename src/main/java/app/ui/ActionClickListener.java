/*
 * Routes a click to one of two actions chosen by kind. Kind 0 confirms a wallpaper preview: it
 * sends request 82 for the file id through the app.storage.ImageLoader held in
 * MainActivity.appState.activityRef, with the WallpaperPicker as result listener, then marks the
 * preview as taken and closes its dialog. Any other kind toggles stream playback for a Member in a
 * StreamListAdapter row. It picks one of four calls by whether the member's role status is paused
 * and by flag. Failures in either path are logged rather than thrown.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;
import app.storage.ImageLoader;
import R.StreamListAdapter;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.model.Member;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 is the wallpaper add button, and every other value is the
     * playback toggle.
     */
    public final int kind;
    /**
     * The meaning of target, owner and extra depends on kind. For 0 they are the WallpaperPicker,
     * an owner that is not read, and a Long file id; otherwise they are the StreamListAdapter, the
     * Member and the row's ImageView.
     */
    public final Object target;
    public final Object owner;
    public final Object extra;
    public final boolean flag;

    public ActionClickListener(int kind, Object target, Object owner, Object extra, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                WallpaperPicker picker = (WallpaperPicker) target;
                try {
                    ImageLoader manager = (ImageLoader) MainActivity.appState.activityRef;
                    // The Long file id is sent as its decimal string, together with flag.
                    String fileId = String.valueOf((Long) extra);
                    manager.execute(picker, 82, true, fileId, flag);
                    // Set before dismissing, so the dialog's dismiss listener already sees it
                    // true.
                    picker.previewLoaded = true;
                    picker.dialog.dismiss();
                } catch (Throwable t) {
                    CrashReporter.instance.logError(t, true);
                }
                break;
            }
            default: {
                Member member = (Member) owner;
                boolean isPaused;
                Exception exception;
                try {
                    // A null status compares false and counts as not paused; a null role throws,
                    // is logged, and the click then does nothing.
                    isPaused = "paused".equals(member.getRole().getStatus());
                } catch (Exception exception2) {
                    exception = exception2;
                    CrashReporter.instance.logError(exception, true);
                    break;
                }

                ImageView imageView = (ImageView) extra;
                boolean flag = this.flag;
                StreamListAdapter adapter = (StreamListAdapter) target;
                try {
                    // Paused: the image is hidden, then flag chooses either the preview popup or a
                    // playback start that shows the image again afterwards.
                    if (isPaused) {
                        imageView.setVisibility(View.GONE);
                        if (flag) {
                            StreamListAdapter.showPreviewPopup(adapter, member, imageView);
                            break;
                        } else {
                            adapter.tryStartPlayback(member, imageView, null);
                            imageView.setVisibility(View.VISIBLE);
                            break;
                        }
                    } else if (flag) {
                        adapter.stopPlayback(member, imageView, false);
                        break;
                    } else {
                        adapter.pausePlayback(member, imageView, true);
                        break;
                    }
                } catch (Exception playbackError) {
                    exception = playbackError;
                }
                // Reached only from the catch above, since every branch of the try ends in break.
                CrashReporter.instance.logError(exception, true);
                break;
            }
        }
    }
}
