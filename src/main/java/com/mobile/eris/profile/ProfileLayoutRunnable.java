/*
 * Runs one of four deferred layout steps for profile screens, chosen by mode. Modes 0 and 2 only
 * hop onto an activity's UI thread by posting a ProfileTask. Mode 1 sizes the profile scroll area
 * from the measured stats frame. The last mode stretches a dialog's window to the display height.
 */
package com.mobile.eris.profile;

import android.app.Dialog;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import deviceinfo.DisplayInfo;

import com.mobile.eris.activity.PhotoActivity;
import com.mobile.eris.misc.ApplicationExt;

/**
 * Mode fixes the types. 0: callback is PhotoActivity. 1: owner is a mode 2 ProfileTask and
 * callback the stats FrameLayout. 2: owner is PersonProfile. Otherwise callback is an AlertDialog
 * owned by PersonProfile.
 */
public final class ProfileLayoutRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final KeyEvent.Callback callback;

    public ProfileLayoutRunnable(Object owner, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                try {
                    // Marks a numbered checkpoint before posting. ProfileTask mode 0 then calls
                    // refreshCounts on the PhotoStatsController held as owner.
                    AppUtils.markCheckpoint(271);
                    ((PhotoActivity) this.callback).runOnUiThread(new ProfileTask(this, 0));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 1:
                try {
                    // ProfileTask mode 2 posts this runnable to the frame, so owner is that task,
                    // and the task's data holds the root view as its callback.
                    View view = (View) ((ProfileLayoutRunnable) ((ProfileTask) this.owner).data).callback;
                    KeyEvent.Callback frame = this.callback;
                    ScrollView scrollView = (ScrollView) view.findViewById(2131364431);
                    if (!(scrollView == null || scrollView.getLayoutParams() == null)) {
                        Point screenSize = AppUtils.getScreenSize();
                        // The height fills the screen below the frame: a screen height of 2000 px
                        // with a 600 px frame gives 1400 px.
                        scrollView.getLayoutParams().height = screenSize.y - ((FrameLayout) frame).getMeasuredHeight();
                        if (!DisplayInfo.isFullScreen()) {
                            // When the display is not full screen, the navigation bar height is
                            // added back, so a 100 px bar makes the height 1500 px.
                            scrollView.getLayoutParams().height += AppUtils.getNavigationBarHeight(ApplicationExt.getInstance().getApplicationContext());
                        }
                        // Writing the height field alone triggers no relayout; passing the params
                        // back through setLayoutParams requests a new layout.
                        scrollView.setLayoutParams(scrollView.getLayoutParams());
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    return;
                }
            case 2:
                try {
                    ((PersonProfile) this.owner).activity.runOnUiThread(new ProfileTask(this, 2));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                Dialog dialog = (AlertDialog) this.callback;
                try {
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    // Only the height changes, set to the activity's display height, and width and
                    // other attributes keep their values.
                    attributes.height = AppUtils.getDisplaySize(((PersonProfile) this.owner).activity).y;
                    dialog.getWindow().setAttributes(attributes);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
