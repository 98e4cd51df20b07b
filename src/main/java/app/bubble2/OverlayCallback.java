package app.bubble2;

import android.graphics.Paint;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;

/**
 * Draws one frame of a BubbleLayer's key-bubble animation, as DelayedDrawer does for particles
 * and trails. In the intro the layer's square grows while the frames run forward (grow set) and
 * shrinks again on the way back; the outro draws its frames over the square as it was left.
 * index is zero-based and count the number of frames in the pass.
 */
public final class OverlayCallback implements DrawCallback {
    public final BubbleLayer layer;
    public final boolean outro;
    public final int index;
    public final int count;
    public final boolean grow;
    public final FrameInfo image;

    public OverlayCallback(BubbleLayer layer, boolean outro, int index, int count, boolean grow, FrameInfo image) {
        this.layer = layer;
        this.outro = outro;
        this.index = index;
        this.count = count;
        this.grow = grow;
        this.image = image;
    }

    @Override // app.bubble.DrawCallback
    public final void draw(Renderer renderer) {
        try {
            BubbleLayer layer = this.layer;
            if (outro) {
                renderer.drawImage(image, null, layer.rect, (Paint) layer.handler.secondary);
            } else {
                renderer.drawImage(image, null, layer.nextRect(count, grow), (Paint) layer.handler.secondary);
            }
        } catch (Exception e) {
            // A failed frame is logged and skipped; later frames still draw.
            CrashReporter.instance.logError(e, true);
        }
    }
}
