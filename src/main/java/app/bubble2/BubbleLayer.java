/*
 * Builds scheduled animation slots for a bubble shown over one board tile, and works out the
 * square the bubble fills as it grows and shrinks. The constructor reads board sizes from the
 * session controller behind the handler's owner and fixes the tile's rounded center. The two build
 * methods wrap frame arrays in OverlayCallback slots through GameHandler.createSlot. nextRect
 * keeps rect and currentSize between calls, so a growing call must come before any shrinking one.
 */
package app.bubble2;

import app.bubble.BubbleBoardController;
import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.game.BubbleType;
import app.game.Tile;
import app.gifts.GameHandler;
import app.group.FrameInfo;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

public final class BubbleLayer {

    /**
     * A growing nextRect call replaces this object, while a shrinking call edits it in place, so a
     * caller that keeps the returned reference sees later shrinks but not later growth.
     */
    public RectF rect;

    public RectF spareRect;

    public float currentSize;

    public final GameHandler handler;

    public final long id;

    public final int unitSize;

    public final float shrinkStep;

    public final Point center;

    public final Point anchor;

    public BubbleLayer(GameHandler handler, Tile tileEntry) {
        this.handler = handler;
        this.id = DateUtils.generateId();
        // Throws ClassCastException out of the constructor if handler.owner is not a
        // BroadcastController; nothing here catches it.
        BubbleBoardController controller = ((BroadcastController) handler.owner).sessionHolder;
        this.unitSize = controller.rowCount;
        int width = controller.cellSize;
        int i = controller.cellSize;
        // Each shrinking call moves every edge inward by this much, so the side loses twice this
        // value per call.
        this.shrinkStep = controller.horizontalGap * 4;
        this.center = new Point(Math.round(tileEntry.bounds.centerX()), Math.round(tileEntry.bounds.centerY()));
        // With cellSize 50 the anchor is (25, 15).
        this.anchor = new Point(width / 2, Math.round(((float) i) * 0.3f));
    }

    public final ArrayList buildIntroTasks() {
        GameHandler handler = this.handler;
        ArrayList list = new ArrayList<>();
        try {
            FrameInfo[] frames = ((BroadcastController) handler.owner).eventHandler.loadBubbleFrames(BubbleType.KEY_BUBBLE, false);
            // delay of the last forward frame; the reversed frames continue from it
            long last = 0L;
            for (int i = 0; i < frames.length; i++) {
                FrameInfo frameInfo = frames[i];
                int count = frames.length;
                OverlayCallback callback = new OverlayCallback(this, false, i, count, true, frameInfo);
                Long valueOf = Long.valueOf(this.id);
                last = i;
                // Forward frames get 0, 1, 2 and so on as createSlot's third argument; with three
                // frames the reversed run below gets 2, 3, 4.
                list.add(GameHandler.createSlot(callback, null, last, 0L, valueOf));
            }
            for (int i3 = 0; i3 < frames.length; i3++) {
                FrameInfo frameInfo2 = frames[frames.length - i3 - 1];
                int count = frames.length;
                OverlayCallback callback2 = new OverlayCallback(this, false, i3, count, false, frameInfo2);
                Long valueOf2 = Long.valueOf(this.id);
                list.add(GameHandler.createSlot(callback2, null, last + i3, 0L, valueOf2));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    public final ArrayList buildOutroTasks() {
        GameHandler handler = this.handler;
        ArrayList list = new ArrayList<>();
        try {
            FrameInfo[] allFrames = ((BroadcastController) handler.owner).eventHandler.loadCandySuccessKeyFrames();
            for (int i = 0; i < allFrames.length; i++) {
                FrameInfo frameInfo = allFrames[i];
                int count = allFrames.length;
                OverlayCallback callback = new OverlayCallback(this, true, i, count, false, frameInfo);
                // Intro slots are keyed by id and these by id + 100, so the two groups carry
                // different keys.
                Long valueOf = Long.valueOf(this.id + 100L);
                list.add(GameHandler.createSlot(callback, null, i, 60L, valueOf));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    public final RectF nextRect(int i, boolean z) {
        if (z) {
            RectF rectF = new RectF();
            this.rect = rectF;
            float size = (float) this.unitSize;
            // Growth per call is 20 * unitSize / i, capped at twice unitSize: with unitSize 60 and
            // i 40 the side goes 30, 60, 90, 120, then stays at 120.
            this.currentSize = 20.0f * size / i + this.currentSize;
            float max = size * 2.0f;
            if (this.currentSize > max) {
                this.currentSize = max;
            }
            Point point = this.center;
            float half = this.currentSize / 2.0f;
            rectF.left = ((float) point.x) - half;
            rectF.top = ((float) point.y) - half;
            rectF.right = rectF.left + this.currentSize;
            rectF.bottom = rectF.top + this.currentSize;
        } else {
            // rect starts null, so this branch needs an earlier growing call.
            RectF rectF2 = this.rect;
            rectF2.left += this.shrinkStep;
            rectF2.top += this.shrinkStep;
            rectF2.right -= this.shrinkStep;
            rectF2.bottom -= this.shrinkStep;
        }
        return this.rect;
    }
}
