/*
 * Draws two kinds of tile effects, chosen by which constructor built the object. The
 * ParticleBuilder constructor feeds onFrame, which draws a jittered link from rect1's center
 * toward extra's center and a glow circle at the far end. When highlight is set, it also draws a
 * glow and the element bitmap at the source. The Bitmap and Paint constructor feeds onItemChanged,
 * which floats elementBitmap and source upward, fades them and recycles elementBitmap on frame 29.
 * source and extra are stored as Object and cast in each callback.
 */
package app.effects;

import app.bubble.EventRelay;
import app.bubble.Renderer;
import app.json.AppUtils2;
import app.levels.SelectionListener;
import app.deviceinfo.CrashReporter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

public final class RippleRenderer implements FrameListener, SelectionListener
{
    public final RectF rect1;
    public final Bitmap elementBitmap;
    /**
     * A percentage of the way to the target in onFrame; pixels per frame in onItemChanged.
     */
    public final int progress;
    /**
     * Used as a color value in onFrame and as a frame counter in onItemChanged, where 29 is the
     * frame that recycles the bitmap.
     */
    public final int frame;
    public final boolean highlight;
    public final Object source;
    public final Object extra;

    /**
     * Sets up the onItemChanged role: source is the image drawn beside elementBitmap, and extra is
     * the paint whose alpha is set.
     */
    public RippleRenderer
    (
        RectF rect1,
        Bitmap elementBitmap,
        int progress,
        int frame,
        boolean highlight,
        Bitmap source,
        Paint extra
    )
    {
        this.rect1 = rect1;
        this.elementBitmap = elementBitmap;
        this.progress = progress;
        this.frame = frame;
        this.highlight = highlight;
        this.source = source;
        this.extra = extra;
    }

    /**
     * Sets up the onFrame role, with the owner of the shared paints and random generator as source
     * and the target rect as extra.
     */
    public RippleRenderer
    (
        ParticleBuilder source,
        RectF rect1,
        RectF extra,
        int progress,
        int frame,
        boolean highlight,
        Bitmap elementBitmap
    )
    {
        this.source = source;
        this.rect1 = rect1;
        this.extra = extra;
        this.progress = progress;
        this.frame = frame;
        this.highlight = highlight;
        this.elementBitmap = elementBitmap;
    }

