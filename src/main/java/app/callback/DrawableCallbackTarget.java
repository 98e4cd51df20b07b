/*
 * Glide target that converts a loaded drawable to a bitmap, gives it to a chat image drawable,
 * sizes it through the owning ImageLoader and inserts it into the editor. Any exception in those
 * steps, including a resource that is not a Drawable, is logged to the crash reporter rather than
 * thrown back into Glide.
 */
package app.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.deviceinfo.CrashReporter;

public final class DrawableCallbackTarget extends SimpleTarget {

  public final ImageLoader owner;
  public final ChatImageDrawable target;
  /**
   * Boxed, so it can be null; it is passed unchanged to ImageLoader.sizeView.
   */
  public final Integer sizeHint;

   public DrawableCallbackTarget(ImageLoader imageloader, ChatImageDrawable chatimagedrawable, Integer number) {
        owner = imageloader;
        target = chatimagedrawable;
        sizeHint = number;
    }
  @Override
  public final void onResourceReady(final Object resource, final Transition transition) {
    Drawable drawable = (Drawable) resource;
    try {
        Bitmap output = ImageLoader.drawableToBitmap(drawable);
        this.target.setBitmap(output);
        ImageLoader.sizeView(this.owner, this.target, this.sizeHint);
        this.target.insertIntoEditor();
    }catch (Exception e) {
        CrashReporter.instance.logError(e, true);
      }
     }
}
