/*
 * Glide image-view target that shows a loaded drawable in the given image view. When options[0] is
 * "bitmap_transition", the raw drawable is cross-faded through ImageLoader.crossFade. Otherwise it
 * becomes a bitmap, goes through ImageLoader.applyTransform with the options, and is shown with or
 * without a fade. setResource takes no action on the view, so images reach it only through
 * onResourceReady, where exceptions are logged.
 */
package app.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import app.deviceinfo.CrashReporter;

public final class TransitionImageTarget extends ImageViewTarget {

  public final ImageLoader owner;
  public final String[] options;
  public final String transitionName;
  public final ImageView imageView;

 public TransitionImageTarget(ImageLoader owner, ImageView setAnimation, String[] options, String type,
      ImageView settings) {
     super(setAnimation);
            this.owner = owner;
            this.options = options;
            this.transitionName = type;
            this.imageView = settings;
    }

  @Override
  public final void onResourceReady(final Object resource, final Transition transition) {
    Drawable drawable = (Drawable) resource;
    String[] options = this.options;
    try {
      boolean crossFadeAvail = "bitmap_transition".equals(options[0]);
      final TransitionDrawable crossFadeDrawable;
      if (crossFadeAvail) {
          crossFadeDrawable = ImageLoader.crossFade(this.owner, drawable, this.transitionName);
          // When crossFade returns null, the plain drawable is shown instead.
          if(crossFadeDrawable != null) this.imageView.setImageDrawable(crossFadeDrawable);
          else this.imageView.setImageDrawable(drawable);
          return;
      } else {
          Bitmap originalBitmap = ImageLoader.drawableToBitmap(drawable);
          RoundedBitmapDrawable roundedBitmap = ImageLoader.applyTransform(this.owner, originalBitmap, this.imageView, options);
          // A null transform result leaves the view as it was.
          if (roundedBitmap == null) return;
          // Only an empty view gets a cross-fade, unless options[2] is "NO_TRANSITION". A view
          // already showing an image has the rounded bitmap swapped in directly.
          if(this.imageView.getDrawable() == null) {
           if (options.length > 2 && "NO_TRANSITION".equals(options[2]))
                   this.imageView.setImageDrawable(roundedBitmap);
            else if((crossFadeDrawable = ImageLoader.crossFade(this.owner, roundedBitmap, this.transitionName)) != null) {
                try {
                   this.imageView.setImageDrawable(crossFadeDrawable);
                }catch(Exception e) {
                    this.imageView.setImageDrawable(roundedBitmap);
                    CrashReporter.instance.logError(e, false);
                  }
              }else this.imageView.setImageDrawable(roundedBitmap);
          }else this.imageView.setImageDrawable(roundedBitmap);
      }
    }catch (Exception e) {
        CrashReporter.instance.logError(e, false);
      }
   }

   @Override
    public final void setResource(final Object view) {
        Drawable drawable = (Drawable) view;
     }

  }