    @Override
    public final void onFrame
    (
        EventRelay task
    )
    {
        // These casts run before the try, so an object from the other constructor throws a
        // ClassCastException to the caller instead of being logged.
        RectF rect2 = (RectF)extra;
        ParticleBuilder owner = (ParticleBuilder)source;

        try
        {
            float w = rect1.right - rect1.left;

            owner.randomizeStrokeWidth(w, owner.paints.outerStrokePaint, owner.paints.innerStrokePaint);
            owner.randomizeStrokeWidth(w, owner.paints.outerGlowPaint, owner.paints.innerGlowPaint);
            owner.paints.outerStrokePaint.setColor(owner.accentColor);
            owner.paints.innerStrokePaint.setColor(owner.lightAccentColor);

            // Both centers use rect1's half width, so the target rect is treated as the same size
            // as the source.
            float half = w / 2.0f;
            float startX = rect1.left + half;
            float startY = rect1.top + half;
            float endX = rect2.left + half;
            float endY = rect2.top + half;

            // Only progress percent of the distance is covered: progress 50 ends the path halfway
            // between the centers.
            float deltaY = (endY - startY) * progress / 100.0f;

            owner.paints.borderPath.reset();
            owner.paints.borderPath.moveTo(startX, startY);

            // Piecewise quadratic curve from the source towards the target
            Point previous = new Point();
            Point control = new Point();
            float deltaX = (endX - startX) * progress / 100.0f;
            Point current = new Point(Math.round(startX), Math.round(startY));

            previous.x = Math.round(startX);
            previous.x = Math.round(startY);

            // The span is cut into 8 steps; the loop emits 6 curves ending at steps 2 to 7, and
            // the closing curve below reaches step 8.
            float stepX = deltaX / 8;
            float stepY = deltaY / 8;

            // Random offsets alternating from side to side
            for (int i = 0; i < 6; i++)
            {
                float x = (i + 1) * stepX;
                float y = (i + 1) * stepY;
                float nextX = (i + 2) * stepX;
                float nextY = (i + 2) * stepY;

                // The jitter is applied across the main direction: along y when the link is mostly
                // horizontal, along x otherwise, scaled by the step on that cross axis.
                boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);
                float cellSize = horizontal ? Math.abs(stepY) : Math.abs(stepX);

                // Example: start (0,0), target center (160,40) and progress 100 give steps of 20
                // and 5. The link counts as horizontal, so each raw y offset stays under 7 pixels.
                float openingPosition = owner.random.nextFloat() * 1.4f * cellSize;
                // Even segments bend to one side and odd ones to the other.
                if (i % 2 == 0)
                {
                    openingPosition = -openingPosition;
                }

                // Offsets below w/3 or above w are replaced by a random whole number below w/3 or
                // below w, keeping the sign. If w is under 1.5, the bound rounds to 0, nextInt
                // throws, and the frame is logged instead of drawn.
                float minOpening = w / 3.0f;
                if (Math.abs(openingPosition) < minOpening)
                {
                    openingPosition = owner.random.nextInt(Math.round(minOpening))
                                      * (openingPosition < 0.0f ? -1 : 1);
                }
                else
                if (Math.abs(openingPosition) > w)
                {
                    openingPosition = owner.random.nextInt(Math.round(w))
                                      * (openingPosition < 0.0f ? -1 : 1);
                }

                if (horizontal)
                {
                    y -= openingPosition;
                }
                else
                {
                    x -= openingPosition;
                }

                control.x = Math.round(x + startX);
                control.y = Math.round(y + startY);
                current.x = Math.round(nextX + startX);
                current.y = Math.round(nextY + startY);
                owner.paints.borderPath.quadTo(control.x, control.y, current.x, current.y);
            }

            // The closing curve reuses the last control point and lands exactly on the end point
            // set by progress.
            current.x = Math.round(startX + deltaX);
            current.y = Math.round(startY + deltaY);
            owner.paints.borderPath.quadTo(control.x, control.y, current.x, current.y);

            // Alpha grows with the progress, kept between 120 and 255
            int alpha = progress * 510 / 100;
            // Integer math: progress 10 gives 51, raised to 120; progress 30 gives 153; progress
            // 50 and above reach 255.
            if (alpha < 120) { alpha = 120; }
            if (alpha > 255) { alpha = 255; }

            owner.paints.innerStrokePaint.setAlpha(alpha);
            owner.paints.outerStrokePaint.setAlpha(alpha);
            owner.paints.innerGlowPaint.setAlpha(alpha);
            owner.paints.innerGlowPaint.setStyle(Paint.Style.FILL);
            // Here frame is used as a color, and FILL makes the glow paint paint solid discs for
            // the circles below.
            owner.paints.innerGlowPaint.setColor(com.huawei.hms.activity.StringFormatter.lightColor(frame));

            // Circle at the target
            float amplitude = w / 3.0f;
            // The radius is w/3 plus a random whole number below w/3, so it falls between w/3 and
            // about 2w/3.
            float radius = amplitude + owner.random.nextInt(Math.round(amplitude));

            ((Canvas)task.target).drawCircle(endX, endY,
                radius,
                owner.paints.innerGlowPaint);

            // Draw source tile icon
            if (highlight)
            {
                owner.paints.innerGlowPaint.setColor(com.huawei.hms.activity.StringFormatter.strongColor(frame));
                // The source glow is larger: round(0.7w) plus a random amount below half the
                // width.
                float dropRadius = Math.round(w * 0.7)
                                   + owner.random.nextInt(Math.round(half));

                ((Canvas)task.target).drawCircle(startX,
                    startY,
                    dropRadius,
                    owner.paints.innerGlowPaint);

                // This top-left equals rect1's corner, so the bitmap is drawn there at its own
                // unscaled size.
                float topLeftX = startX - half;
                float topLeftY = startY - half;

                Paint mipMap = owner.paints.bitmapPaint;
                // A recycled bitmap cannot be drawn, so it is skipped.
                if (!elementBitmap.isRecycled())
                {
                    ((Canvas)task.target).drawBitmap(elementBitmap, topLeftX, topLeftY, mipMap);
                }
            }

            // Only a completed link is drawn with innerStrokePaint.
            if (progress >= 100)
            {
                ((Canvas)task.target).drawPath(owner.paints.borderPath,
                    owner.paints.innerStrokePaint);
            }
            else
            {
                ((Canvas)task.target).drawPath(owner.paints.borderPath,
                    owner.paints.outerStrokePaint);
            }

        }
        catch (Exception ex)
        {
            CrashReporter.instance.logError(ex, true);
        }

    }

    @Override
    public final void onItemChanged
    (
        Renderer api,
        boolean inProgress
    )
    {
        // These casts also run before the try, so a mismatched object throws to the caller.
        Paint paint = (Paint)extra;
        Bitmap selectedImage = (Bitmap)source;

        if (!inProgress)
        {
            try
            {
                int tileWidth = Math.round(rect1.right - rect1.left);
                int tileHeight = Math.round(rect1.bottom - rect1.top);

                RectF rect2 = new RectF();

                // The bitmap is centered horizontally. Vertically the formula uses twice its
                // height, which places it half a bitmap above center. These ints divide as
                // integers.
                rect2.left = rect1.left + (tileWidth - elementBitmap.getWidth()) / 2;
                rect2.top = rect1.top + (tileHeight - elementBitmap.getHeight() * 2) / 2;
                // Rises progress pixels per frame: progress 3 at frame 10 lifts it 30 pixels.
                rect2.top -= (progress * frame);
                rect2.right = rect2.left + elementBitmap.getWidth();
                rect2.bottom = rect2.top + elementBitmap.getHeight();

                if (highlight)
                {
                    float width = rect2.right - rect2.left;
                    // Shifts left by 1.2 times both widths when that keeps the left edge above 0;
                    // otherwise shifts right by the same amount. The width is kept.
                    if (rect2.left - (selectedImage.getWidth() + elementBitmap.getWidth()) * 1.2f > 0)
                    {
                        rect2.left -= (selectedImage.getWidth() + elementBitmap.getWidth()) * 1.2f;
                    }
                    else
                    {
                        rect2.left = (selectedImage.getWidth() + elementBitmap.getWidth()) * 1.2f + rect2.left;
                    }

                    rect2.right = rect2.left + width;
                }

                // Alpha is only capped at 255 here, with no lower bound, unlike the link in
                // onFrame.
                int alpha = androidx.constraintlayout.motion.widget.a_2.a(30 - frame, 30, 600.0F);

                if (alpha > 255) { alpha = 255; }
                paint.setAlpha(alpha);

                if (!elementBitmap.isRecycled())
                {
                    // selectedImage is placed with its right edge on elementBitmap's left edge and
                    // centered on it vertically.
                    RectF rect3 = AppUtils2.copyRect(rect2);
                    rect3.top -= (selectedImage.getHeight() - elementBitmap.getHeight()) / 2.0f;

                    rect3.left -= selectedImage.getWidth() * 1.0f;
                    rect3.right = rect3.left + selectedImage.getWidth();
                    rect3.bottom = rect3.top + selectedImage.getHeight();

                    api.drawBitmap(selectedImage,
                        rect3,
                        paint);

                    api.drawBitmap(elementBitmap,
                        rect2,
                        paint);

                    // Recycle the bitmap after the last frame
                    if (frame == 29
                        && !elementBitmap.isRecycled())
                    {
                        elementBitmap.recycle();
                    }
                }

            }
            catch (Exception ex)
            {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }
}
