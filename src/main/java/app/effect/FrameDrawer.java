/*
 * Draws one frame of a tile that moves between the two points in a shared BoardEffects, using the
 * mode and step fixed at construction. Mode 0 grows the tile from host towards activity and stores
 * the drawn rectangle in overlay. Any other mode shrinks the tile from activity back to host. Step
 * 0 also does a one-time setup whatever the value of starting, but drawing happens only when
 * starting is false.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.game2.ResultCache;
import app.game2.TileCell;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;
import app.live.ui.LiveBroadcastController;
import app.ui3.BoardEffects;

public final class FrameDrawer implements SelectionListener {

    /**
     * Shared state: host and activity are the end points, cellSize is the full tile size,
     * flexLayout is the tile, and game leads to the streamer's crack bitmaps.
     */
    public final BoardEffects state;
    public final int step;
    /**
     * 0 selects the growing animation, and every other value selects the shrinking one.
     */
    public final int mode;

    public FrameDrawer(BoardEffects effects, int step, int mode) {
        this.mode = mode;
        state = effects;
        this.step = step;
    }

    @Override
    public final void onItemChanged(Renderer renderer, boolean starting) {
        switch (mode) {
            case 0: {
                BoardEffects effects = state;
                TileCell sprite = (TileCell) effects.flexLayout;
                int step = this.step;
                try {
                    if (step == 0) {
                        sprite.setShown(true);
                    }
                    if (!starting) {
                        // moves the tile from host towards activity while it grows
                        RectF rect = new RectF();
                        // Example: with host (0,0), activity (120,240) and step 2, left is 30 and
                        // top is 60. At step 11 the corner reaches activity.
                        rect.left = (((Point) effects.activity).x - ((Point) effects.host).x) / 12f * (step + 1) + ((Point) effects.host).x;
                        rect.top = (((Point) effects.activity).y - ((Point) effects.host).y) / 12f * (step + 1) + ((Point) effects.host).y;
                        // The size grows in twelfths: with cellSize 48, step 0 is 4 pixels wide
                        // and step 11 is the full 48.
                        rect.right = rect.left + (float) (step + 1) /  12 * effects.cellSize;
                        rect.bottom = rect.top + (float) (step + 1) /  12 * effects.cellSize;
                        // The crack bitmap below is drawn at overlay, so it covers exactly the
                        // tile rectangle.
                        effects.overlay = rect;
                        renderer.drawBitmap(sprite.bitmap, rect, null);
                        Bitmap frame = ((LiveBroadcastController) ((ReactionOverlay) effects.game).state).streamer.getCrackBitmap(sprite);
                        if (frame != null) {
                            renderer.drawBitmap(frame, (RectF) effects.overlay, null);
                        }
                    }
                    return;
                } catch (Exception exc) {
                    // Failed casts or draws are reported instead of thrown to the caller.
                    CrashReporter.instance.logError(exc, true);
                }
                return;
            }
            default: {
                BoardEffects effects = this.state;
                TileCell sprite = (TileCell) effects.flexLayout;
                int step = this.step;
                try {
                    if (step == 0) {
                        // A null pendingView is skipped.
                        ResultCache cache = (ResultCache) effects.pendingView;
                        if (cache != null) {
                            cache.stale = false;
                        }
                    }
                    if (!starting) {
                        // moves the tile from activity towards host while it shrinks
                        step = step + 1;
                        RectF rect = new RectF();
                        rect.left = (((Point) effects.host).x - ((Point) effects.activity).x) / 12f * step + ((Point) effects.activity).x;
                        rect.top = (((Point) effects.host).y - ((Point) effects.activity).y) / 12f * step + ((Point) effects.activity).y;
                        // Example: with cellSize 48, step 1 gives 48 - 48/12 = 44, and step 12
                        // gives 48 - 48/1 = 0.
                        rect.right = rect.left + (effects.cellSize - (float) effects.cellSize / (13 - step));
                        rect.bottom = rect.top + (effects.cellSize - (float) effects.cellSize / (13 - step));
                        renderer.drawBitmap(sprite.bitmap, rect, null);
                        Bitmap sent = ((LiveBroadcastController) ((ReactionOverlay) effects.game).state).streamer.getCrackBitmap(sprite);
                        if (sent != null) {
                            renderer.drawBitmap(sent, rect, null);
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
