/*
 * A multi-purpose frame callback whose mode decides how target, data and extra are read. draw
 * serves the mode-0 meteor use, drawing one frame of an array into a rect. onItemChanged draws a
 * photo flight for mode 2, a three-layer level-picker animation for mode 3, and a counter above an
 * area for any other mode, such as 4; in every branch, finished true means nothing is drawn.
 * invoke forwards a position-discontinuity event to an ExoPlayer AnalyticsListener.
 */
package app.bubble2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.util.ListenerSet;

import app.bubble.DrawCallback;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.game2.HealingItem;
import app.game2.TileCell;
import app.group.FrameInfo;
import app.json.AppUtils2;
import app.levels.LevelPicker;
import app.levels.SelectionListener;
import app.live.overlay.ReactionOverlay;
import app.ui.PhotoTask;
import app.ui3.BoardEffects;

public final class RenderTask implements DrawCallback, ListenerSet.Event, SelectionListener {

    public final int index;
    public final int mode;
    public final Object data;
    public final Object extra;
    public final Object target;

    /**
     * Mode 4 constructor: target is the BoardEffects, data the HealingItem and extra the area the
     * counter is drawn over.
     */
    public RenderTask(BoardEffects boardEffects, RectF rectF, int index, HealingItem healingItem) {
        this.mode = 4;
        this.target = boardEffects;
        this.extra = rectF;
        this.index = index;
        this.data = healingItem;
    }

    /**
     * Mode 0 constructor, used by draw: data is the frame array, index picks the frame and extra
     * is the destination rect.
     */
    public RenderTask(MeteorEffect meteorEffect, FrameInfo[] frameInfoArr, int idx, RectF rectF) {
        this.mode = 0;
        this.target = meteorEffect;
        this.data = frameInfoArr;
        this.index = idx;
        this.extra = rectF;
    }

