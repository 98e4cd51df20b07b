/*
 * Image view that skips its draw pass when its drawable is a BitmapDrawable whose bitmap has been
 * recycled, instead of letting Canvas throw on a recycled bitmap; other drawables draw as usual.
 */
package com.mobile.eris.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class ImageViewChecked extends AppCompatImageView {

    public ImageViewChecked(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewChecked(Context context) {
        super(context);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            // Skip drawing a recycled bitmap
        } else {
            super.onDraw(canvas);
        }
    }
}
