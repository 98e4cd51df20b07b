/*
 * Applies one choice from an image picker. A click puts the chosen bitmap on the target ImageView,
 * stores the choice's index in the BoardCallback's tile field and dismisses the picker dialog.
 * Because of this order, a failure while setting the image skips both the index update and the
 * dismissal, and the error is only logged.
 */
package app.live.ui;

import app.deviceinfo.CrashReporter;
import app.game2.BoardCallback;

import com.mobile.eris.custom.ViewDialog;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public final class ImageOptionClickListener implements View.OnClickListener {
    public final ImageView image;
    public final Bitmap bitmap;
    public final BoardCallback item;
    public final int index;
    public final ViewDialog dialog;

    public ImageOptionClickListener(
            ImageView image,
            Bitmap bitmap,
            BoardCallback item,
            int index,
            ViewDialog dialog
    ) {
        this.image = image;
        this.bitmap = bitmap;
        this.item = item;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        try {
            image.setImageBitmap(bitmap);
            item.tile = index;
            dialog.dismiss();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
