/*
 * Glide request listener that forwards results to a LoadCallback by mode. Mode 0 passes a ready
 * resource, cast to Bitmap, to onSuccesfull and ignores failures; any other mode reports a failure
 * with no arguments and ignores successes. Both methods always return false, so Glide still hands
 * the resource or error to the target normally.
 */
package app.callback;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.ui4.LoadCallback;

public final class ImageLoadListener implements RequestListener {

  public final int mode;
  public final LoadCallback callback;

 public ImageLoadListener(int i, LoadCallback loadCallback) {
  this.mode = i;
      this.callback = loadCallback;
  }

  @Override
    public final boolean onLoadFailed(final GlideException e, final Object model, final Target target, final boolean isFirstResource) {
    switch (this.mode) {
     case 0:
       return false;
     default:
        this.callback.onFailed(new Object[0]);
        return false;
      }
   }

  @Override
    public final boolean onResourceReady(final Object resource, final Object model, final Target target,
            final DataSource dataSource, final boolean isFirstResource) {
            switch (this.mode) {
              case 0:
                  callback.onSuccesfull((Bitmap) resource);
                  return false;
              default:
                 return false;
              }
      }
}
