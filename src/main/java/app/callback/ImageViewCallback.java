/*
 * Load callback that shows a loaded bitmap in an image view. Mode 0 only sets the bitmap; every
 * other mode also makes the view visible, so a hidden view appears once its image arrives. A
 * failed load leaves the view unchanged, and exceptions while setting the image, such as a
 * non-Bitmap argument, are logged.
 */
package app.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class ImageViewCallback implements LoadCallback {

  public final int mode;
  public final ImageView imageView;

  public ImageViewCallback(ImageView imageview, int mode) {
      this.mode = mode;
      imageView = imageview;
   }

   private final void releaseFirst(Object... a) {}
   private final void releaseSecond(Object... a) {}

  @Override
  public final void onSuccesfull(Object... vararg) {
      switch (mode) {
      case 0:
        try {
            Bitmap image = (Bitmap) vararg[0];
            this.imageView.setImageBitmap(image);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        break;
      case 1:
      default:
        ImageView settings = this.imageView;
        try {
            settings.setImageBitmap((Bitmap) vararg[0]);
            settings.setVisibility(View.VISIBLE);
        }catch (Exception e) {
            CrashReporter.instance.logError(e, true);
          }
        break;
      }
   }

  @Override
  public final void onFailed(Object... vararg) {
    }
}
