/*
 * One small task object runs several unrelated per-frame jobs, chosen by mode and by which
 * interface method is called. draw shows the next ArcTrail image or fades a GlowStroke ring.
 * onItemChanged moves a bitmap between two points, plays a GIF with a flying labeled icon, or
 * draws an inset ShapeRect cell. perform forwards to a static SideSheetBehavior helper. In each
 * branch step is the frame number, and positions and sizes are derived from it.
 */
package app.bubble2;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.effect.DialogController;
import app.effect.ShapeRect;
import app.game2.TileCell;
import app.gifts.StateHolder;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.google.android.material.sidesheet.SideSheetBehavior;

import pl.droidsonroids.gif.GifDrawable;

/**
 * mode picks the type of target. In draw, 0 is an ArcTrail and anything else a GlowStroke. In
 * onItemChanged, 3 is a StateHolder, 4 a DialogController and anything else a ShapeRect.
 */
public final class OverlayTask implements DrawCallback, AccessibilityViewCommand, SelectionListener {

    public final int mode;

    public final Object target;

    public final int step;

    public OverlayTask(Object target, int step, int mode) {
        this.mode = mode;
        this.target = target;
        this.step = step;
    }

    @Override
    public void draw(Renderer render) {
        switch (this.mode) {
            case 0: {
                int step = this.step;
                ArcTrail effect = (ArcTrail) this.target;
                int next = step + 1;
                try {
                    // Uses the rectangle for step + 1 and draws the next frame of the combo
                    // timer's second element, with the scheduler's tertiary object as the paint.
                    RectF rectF = effect.rectAt(next);
                    render.drawImage(effect.comboTimer.second.nextFrame(), null, rectF, (Paint) effect.scheduler.tertiary);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                GlowStroke ripple = (GlowStroke) this.target;
                try {
                    int size = ripple.strokeWidth;
                    int step = this.step;
                    // The radius falls by 2 * size / 5 per step, floored at half of size: size 10
                    // gives 28 at step 3, 8 at step 8, and 5 from step 9 on.
                    float radius = (20 - step * 2) * size / 5.0f;
                    float half = ((float) size) / 2.0f;
                    if (radius < half) {
                        radius = half;
                    }
                    // The line width falls by 4 per step from 80, floored at a tenth of size.
                    float strokeWidth = (20 - step) * 4;
                    float minWidth = ((float) size) / 10.0f;
                    if (strokeWidth < minWidth) {
                        strokeWidth = minWidth;
                    }
                    // the ring fades out a bit more every frame
                    int alpha = ripple.alpha -= 10;
                    Paint paint = ripple.paint;
                    paint.setAlpha(alpha);
                    paint.setStrokeWidth(strokeWidth);
                    Point center = ripple.center;
                    render.canvas.drawCircle((float) center.x, (float) center.y, radius, paint);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // mode is ignored here; target must be a SideSheetBehavior or the cast throws.
        return SideSheetBehavior.a((SideSheetBehavior) this.target, this.step, view, arguments);
    }

    @Override
    public final void onItemChanged(Renderer render, boolean reset) {
        switch (this.mode) {
            case 3: {
                StateHolder holder = (StateHolder) this.target;
                // When reset is true nothing is drawn.
                if (!reset) {
                    // i is step + 1, so step 9 lands on end: start (0,0), end (100,50) and step 4
                    // give a top-left of (50,25), where a square of side holder.code is drawn.
                    int i = this.step + 1;
                    try {
                        RectF rectF = new RectF();
                        Point end = (Point) holder.state;
                        Point start = (Point) holder.second;
                        float steps = 10;
                        rectF.left = (end.x - start.x) / steps * ((float) i) + start.x;
                        rectF.top = (end.y - start.y) / steps * ((float) i) + start.y;
                        float size = holder.code;
                        rectF.right = rectF.left + size;
                        rectF.bottom = rectF.top + size;
                        render.drawBitmap((Bitmap) holder.third, rectF, null);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                return;
            }
            case 4: {
                DialogController controller = (DialogController) this.target;
                int frameIndex = this.step;
                if (!reset) {
                    try {
                        GifDrawable gifDrawable = (GifDrawable) controller.selectorState;
                        // The frame index wraps at the GIF's frame count, and the returned bitmap
                        // is recycled as soon as it is drawn.
                        Bitmap frameBitmap = gifDrawable.seekToFrameAndGet(frameIndex % gifDrawable.getNumberOfFrames());
                        render.drawBitmap(frameBitmap, (RectF) controller.pendingItem, null);
                        frameBitmap.recycle();
                        int frame = frameIndex + 1;
                        RectF iconRect = new RectF();
                        Point end = (Point) controller.queueState;
                        Point start = (Point) controller.listState;
                        float steps = 20;
                        // The icon center moves a twentieth of the way from listState toward
                        // queueState per frame and reaches it at frame 20.
                        float dx = (end.x - start.x) / steps;
                        float dy = (end.y - start.y) / steps;
                        // grows until frame 10, then shrinks, never below half size
                        float scale = ((float) frame) * 1.2f / 10.0f;
                        if (frame >= 10) {
                            scale = ((float) (22 - frame)) * 1.2f / 10.0f;
                        }
                        if (scale < 0.5f) {
                            scale = 0.5f;
                        }
                        // The icon is a square of side controller.state times scale, centered on
                        // the moving point.
                        float size = controller.state * scale;
                        float half = size / 2.0f;
                        iconRect.left = dx * ((float) frame) + (start.x - half);
                        iconRect.top = dy * ((float) frame) + (start.y - half);
                        iconRect.right = iconRect.left + size;
                        iconRect.bottom = iconRect.top + size;
                        render.drawBitmap((Bitmap) controller.host, iconRect, null);
                        float drawnWidth = iconRect.right - iconRect.left;
                        float quarter = drawnWidth / 4.0f;
                        // The label box is a strip a quarter of the icon's width tall, sitting
                        // directly above the icon, with text a sixth of that width.
                        iconRect.top = iconRect.top - quarter;
                        iconRect.bottom = iconRect.top + quarter;
                        ReactionOverlay overlay = (ReactionOverlay) controller.scoreCache;
                        String label = (String) controller.pendingView;
                        float textSize = drawnWidth / 6.0f;
                        overlay.drawLabel(render, label, textSize, iconRect, drawnWidth / 10.0f, textSize, textSize, Color.parseColor("#FF6F00"),
                                Color.parseColor("#FFE9D6"));
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                return;
            }
            default: {
                ShapeRect shape = (ShapeRect) this.target;
                TileCell cell = shape.sprite;
                int step = this.step;
                try {
                    if (!reset) {
                        // The cell's bitmap is drawn into the rect insetRect returns for this
                        // step, with the shape's paint.
                        RectF rectF = shape.insetRect(step);
                        render.drawBitmap(cell.bitmap, rectF, shape.paint);
                    }
                    boolean repeat = shape.mirrored;
                    // Without repeat, the cell is hidden from step 14 on, even on calls where reset
                    // skips drawing.
                    if (!repeat && step > 13) {
                        cell.visible = repeat;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
