/*
 * When the dialog it listens to is dismissed, puts the pk_beans drawable back on the given
 * ImageView, reading the drawable from the helper's activity on each dismissal.
 */
package R;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mobile.eris.R;

public final class ImageResetListener implements DialogInterface.OnDismissListener {
    public final LiveBroadcastScreen helper;
    public final ImageView image;

    public ImageResetListener(LiveBroadcastScreen helper, ImageView image) {
        this.helper = helper;
        this.image = image;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Drawable drawable = this.helper.activity.getDrawable(R.drawable.pk_beans);
        this.image.setImageDrawable(drawable);
    }
}
