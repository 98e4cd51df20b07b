/*
 * Receives a Google Maps snapshot, writes it as a JPEG at quality 100 into a temporary file and
 * uploads that file with a FileChooser set up for sending in a message. The output stream is
 * closed in the finally block whether or not the write and upload succeed.
 */
package com.mobile.eris.activity;

import android.graphics.Bitmap;

import app.callback.FileChooser;
import app.ui4.ActivityTracker;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SnapshotUploadCallback implements GoogleMap.SnapshotReadyCallback {

    public final LocationMapConfirmListener owner;

    public SnapshotUploadCallback(LocationMapConfirmListener owner){
        this.owner = owner;
    }

    @Override
    public void onSnapshotReady(Bitmap bitmap) {
        FileChooser chooser = new FileChooser(new ActivityCallbackDispatcher(this,3));
        FileOutputStream fout = null;
        try {
            File dir = FileChooser.createTempFile(ActivityTracker.getTopActivity(), "tempFile");
            chooser.tempFile = dir;
            fout = new FileOutputStream(dir);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            chooser.uploadType = "fileSendUploaderForMsg";
            chooser.forMessage = true;
            // The path is passed with a trailing "|" separator.
            chooser.upload(dir.getAbsolutePath() + "|");
        } catch (Exception e) {
            // Failures are only printed, so nothing is uploaded and the caller is not told.
            e.printStackTrace();
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
