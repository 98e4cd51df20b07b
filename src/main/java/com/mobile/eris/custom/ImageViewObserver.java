/*
 * Extends the AppCompat image view so that a registered BitmapCallback is told about the first
 * non-null bitmap shown after registration, whether it comes in as a raw bitmap or inside a
 * drawable. The listened flag controls delivery: registering a listener clears it, delivering a
 * bitmap sets it, and setListened lets callers re-arm or silence the callback without replacing
 * the listener.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.deviceinfo.CrashReporter;

public class ImageViewObserver extends AppCompatImageView {


    /**
     * Once true, later images are still displayed but the listener is not notified until the flag
     * is cleared again.
     */
    public boolean listened = false;
    public BitmapCallback listener;

    public ImageViewObserver(Context context) {
        super(context);
    }

    public ImageViewObserver(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if(bm != null && listener != null && !listened) {
            listened = true;
            listener.onBitmapReady(bm);
        }
    }

    /**
     * Clearing the flag here re-arms delivery, so the next non-null image reaches this listener
     * even if an earlier listener was already notified.
     */
    public void setImageChangeListener(BitmapCallback listener) {
        this.listener = listener;
        this.listened = false;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if(drawable != null && listener != null && !listened) {
            try {
                // a transition shows its target image in layer 1
                if(drawable instanceof TransitionDrawable) {
                    drawable = ((TransitionDrawable) drawable).getDrawable(1);
                }
                // RoundedBitmapDrawable is not a BitmapDrawable subclass, so it needs its own
                // branch; any other drawable type is displayed without a callback.
                if(drawable instanceof RoundedBitmapDrawable) {
                    Bitmap bitmap = ((RoundedBitmapDrawable) drawable).getBitmap();
                    if(bitmap != null) {
                        listener.onBitmapReady(bitmap);
                        listened = true;
                    }
                } else if(drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if(bitmap != null) {
                        listener.onBitmapReady(bitmap);
                        listened = true;
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        }
    }
}
