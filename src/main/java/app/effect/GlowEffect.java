/*
 * Draws one step of a glow. The first bitmap is fitted to its aspect ratio inside a rectangle that
 * starts large and closes onto the given bounds. The second bitmap is drawn in a rectangle that
 * the owner's ReactionOverlay derives from that enlarged one. Nothing is drawn when skipped is
 * true, and drawing errors are logged.
 */
package app.effect;

import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.live.overlay.ReactionOverlay;

import android.graphics.Bitmap;
import android.graphics.RectF;

import app.levels.SelectionListener;

public final class GlowEffect implements SelectionListener {
    public final RectF bounds;
    public final int step;
    public final Bitmap image;
    public final WeaponRenderer owner;
    public final int frame;
    public final Bitmap overlay;

    public GlowEffect(final WeaponRenderer game, final RectF rectF,
            final int steps, final int offset, final Bitmap bitmap,
            final Bitmap vignetteBitmap) {
        this.owner = game;
        this.bounds = rectF;
        // frame holds the total step count and step holds the current offset.
        this.frame = steps;
        this.step = offset;
        this.image = bitmap;
        this.overlay = vignetteBitmap;
    }

    @Override
    public final void onItemChanged(final Renderer renderer, final boolean skipped) {

        final RectF rectF = this.bounds;
        final int steps = this.frame;
        final int offset = this.step;
        final Bitmap bitmap = this.image;
        final Bitmap circleBitmap = this.overlay;

        final ReactionOverlay reactionOverlay = this.owner.context;

        if (skipped) {
            return;
        }
        try {
            final int width = Math.round(rectF.right - rectF.left);
            final RectF r = new RectF(); // Enlarge the rect by a margin that shrinks as the step advances
            // gain falls linearly to zero at the last step: width 100, steps 10 and offset 0 give
            // 30 * 9 = 270, while offset 9 gives 0.
            final float gain =
                    width * 3f / steps * (steps - (offset + 1));
            r.left = rectF.left - gain;
            r.top = rectF.top - gain;
            // right and bottom work out to left + width and top + width, so the rectangle grows up
            // and to the left while its bottom-right corner stays fixed; width is used for the
            // height too.
            r.right = r.left + width + gain;
            r.bottom = r.top + width + gain;
            final RectF effectRect = app.json.AppUtils2.copyRect(r);

            final float wRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            // For example, a 200x100 bitmap in a 300-high rectangle keeps 150 of height, trimming
            // 75 from top and bottom.
            if (wRatio > 1) { //W > H
                final float hRatio = (float) bitmap.getHeight() / bitmap.getWidth();
                final float draw_height = effectRect.height() * hRatio;
                final float hmargin = (effectRect.height() - draw_height) / 2;
                effectRect.top += hmargin;
                effectRect.bottom -= hmargin;
            } else if (wRatio < 1) { //W < H
                final float draw_width = effectRect.width() * wRatio;
                final float wmargin = (effectRect.width() - draw_width) / 2;
                effectRect.left += wmargin;
                effectRect.right -= wmargin;
            }

            renderer.drawBitmap(bitmap, effectRect, null);

            renderer.drawBitmap(circleBitmap, reactionOverlay.shrinkRect(r, .5f), null);
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
