/*
 * Glide target that casts each delivered resource to BitmapDrawable and takes no further action
 * with it.
 */
package app.callback;

import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class DrawableTarget extends SimpleTarget {

  @Override
  public final void onResourceReady(final Object resource, final Transition transition) {
      BitmapDrawable drawable = (BitmapDrawable) resource;
  }
}
