/*
 * Draws icon for one frame from rect's left edge. The icon is lifted by index * count and scaled
 * by a factor that grows with count, and its alpha on the shared bitmapPaint is held between 120
 * and 255.
 */
package app.effects;

import app.bubble.EventRelay;
import app.deviceinfo.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class FadeBitmapDrawer implements FrameListener
{
    public final ParticleBuilder host;
    public final int index;
    public final int count;
    public final RectF rect;
    public final int size;
    public final Bitmap icon;

    @Override
    public final void onFrame
    (
        EventRelay task
    )
    {

        try
        {
            int offset = index * count;

            float length = rect.right - rect.left,
                  height = rect.bottom - rect.top;

            float total = size;

            // The scale starts above one half and is capped at 1: size 8 gives 0.75 at count 1 and
            // 1.0 from count 3 on.
            float done = (count + 1) / total + 0.5f;

            RectF rect2 = new RectF();
            rect2.left = rect.left;

            rect2.top = rect.top;
            // Example: index 2 and count 3 lift the top by 6 pixels; height and width still come
            // from rect.
            rect2.top -= (offset);

            if (done > 1.0f) { done = 1.0f; }
            rect2.right = rect2.left + done * length;
            rect2.bottom = rect2.top + done * height;

            int alpha = androidx.constraintlayout.motion.widget.a_2.a(size - count,
                total,
                3600.0F);

            // The clamp keeps the icon at least partly visible, whatever value a_2.a returns.
            if (alpha > 255) { alpha = 255; }
            if (alpha < 120) { alpha = 120; }

            host.paints.bitmapPaint.setAlpha(alpha);

            task.drawBitmapSafe(icon,
                rect2,
                host.paints.bitmapPaint);
        }
        catch (final Exception ex)
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public FadeBitmapDrawer(ParticleBuilder host, int index, int count, RectF rect, int size, Bitmap icon)
    {
        this.host = host;
        this.index = index;
        this.count = count;
        this.rect = rect;
        this.size = size;
        this.icon = icon;
    }
}
