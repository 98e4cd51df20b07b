package app.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

/**
 * Told when a chat video's preview picture has loaded as a bitmap (kind 1, AudioPlayer): the
 * preview is shown 180 dp wide, keeping its aspect ratio, with rounded corners, as a preview
 * already saved on the device is. A failed load leaves the preview empty.
 */
public final class GalleryItemCallback implements LoadCallback {
    public final View itemView;
    public final int kind;
    public final ImageView preview;

    public GalleryItemCallback(View itemView, int kind, ImageView preview) {
        this.itemView = itemView;
        this.kind = kind;
        this.preview = preview;
    }

    @Override
    public void onSuccesfull(Object... data) {
        try {
            Bitmap bitmap = (Bitmap) data[0];
            int width = AppUtils.dpToPx(itemView.getContext(), 180);
            int height = width * bitmap.getHeight() / bitmap.getWidth();
            preview.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            preview.setImageDrawable(ImageLoader.roundedDrawable(preview.getContext(), bitmap, 16.0F));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onFailed(Object... data) {
    }
}
