/*
 * Draws one halo frame for a BubbleLayer. The rectangle is either one that the layer keeps and
 * reuses, or one the layer computes on each call from radius and flag. The constructor only
 * captures arguments, all work happens in draw, and errors are logged instead of thrown.
 */
package app.bubble2;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;

public final class HaloDrawer implements DrawCallback {
    public final boolean cached;
    public final int radius;
    public final boolean flag;
    public final BubbleLayer owner;
    public final FrameInfo image;

    public HaloDrawer(BubbleLayer bubbleLayer, boolean cached, int index, int radius, boolean flag, FrameInfo image) {
        this.owner = bubbleLayer;
        this.cached = cached;
        this.radius = radius;
        this.flag = flag;
        this.image = image;
    }

    @Override // app.bubble.DrawCallback
    public final void draw(Renderer renderer) {
        int currentRadius = this.radius;
        boolean currentFlag = this.flag;
        FrameInfo frameInfo = this.image;
        BubbleLayer bubbleLayer = this.owner;
        bubbleLayer.getClass();
        boolean useCached = this.cached;
        try {
            RectF rect;
            if (useCached) {
                // Built lazily once and stored on the layer, so every cached drawer shares it.
                // With unitSize 10, side is 30 and the rect spans from anchor - 15 to anchor + 45
                // on each axis.
                if (bubbleLayer.spareRect == null) {
                    int side = bubbleLayer.unitSize * 3;
                    Point anchor = bubbleLayer.anchor;
                    bubbleLayer.spareRect = new RectF(anchor.x - (side / 2), anchor.y - (side / 2), anchor.x + (side * 1.5f), anchor.y + (side * 1.5f));
                }
                rect = bubbleLayer.spareRect;
            } else {
                rect = bubbleLayer.nextRect(currentRadius, currentFlag);
            }
            renderer.drawImage(frameInfo, null, rect, (Paint) bubbleLayer.handler.secondary);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
