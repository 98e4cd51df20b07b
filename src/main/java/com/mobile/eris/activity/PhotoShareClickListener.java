/*
 * Handles three buttons of the photo share screen. Mode 0 points the shared FileChooser.INSTANCE
 * at a new PhotoShareCallbacks, marks the upload as one for messages and starts it with every
 * selected image URI. The ids come back to that callback. Mode 1 closes the screen. Any other mode
 * removes the image in the preview from the selection and redraws the thumbnails.
 */
package com.mobile.eris.activity;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.callback.FileChooser;
import app.deviceinfo.CrashReporter;

import java.util.ArrayList;
import java.util.Iterator;

public final class PhotoShareClickListener 
implements View.OnClickListener {

    public final int mode;
    public final PhotoShareActivity activity;

    public PhotoShareClickListener(PhotoShareActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (mode) {
            case 0:
                // FileChooser.INSTANCE is shared. Its listener, uploadType and forMessage are
                // overwritten here before upload is called, replacing whatever an earlier caller
                // set.
                final FileChooser instance = FileChooser.INSTANCE;
                final PhotoShareActivity photoShareActivity = activity;
                final ArrayList<Uri> imageUris = photoShareActivity.imageUris;
                final PhotoShareCallbacks photoShareCallbacks = new PhotoShareCallbacks(photoShareActivity);

                try {
                    instance.listener = photoShareCallbacks;
                    instance.uploadType = "fileSendUploaderForMsg";
                    instance.forMessage = true;
                    // Pipe-separated list of the selected image URIs
                    final StringBuilder sb2 = new StringBuilder();
                    final Iterator<Uri> iterator = imageUris.iterator();
                    while (iterator.hasNext()) {
                        // Each URI is followed by a separator, e.g. URIs a and b give "a|b|", and
                        // an empty selection gives an empty string.
                        sb2.append(iterator.next().toString() + "|");
                    }
                    instance.upload(sb2.toString());
                }
                catch (final Exception ex2) {
                    CrashReporter.instance.logError(ex2, true);
                    break;
                }
                break;
            case 1:
                activity.finish();
                break;
            default:
                try {
                    final PhotoShareActivity photoShareActivity2 = activity;
                    final ImageView imageView = (ImageView) photoShareActivity2.findViewById(2131364568);
                    // The preview keeps the current image's Uri in its tag. A missing or non-Uri
                    // tag leaves the selection as it is.
                    if (imageView.getTag() != null) {
                        if (imageView.getTag() instanceof Uri) {
                            final Uri uri = (Uri) imageView.getTag();
                            // ArrayList.remove takes out only the first equal Uri.
                            photoShareActivity2.imageUris.remove(uri);
                            PhotoShareActivity.populateThumbnails(photoShareActivity2);
                        }
                    }
                } catch (final Exception ex) {
                    CrashReporter.instance.logError(ex, true);
                }
                break;
        }
    }
}
