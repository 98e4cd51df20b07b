/*
 * Draws a bitmap particle tinted with a colour that pulses between two ARGB values once per
 * second. Each instance gets a random phase when it is built, and draw works out the colour from
 * the clock on every call before handing off to Particle.draw.
 */
package app.particles;

import android.animation.ArgbEvaluator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;

import java.util.Random;

public final class ColorPulseParticle extends Particle {
    public final int colorFrom;
    public final int colorTo;
    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    public final long startOffset;
    public final long period;
    public final long fadeDuration;

    public ColorPulseParticle(Bitmap bitmap, int colorFrom, int colorTo, Random random) {
        super(bitmap);

        this.colorFrom = colorFrom;
        this.colorTo = colorTo;
        this.period = 1000;
        this.fadeDuration = 500;

        int startOffsetMax = Math.abs((int) SystemClock.elapsedRealtime());
        // nextInt(n) returns 0 to n-1, so startOffset falls in 1 to startOffsetMax, giving each
        // particle its own phase in the pulse.
        startOffset = startOffsetMax - random.nextInt(startOffsetMax);
    }

    @Override
    public final void draw(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float angle, float scale) {
        float ratio;
        long t = SystemClock.elapsedRealtime() - startOffset;
        t %= period;

        // This is a triangle wave. Over the first 500 ms ratio climbs from 0 to 1, and over the
        // next 500 ms it falls back; t=250 and t=750 both give 0.5.
        if (t < fadeDuration) {
            ratio = (float) t / fadeDuration;
        } else {
            ratio = (float) (period - t) / fadeDuration;
        }

        int color = (int) colorEvaluator.evaluate(ratio, colorFrom, colorTo);
        // SRC_ATOP paints the colour only where the bitmap has pixels and keeps the bitmap's own
        // alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

        super.draw(canvas, matrix, paint, x, y, angle, scale);
    }
}
