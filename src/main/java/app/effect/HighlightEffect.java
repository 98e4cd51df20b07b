/*
 * Draws one step of a shot effect. The first bitmap is drawn semi-transparent in a scaled and
 * shifted copy of the bounds. An overlay bitmap is then drawn pushed further along the shot
 * direction. The ShotPlan supplies the damage, the direction signs and the ReactionOverlay used to
 * scale rectangles, and index over total sets how far along this step sits.
 */
package app.effect;

import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.levels.SelectionListener;
import app.levels.ShotPlan;
import app.live.overlay.ReactionOverlay;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

public final class HighlightEffect implements SelectionListener {
    public final RectF bounds;
    public final Bitmap bitmap;
    public final int index;
    public final Paint paint;
    public final ShotPlan scene;
    public final int total;
    public final Bitmap overlayBitmap;

    public HighlightEffect(ShotPlan scene, RectF bounds, int index,
            int total, Paint paint,
            Bitmap bitmap, Bitmap overlayBitmap) {
        this.scene = scene;
        this.bounds = bounds;
        this.index = index;
        this.total = total;
        this.paint = paint;
        this.bitmap = bitmap;
        this.overlayBitmap = overlayBitmap;
    }

    @Override
    public final void onItemChanged(final Renderer renderer, final boolean skipped) {

        final RectF bounds = this.bounds;
        final int index = this.index;
        final int total = this.total;
        final Paint paint = this.paint;
        final Bitmap bitmap = this.bitmap;
        final Bitmap overlayBitmap = this.overlayBitmap;
        final ShotPlan scene = this.scene;
        final ReactionOverlay overlay = (ReactionOverlay) scene.payload;

        if (!skipped) {
            try {

                // With index 2 and total 4, ratio is 0.5: the scale factor is 1.3 and the offset
                // is 0.5 * damage * 2 = damage, multiplied by each direction sign.
                final float ratio = (float) index / total;
                RectF rect = overlay.expandRect(bounds, 0.8f + ratio);
                final float offset = ratio * scene.damage * 2f;

                // Shift the rect along the shot direction
                rect.left += offset * scene.horizontalSign;
                rect.top += offset * scene.verticalSign;
                rect.right += offset * scene.horizontalSign;
                rect.bottom += offset * scene.verticalSign;

                // This changes the caller's Paint object, so the alpha of 200 stays set after this
                // call.
                paint.setAlpha(200);

                // A null bitmap skips only this draw; the overlay below is still drawn.
                if (bitmap != null) {
                    renderer.drawBitmap(bitmap, rect, paint);
                }

                rect = ReactionOverlay.shrinkRect(rect, 0.8f);
                // The overlay moves a further half of its shrunk width along the same signs on
                // both axes.
                final float halfWidth = rect.width() / 2f;
                rect.top += halfWidth * scene.verticalSign;
                rect.bottom += halfWidth * scene.verticalSign;
                rect.left += halfWidth * scene.horizontalSign;
                rect.right += halfWidth * scene.horizontalSign;

                renderer.drawBitmap(overlayBitmap, rect, null);
            } catch (final Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
