/*
 * Copies a source file to a target file, then posts the follow-up step to the activity's UI
 * thread. Type 0 belongs to ExternalSharingActivity: after the copy it posts TaskRunnable kind 3,
 * and on failure it finishes the activity. Any other type belongs to UMediaPickerActivity and
 * posts TaskRunnable kind 15. The progress helper and clip list are kept in fields so the posted
 * TaskRunnable, which receives this task, can reach them.
 */
package com.mobile.eris.activity;

import java.io.File;

import media.edit.ClipList;
import app.ui4.ProgressDialogHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class FileCopyTask implements Runnable {

    public final int type;

    public final BaseActivity activity;

    public final File source;

    public final File target;

    public final ProgressDialogHelper progressHelper;

    public final ClipList clipList;

    public FileCopyTask(BaseActivity baseActivity, File file, File file2, ProgressDialogHelper progressDialogHelper, ClipList clipList, int type) {
        this.type = type;
        this.activity = baseActivity;
        this.source = file;
        this.target = file2;
        this.progressHelper = progressDialogHelper;
        this.clipList = clipList;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0:
                BaseActivity baseActivity = this.activity;
                try {
                    // If the copy throws, the error is logged and the sharing screen closes; the
                    // editor is not opened.
                    AppUtils.copyFile(this.source, this.target);
                    ((ExternalSharingActivity) baseActivity).runOnUiThread(new TaskRunnable(this, 3));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    ((ExternalSharingActivity) baseActivity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // finish is posted to the UI thread instead of being called from the
                            // thread that ran the copy.
                            activity.finish();
                        }
                    });
                    return;
                }
            default:
                BaseActivity pickerActivity = this.activity;
                try {
                    // Unlike type 0, a failed copy here is only logged. The picker stays open and
                    // TaskRunnable kind 15 never runs.
                    AppUtils.copyFile(this.source, this.target);
                    ((UMediaPickerActivity) pickerActivity).runOnUiThread(new TaskRunnable(this, 15));
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }
}
