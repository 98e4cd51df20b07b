/*
 * Load callback that puts a loaded image into a chat image drawable, sizes it through the owning
 * ImageLoader and inserts it into the editor. Mode 0 reads the first argument as a Drawable and
 * stores it as the blurred drawable; every other mode reads it as a Bitmap. Exceptions, such as a
 * missing or wrongly typed argument, are logged.
 */
package app.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class ImageCallback2 implements LoadCallback {

  public final int mode;
  public final ImageLoader owner;
  public final ChatImageDrawable target;
  public final Integer sizeHint;

  public ImageCallback2(ImageLoader imageloader, ChatImageDrawable chatimagedrawable, Integer number, int mode) {
     this.mode = mode;
        owner = imageloader;
        target = chatimagedrawable;
        sizeHint = number;
    }

    private final void releaseFirst(Object... a) {}
    private final void releaseSecond(Object... a) {}

        @Override
    public final void onSuccesfull(Object... vararg) {
          switch (mode) {
            case 0:
                try {
                    this.target.setBlurredDrawable((Drawable) vararg[0]);
                    ImageLoader.sizeView(this.owner, this.target, this.sizeHint);
                    this.target.insertIntoEditor();
                }catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                  }
                break;
            default:
                try {
                    this.target.setBitmap((Bitmap) vararg[0]);
                    ImageLoader.sizeView(this.owner, this.target, this.sizeHint);
                    this.target.insertIntoEditor();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
          }
     }
    /**
     * A failed load changes nothing, so the target keeps whatever it held before.
     */
    @Override
    public final void onFailed(Object... vararg) {
  }
}
