/*
 * Load callback that receives a decoded Bitmap and sets it on the gif view. It then asks the host
 * LiveGiftAnimator to show the gift sender view, passing every view and value captured at
 * construction. A failed load does nothing, so in that case the sender view is not shown.
 */
package app.capture;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.model.Member;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;
import pl.droidsonroids.gif.GifImageView;

public final class BitmapLoadCallback implements LoadCallback {
    public final ImageView icon;
    public final Long id;
    public final ImageView image;
    public final TextView text;
    public final GifImageView gif;
    public final RelativeLayout container;
    public final RelativeLayout overlay;
    public final LiveGiftAnimator host;
    public final Integer index;
    public final Member item;
    public final int position;

    public BitmapLoadCallback(int position, LiveGiftAnimator host, ImageView image, ImageView icon, RelativeLayout container,
                       RelativeLayout overlay, TextView text, Member item, Integer index, Long id, GifImageView gif) {
        this.host = host;
        this.gif = gif;
        this.container = container;
        this.overlay = overlay;
        this.text = text;
        this.image = image;
        this.icon = icon;
        this.item = item;
        this.id = id;
        this.index = index;
        this.position = position;
    }

    public void onFailed(Object... params) {

    }

    public void onSuccesfull(Object... params) {
        try {
            // params[0] must be a Bitmap. An empty array or a value of another type throws, and
            // the catch below logs it. Because the throw comes before showGiftSenderView, the
            // sender view is not shown.
            Bitmap bitmap = (Bitmap)params[0];
            this.gif.setImageBitmap(bitmap);
            // The bitmap is set first, so the gif view already holds the image when the sender
            // view is shown.
            this.host.showGiftSenderView(this.container, this.overlay, this.text, this.image, this.gif, this.icon, this.item, this.id, this.index, this.position);

        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }

    }
}