    public RenderTask(Object target, int index, Object data, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void draw(Renderer renderer) {
        try {
            // Any mode other than 0 fails one of these casts; the catch below logs it and nothing
            // is drawn.
            FrameInfo[] frames = (FrameInfo[]) this.data;
            renderer.drawImage(frames[this.index], null, (RectF) this.extra, (Paint) ((MeteorEffect) this.target).host.secondary);
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
    }

    @Override
    public void onItemChanged(Renderer canvas, boolean finished) {
        int i = this.mode;
        if (i == 2) {
            PhotoTask photoTask = (PhotoTask) this.target;
            Point targetPoint = (Point) this.data;
            Bitmap[] bitmaps = (Bitmap[]) this.extra;

            if (!finished) {
                int index = this.index;
                int step = index + 1;
                try {
                    RectF rectF = new RectF();
                    int x = targetPoint.x;
                    Point extraPoint = (Point) photoTask.extra;
                    int startX = extraPoint.x;
                    int y = targetPoint.y;
                    int startY = extraPoint.y;
                    // Moves from photoTask.extra toward targetPoint in twentieths: start (0,0),
                    // target (200,100) and index 9 give step 10 and a top-left of (100, 50).
                    rectF.left = (((float) (x - startX)) / 20.0f * step) + ((float) startX);
                    rectF.top = (((float) (y - startY)) / 20.0f * step) + ((float) startY);
                    // Size grows from 2/20 of 1.5*width. With width 40, index 9 gives 33, and from
                    // index 12 on it is capped at 40.
                    float size = (((float) (index + 2)) / 20.0f) * (1.5f * ((float) photoTask.width));
                    if (size > ((float) photoTask.width)) {
                        size = (float) photoTask.width;
                    }
                    rectF.right = rectF.left + size;
                    rectF.bottom = rectF.top + size;
                    // Bitmaps are cycled by index; an empty array throws ArithmeticException,
                    // which is logged.
                    canvas.drawBitmap(bitmaps[index % bitmaps.length], rectF, null);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
            return;
        }
        if (i == 3) {
            Bitmap photo = (Bitmap) this.data;
            Bitmap thirdLayer = (Bitmap) this.extra;
            LevelPicker levelPicker = (LevelPicker) this.target;

            if (!finished) {
                try {
                    RectF photoRect = new RectF();
                    Point hostPoint = (Point) levelPicker.host;
                    Point levelsPoint = (Point) levelPicker.levels;
                    // Travel runs from levelPicker.levels toward levelPicker.host in 24 steps, so
                    // index 24 would centre the photo on host.
                    float stepX = (hostPoint.x - levelsPoint.x) / 24.0f;
                    float stepY = (hostPoint.y - levelsPoint.y) / 24.0f;
                    int index = this.index;
                    // Scale rises by 0.1 per index to 1.2 at index 12, then falls as
                    // (24-index)*0.1. It is never below 0.5, so index 3 gives 0.5 and index 20
                    // gives 0.5.
                    float scaleFactor = ((float) index) * 1.2f / 12.0f;
                    if (index >= 12) {
                        scaleFactor = ((float) (24 - index)) * 1.2f / 12.0f;
                    }
                    if (scaleFactor < 0.5f) {
                        scaleFactor = 0.5f;
                    }
                    float size = ((float) levelPicker.selectedIndex) * scaleFactor;
                    photoRect.left = (((float) index) * stepX) + (((float) levelsPoint.x) - (size / 2.0f));
                    photoRect.top = (((float) index) * stepY) + (((float) levelsPoint.y) - (size / 2.0f));
                    photoRect.right = photoRect.left + size;
                    photoRect.bottom = photoRect.top + size;
                    canvas.drawBitmap(photo, photoRect, (android.graphics.Paint) levelPicker.listener);
                    RectF scaledRect = AppUtils2.copyRect(photoRect);
                    // The second layer is a square of the photo's size placed one size up and to
                    // the left of it. A 60-pixel photo at (100,100) gives a layer at (40,40).
                    float shift = photoRect.right - photoRect.left;
                    scaledRect.left -= shift;
                    scaledRect.top -= shift;
                    scaledRect.right = scaledRect.left + Math.abs(shift);
                    scaledRect.bottom = scaledRect.top + Math.abs(shift);
                    canvas.drawBitmap(((TileCell) levelPicker.spinner).bitmap, scaledRect, (android.graphics.Paint) levelPicker.listener);
                    // The third layer comes from ReactionOverlay.shrinkRect with 0.7, is moved
                    // down by half the shift and is made square using its width.
                    RectF shrinkRect = ReactionOverlay.shrinkRect(scaledRect, 0.7f);
                    shrinkRect.top += shift / 2.0f;
                    shrinkRect.bottom = shrinkRect.top + (shrinkRect.right - shrinkRect.left);
                    canvas.drawBitmap(thirdLayer, shrinkRect, (android.graphics.Paint) levelPicker.listener);

                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                }
            }
            return;
        }


        // Every mode other than 2 and 3 lands here, and these casts run outside the try, so a
        // field layout other than mode 4's throws ClassCastException to the caller.
        RectF area = (RectF) this.extra;
        int index = this.index;
        HealingItem healingItem = (HealingItem) this.data;
        BoardEffects boardEffects = (BoardEffects) this.target;

        if (!finished) {
            try {
                RectF shieldRect = new RectF();
                shieldRect.left = area.left;
                // The counter rect keeps the area's width, sits index*cellSize/8 above area.top
                // and is half a cell tall: cellSize 80 and index 4 give 40 up and a height of 40.
                shieldRect.top = area.top - ((float) (index * 2 * boardEffects.cellSize)) / 16;
                shieldRect.right = area.right;
                shieldRect.bottom = shieldRect.top + (0.5f * ((float) boardEffects.cellSize));
                ((ReactionOverlay) boardEffects.overlay).drawCounter(canvas, healingItem.maxUses, boardEffects.cellSize, (shieldRect.right - shieldRect.left) / 4.0f, shieldRect);

            } catch (Exception e3) {
                CrashReporter.instance.logError(e3, true);
            }
        }
    }

    @Override
    public void invoke(Object event) {
        AnalyticsListener listener = (AnalyticsListener) event;
        // Forwards the four fields unchanged; mode is not checked here.
        // DefaultAnalyticsCollector's position-discontinuity event: the reason-only form, then the full one.
        listener.onPositionDiscontinuity((AnalyticsListener.EventTime) this.target, this.index);
        // Following AnalyticsListener's signature, data is the old position, extra the new one and
        // index the reason.
        listener.onPositionDiscontinuity(
                (AnalyticsListener.EventTime) this.target,
                (Player.PositionInfo) this.data,
                (Player.PositionInfo) this.extra,
                this.index
        );
    }


}
