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
                    // The integer product comes before the division, e.g. size 30 and step 2 give
                    // 96. The radius is never below size/2.
                    float radius = (20 - step * 2) * size / 5.0f;
                    float half = ((float) size) / 2.0f;
                    if (radius < half) {
                        radius = half;
                    }
                    // Step 2 gives 72; the width is never below size/10.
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
        return SideSheetBehavior.a((SideSheetBehavior) this.target, this.step, view, arguments);
    }

    @Override
    public final void onItemChanged(Renderer render, boolean z) {
        switch (this.mode) {
            case 3: {
                StateHolder holder = (StateHolder) this.target;
                // When z is true nothing is drawn.
                if (!z) {
                    // Moves from second to state in ten steps; step 9 lands on state. With second
                    // (0, 0), state (100, 50) and step 4, the square's corner is at (50, 25), with
                    // side code.
                    int i = this.step + 1;
                    try {
                        RectF rectF = new RectF();
                        Point point = (Point) holder.state;
                        Point point2 = (Point) holder.second;
                        float steps = 10;
                        rectF.left = (point.x - point2.x) / steps * ((float) i) + point2.x;
                        rectF.top = (point.y - point2.y) / steps * ((float) i) + point2.y;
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
                int i2 = this.step;
                if (!z) {
                    try {
                        GifDrawable gifDrawable = (GifDrawable) controller.selectorState;
                        // The frame index wraps by the frame count; a GIF with no frames throws on
                        // the modulo, and the exception is logged. The bitmap is recycled right
                        // after drawing, so it is not kept.
                        Bitmap seekToFrameAndGet = gifDrawable.seekToFrameAndGet(i2 % gifDrawable.getNumberOfFrames());
                        render.drawBitmap(seekToFrameAndGet, (RectF) controller.pendingItem, null);
                        seekToFrameAndGet.recycle();
                        int i3 = i2 + 1;
                        RectF rectF2 = new RectF();
                        Point point3 = (Point) controller.queueState;
                        Point point4 = (Point) controller.listState;
                        // Moves from listState to queueState in 20 steps, centred on the moving
                        // point.
                        float steps = 20;
                        float dx = (point3.x - point4.x) / steps;
                        float dy = (point3.y - point4.y) / steps;
                        // grows until frame 10, then shrinks, never below half size
                        float f2 = ((float) i3) * 1.2f / 10.0f;
                        // The factor rises 0.12 per frame up to 1.08 at frame 9, jumps to 1.44 at
                        // frame 10, then falls by 0.12 per frame. Frame 18 gives 0.48, raised to
                        // 0.5.
                        if (i3 >= 10) {
                            f2 = ((float) (22 - i3)) * 1.2f / 10.0f;
                        }
                        if (f2 < 0.5f) {
                            f2 = 0.5f;
                        }
                        float size = controller.state * f2;
                        float half = size / 2.0f;
                        rectF2.left = dx * ((float) i3) + (point4.x - half);
                        rectF2.top = dy * ((float) i3) + (point4.y - half);
                        rectF2.right = rectF2.left + size;
                        rectF2.bottom = rectF2.top + size;
                        render.drawBitmap((Bitmap) controller.host, rectF2, null);
                        float f3 = rectF2.right - rectF2.left;
                        float quarter = f3 / 4.0f;
                        // The label strip is a quarter of the drawn width high and sits right
                        // above the image: its bottom is the image's old top.
                        rectF2.top = rectF2.top - quarter;
                        rectF2.bottom = rectF2.top + quarter;
                        ReactionOverlay overlay = (ReactionOverlay) controller.scoreCache;
                        String str = (String) controller.pendingView;
                        float f4 = f3 / 6.0f;
                        overlay.drawLabel(render, str, f4, rectF2, f3 / 10.0f, f4, f4, Color.parseColor("#FF6F00"),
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
                int i3 = this.step;
                try {
                    if (!z) {
                        RectF rectF = shape.insetRect(i3);
                        render.drawBitmap(cell.bitmap, rectF, shape.paint);
                    }
                    boolean repeat = shape.mirrored;
                    // Without repeat, the cell is hidden from step 14 on, even on calls where z
                    // skips drawing.
                    if (!repeat && i3 > 13) {
                        cell.visible = repeat;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }
}
