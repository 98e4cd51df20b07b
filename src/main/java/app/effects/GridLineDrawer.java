/*
 * Draws one step of a connector animation between bounds and target: three parallel strokes plus a
 * rounded rectangle. They run vertically when mirrored is set and horizontally otherwise. The
 * stroke length grows with step over the first half of host.itemCount steps, while the input of
 * the alpha ramp rises and then falls across all steps. Widths, colors and alphas are written into
 * host.paints on every call, so the shared paints keep the last values set here.
 */
package app.effects;

import app.bubble.EventRelay;
import app.deviceinfo.CrashReporter;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

public final class GridLineDrawer implements FrameListener
{
    public final ParticleBuilder host;
    public final RectF bounds;
    public final int step;
    public final boolean mirrored;
    public final RectF target;
    public final int color;

    @Override
    public final void onFrame
    (
        EventRelay task
    )
    {

        try
        {
            // w sets both the line spacing (0, w/2 and w, integer-halved) and the stroke width.
            int w = Math.round(bounds.right - bounds.left);

            // Integer division: width 100 gives 100 / 3 = 33 and then 16.
            int size = w / 3 / 2;
            // Growth reaches full length halfway through: with itemCount 10, step 2 gives 3/10 * 2
            // = 0.6, and step 4 onward gives 1.
            float p = (float)(step + 1) / (host.itemCount);
            p *= 2.0f;
            if (p > 1.0f) { p = 1.0f; }

            // The first argument climbs as step+1 until step reaches itemCount/2, then falls as
            // itemCount-(step+1). With itemCount 10 it runs 1 to 5 and then 4 down to 0, always
            // against divisor 5.
            int alpha = (step < (host.itemCount / 2))
                        ? androidx.constraintlayout.motion.widget.a_2.a((float)(step + 1),
                            (host.itemCount / 2),
                            255.0F)
                        : androidx.constraintlayout.motion.widget.a_2.a(
                            (host.itemCount - (step + 1)),
                            (host.itemCount / 2),
                            255.0F);

            if (alpha > 255) { alpha = 255; }

            Path path;
            if (mirrored)
            {
                float left = bounds.left, top = bounds.top, targetLeft = target.left, bottom = target.bottom;
                // At p 0 the line end sits at target.bottom, and at p 1 it reaches bounds.top, so
                // the strokes grow upward from the target.
                float lineTop = (bottom - top) * (1.0f - p) + top;

                // Vertical
                path = host.paints.outerPath;
                path.reset();
                path.moveTo(targetLeft, bottom);
                path.lineTo(left, lineTop);

                path.moveTo(w / 2 + targetLeft, bottom);
                path.lineTo(w / 2 + left, lineTop);

                path.moveTo(targetLeft + w, bottom);
                path.lineTo(w + left, lineTop);

                // strokePaint draws the three lines at half alpha. altStrokePaint outlines the box
                // from the moving line end to target's bottom right at full alpha.
                host.paints.strokePaint.setStrokeWidth(size);
                host.paints.altStrokePaint.setStrokeWidth(size);

                host.paints.strokePaint.setColor(com.huawei.hms.activity.StringFormatter.strongColor((color)));
                host.paints.altStrokePaint.setColor(com.huawei.hms.activity.StringFormatter.lightColor((color)));

                host.paints.strokePaint.setAlpha(alpha / 2);
                host.paints.altStrokePaint.setAlpha(alpha);

                ((Canvas)task.target).drawPath(path,
                    host.paints.strokePaint);

                ((Canvas)task.target).drawRoundRect(
                    left,
                    lineTop,
                    target.right,
                    target.bottom,
                    16,
                    16,
                    host.paints.altStrokePaint);
            }
            else
            {
                float left = bounds.left, top = bounds.top, right = target.right, targetTop = target.top;
                // At p 0 the end x sits at bounds.left, and at p 1 it sits at target.right.
                float lineRight = (right - left) * p + left;

                // Horizontal
                path = host.paints.innerPath;
                path.reset();
                path.moveTo(left, top);
                path.lineTo(lineRight, targetTop);

                path.moveTo(left, w / 2 + top);
                path.lineTo(lineRight, w / 2 + targetTop);

                path.moveTo(left, top + w);
                path.lineTo(lineRight, targetTop + w);

                // fillPaint is given a stroke width here because it draws the three lines;
                // glowStrokePaint draws the box.
                host.paints.fillPaint.setStrokeWidth(size);
                host.paints.glowStrokePaint.setStrokeWidth(size);

                host.paints.fillPaint.setColor(com.huawei.hms.activity.StringFormatter.strongColor((color)));
                host.paints.glowStrokePaint.setColor(com.huawei.hms.activity.StringFormatter.lightColor((color)));

                host.paints.fillPaint.setAlpha(alpha / 2);
                host.paints.glowStrokePaint.setAlpha(alpha);

                ((Canvas)task.target).drawPath(path,
                    host.paints.fillPaint);

                ((Canvas)task.target).drawRoundRect(
                    left,
                    top,
                    lineRight,
                    target.bottom,
                    16,
                    16,
                    host.paints.glowStrokePaint);
            }

            // The shared path is emptied after drawing so its segments do not stay in host.paints
            // for the next user.
            path.reset();

        }
        catch (final Exception ex)
        {
            CrashReporter.instance.logError(ex, true);
        }
    }

    public GridLineDrawer(ParticleBuilder host, RectF bounds, int step, boolean mirrored, RectF target, int color)
    {
        this.host = host;
        this.bounds = bounds;
        this.step = step;
        this.mirrored = mirrored;
        this.target = target;
        this.color = color;
    }
}
