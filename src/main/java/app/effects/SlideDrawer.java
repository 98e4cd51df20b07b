/*
 * Moves rect in place on each frame, by (index + 1) times dx to the right and (index + 1) times dy
 * upward, then draws the piece's bitmap there. Once its top reaches limit.top, it is hidden
 * through the shared bitmapPaint's alpha.
 */
package app.effects;

import app.bubble.EventRelay;
import app.deviceinfo.CrashReporter;
import game.board.Piece;

import android.graphics.RectF;

public final class SlideDrawer implements FrameListener
{
    public final ParticleBuilder host;
    public final int index;
    public final RectF rect;
    public final float dx;
    public final float dy;
    public final RectF limit;
    public final Piece drawable;

    @Override
    public final void onFrame
    (
        EventRelay task
    )
    {

        try
        {
            // rect is changed in place, so the shift adds up: index 0, dx 2 and dy 3 move it 2
            // right and 3 up on every call.
            float step = index + 1;
            float shiftX = dx * step;
            float shiftY = step * dy;

            rect.left = rect.left + shiftX;
            rect.top = rect.top - shiftY;
            rect.right = rect.right + shiftX;
            rect.bottom = rect.bottom - shiftY;

            // Hidden once it moved past the limit
            if (rect.top <= limit.top)
            {
                // The draw still happens at alpha 0. The value stays on the shared paint, so the
                // other branch sets 255 again.
                host.paints.bitmapPaint.setAlpha(0);
            }
            else
            {
                host.paints.bitmapPaint.setAlpha(255);
            }

            task.drawBitmapSafe(drawable.bitmap,
                rect,
                host.paints.bitmapPaint);
        }
        catch (final Exception ex)
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public SlideDrawer(ParticleBuilder host, int index, RectF rect, float dx, float dy, RectF limit, Piece drawable)
    {
        this.host = host;
        this.index = index;
        this.rect = rect;
        this.dx = dx;
        this.dy = dy;
        this.limit = limit;
        this.drawable = drawable;
    }
}
