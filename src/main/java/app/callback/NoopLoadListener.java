/*
 * Glide request listener that does nothing: both callbacks return false, so Glide delivers every
 * loaded resource and every failure to the request's target as if no listener were set.
 */
package app.callback;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class NoopLoadListener implements RequestListener {

  @Override
  public final boolean onLoadFailed(final GlideException e, final Object model, final Target target, final boolean isFirstResource) {
      return false;
   }

  @Override
  public final boolean onResourceReady(final Object resource, final Object model, final Target target,
      final DataSource dataSource, final boolean isFirstResource) {
      return false;
  }
}
