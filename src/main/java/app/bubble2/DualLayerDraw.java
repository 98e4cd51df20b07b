/*
 * Draws one image with an optional faint second layer, for two different hosts. draw works when
 * owner is a GameHandler and the images are FrameInfo; onItemChanged works when owner is a
 * ReactionOverlay and the images are Bitmaps. In both, the main layer is drawn through the host's
 * shared paint at full alpha with scale argument 1, and the overlay at alpha 48 with argument 2.
 */
package app.bubble2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;
import app.group.FrameInfo;
import app.json.AppUtils2;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;

public final class DualLayerDraw implements DrawCallback, SelectionListener {

    public final Object owner;
    public final int index;
    public final RectF bounds;
    public final Object bitmap;
    public final Object overlay;

    public DualLayerDraw(Object owner, int index, RectF bounds, Object bitmap, Object overlay) {
        this.owner = owner;
        this.index = index;
        this.bounds = bounds;
        this.bitmap = bitmap;
        this.overlay = overlay;
    }

    @Override
    public void draw(Renderer renderer) {
        GameHandler gameHandler = (GameHandler) this.owner;
        gameHandler.getClass();
        try {
            ((Paint) gameHandler.tertiary).setAlpha(255);
            RectF rectF = AppUtils2.copyRect(this.bounds);
            GameHandler.scaleRect(rectF, this.index, 1);
            renderer.drawImage((FrameInfo) this.bitmap, null, rectF, ((Paint) gameHandler.tertiary));
            // With no overlay, only the main layer is drawn and the paint stays at 255.
            if (((FrameInfo) this.overlay) == null) {
                return;
            }
            RectF rectF2 = AppUtils2.copyRect(this.bounds);
            GameHandler.scaleRect(rectF2, this.index, 2);
            ((Paint) gameHandler.tertiary).setAlpha(48);
            renderer.drawImage((FrameInfo) this.overlay, null, rectF2, ((Paint) gameHandler.tertiary));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onItemChanged(Renderer renderer, boolean cancelled) {
        // The owner casts here and in draw sit outside the try, so a wrong owner type escapes as
        // ClassCastException rather than being logged.
        ReactionOverlay reactionOverlay = (ReactionOverlay) this.owner;
        reactionOverlay.getClass();
        // When cancelled is true, nothing is drawn and the paint is left as it was.
        if (!cancelled) {
            try {
                ((Paint) reactionOverlay.store).setAlpha(255);
                RectF rectF = AppUtils2.copyRect(this.bounds);
                ReactionOverlay.scaleRectForStep(rectF, this.index, 1);
                renderer.drawBitmap((Bitmap) this.bitmap, rectF, (Paint) reactionOverlay.store);
                Bitmap bitmap = (Bitmap) this.overlay;
                if (bitmap == null) {
                    return;
                }
                RectF rectF2 = AppUtils2.copyRect(this.bounds);
                ReactionOverlay.scaleRectForStep(rectF2, this.index, 2);
                ((Paint) reactionOverlay.store).setAlpha(48);
                renderer.drawBitmap(bitmap, rectF2, (Paint) reactionOverlay.store);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
