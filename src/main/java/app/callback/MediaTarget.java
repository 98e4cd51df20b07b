/*
 * Glide target whose two constructor objects change meaning with mode. Mode 0 expects a Bitmap,
 * shows it in a GifImageView and passes a BitmapDrawable to a DrawableCallback. Mode 1 expects a
 * File, decodes it as an animated GIF and hands the GifDrawable to the same two receivers. Any
 * other mode expects a Drawable, reads view as a LoadCallback and target as a transformation spec,
 * and delivers a plain or rounded bitmap.
 */
package app.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;

import app.deviceinfo.CrashReporter;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public final class MediaTarget extends SimpleTarget {

  public final int mode;
  public final Object view;
  public final Object target;

  public MediaTarget(Object view, Object target, int i) {
    this.mode = i;
    this.view = view;
    this.target = target;
  }

  @Override
  public final void onResourceReady(final Object resource, final Transition transition) {
     switch (mode) {
      case 0:
        Bitmap bitmap = (Bitmap) resource;
        try {
          ImageView record = (GifImageView) this.view;
          // Either receiver may be null; only non-null ones are updated.
          if(record != null) record.setImageBitmap(bitmap);
          DrawableCallback dc = (DrawableCallback) this.target;
          if(dc != null) dc.onDrawableReady(new BitmapDrawable(bitmap));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
          }
        return;
      case 1:
        File file = (File) resource;
        if (file != null) {
          try {
            GifDrawable gifDrawable = new GifDrawable(file);
            ImageView imageview = (GifImageView) this.view;
            if(imageview != null) imageview.setImageDrawable(gifDrawable);
            DrawableCallback dc = (DrawableCallback) this.target;
            if(dc != null) dc.onDrawableReady(gifDrawable);
          } catch (Exception e) {
            // A GIF decode failure is shown to the user as a snackbar as well as logged.
            ActivityTracker.getTopActivity().showSnackBar(e.getMessage());
            CrashReporter.instance.logError(e, false);
          }
        }
        return;
      default:
        Drawable fadeInDrawable = (Drawable) resource;
        String[] transformations = (String[]) this.target;
        LoadCallback callback = (LoadCallback) this.view;
          try {
            Bitmap bitmap2 = ImageLoader.drawableToBitmap(fadeInDrawable);
            // transformations[0] selects the output: "loadAsBitmap" returns the bitmap itself,
            // "circle" a circular drawable, and anything else a rounded one.
            if("loadAsBitmap".equals(transformations[0])) {
                callback.onSuccesfull(bitmap2);
              }else {
                RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(ActivityTracker.getTopActivity().getResources(), bitmap2);
                if("circle".equals(transformations[0]))rb.setCircular(true);
                else{
                    // "radius" reads the corner radius from transformations[1], "rounded" uses 55
                    // and other values 25; {"radius", "12"} gives a 12-pixel corner.
                    float defaultRadius = transformations[0].equals("rounded") ? 55.0f : 25.0f;
                    float radius = "radius".equals(transformations[0]) ? Float.parseFloat(transformations[1]) : defaultRadius;
                    rb.setCornerRadius(radius);
                  }
                  callback.onSuccesfull(rb);
              }
          } catch (Exception e) {
              CrashReporter.instance.logError(e, false);
           }
        return;
      }
  }
}
