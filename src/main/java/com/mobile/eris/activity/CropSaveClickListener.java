/*
 * Starts a crop save on click. It resets the crop view's offsets and submits a TaskDispatcher job
 * to the view's executor, with completion routed through ActivityCallbackDispatcher code 14, which
 * holds this listener. onClick itself uses only cropView; the uri, file and view fields travel
 * with the listener handed to the dispatcher.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.net.Uri;
import android.view.View;

import com.mobile.eris.img.crop.CropImageView;

import java.io.File;

import app.dispatch.TaskDispatcher;

public final class CropSaveClickListener implements View.OnClickListener {
    public final UMediaEditActivity activity;

    public final CropImageView cropView;

    public final Uri uri;

    public final File file;

    public final View view;

    public CropSaveClickListener(
            final UMediaEditActivity activity,
            final CropImageView cropView,
            final Uri uri,
            final File file,
            final View view) {
        super();
        this.activity = activity;
        this.cropView = cropView;
        this.uri = uri;
        this.file = file;
        this.view = view;
    }

    @Override
    public final void onClick(final View unused) {
        try {
            final CropImageView _cropView = this.cropView;
            final ActivityCallbackDispatcher _callback = new ActivityCallbackDispatcher(this, 14);
            // Offsets are zeroed before the job is queued, so the background task starts from
            // reset offsets.
            _cropView.offsetX = 0;
            _cropView.offsetY = 0;
            final TaskDispatcher _task = new TaskDispatcher(_cropView, _callback, 1);
            // Work runs on the view's executor, so onClick returns at once; a rejected submission
            // is caught and logged.
            _cropView.executor.submit(_task);
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
