/*
 * Draws a bitmap that rises and fades over a run of numbered frames. Each draw places the bitmap
 * relative to bounds and lifts it by offset times frame. It then sets the paint's alpha from the
 * frame number and restores it afterwards, so several instances can share one paint.
 */
package app.bubble2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;

public final class FadingBitmap implements DrawCallback {

    public final RectF bounds;
    public final Bitmap bitmap;
    public final float offset;
    public final int frame;
    public final Paint paint;

    public FadingBitmap(RectF bounds, Bitmap bitmap, float offset, int frame, Paint paint) {
        this.bounds = bounds;
        this.bitmap = bitmap;
        this.offset = offset;
        this.frame = frame;
        this.paint = paint;
    }

    @Override
    public final void draw(Renderer canvas) {
        RectF bounds = this.bounds;
        Bitmap bitmap = this.bitmap;
        float offset = this.offset;
        int frame = this.frame;
        Paint paint = this.paint;
        try {
            int boundsWidth = Math.round(bounds.right - bounds.left);
            int boundsHeight = Math.round(bounds.bottom - bounds.top);
            RectF rectF = new RectF();
            // Centring uses the bitmap's own width, but the drawn width is 1.6 times that: bounds
            // width 100 and bitmap width 40 put left at +30 and right at +94.
            rectF.left = (bounds.left + ((boundsWidth - bitmap.getWidth()) / 2.0f));
            rectF.top = (bounds.top + (((float) (boundsHeight - (bitmap.getHeight() * 2))) / 2.0f)) - (offset * ((float) frame));
            rectF.right = (rectF.left + (((float) bitmap.getWidth()) * 1.6f));
            rectF.bottom = (rectF.top + (((float) bitmap.getHeight()) * 1.6f));
            if (bitmap.isRecycled()) {
                return;
            }
            int alpha = androidx.constraintlayout.motion.widget.a_2.a(50 - frame, 50, 1000.0f);
            // The helper's result is capped at 255, the top of Paint's alpha range.
            int adjustedAlpha = alpha > 255 ? 255 : alpha;
            // The lock stops other drawers of the same paint from drawing between the alpha change
            // and its reset to 255.
            synchronized (paint) {
                paint.setAlpha(adjustedAlpha);
                Canvas canvas2 = canvas.canvas;
                canvas2.drawBitmap(bitmap, null, rectF, paint);
                paint.setAlpha(255);
            }
            // The last frame releases the bitmap.
            if (frame == 49 && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
