/*
 * Holds the shared state of one laser burst from a source tile to a list of target tiles, and
 * schedules its frames. buildTasks turns each target into up to sixteen mode-0 DrawTask slots
 * keyed by this effect's id. Those tasks read the colors, paints, path, random source and unitSize
 * from here and add to hitTiles when a target is first reached. All tasks of one burst therefore
 * share and change the same paints and path.
 */
package app.bubble2;

import app.broadcast.ui.BroadcastController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.game.Tile;
import app.gifts.GameHandler;
import app.json.AppUtils2;
import app.ui3.IndexUtils;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Random;

public final class LaserEffect {

    public final int strongColor;

    public final int softColor;

    public final GameHandler handler;

    public final long id;

    public final Tile sourceTile;

    /**
     * The list order sets each target's index, which decides when its frames start.
     */
    public final ArrayList targets;

    public final int unitSize;

    public final Paint thinPaint;

    public final Paint thickPaint;

    public final Paint fillPaint;

    public final Paint glowPaint;

    public final Paint bitmapPaint;

    public final Path path;

    public final Random random;

    /**
     * Target tiles whose hit sound has already played; the list starts empty and only grows.
     */
    public final ArrayList hitTiles;

    public LaserEffect(GameHandler handler, Tile sourceTile, ArrayList targets) {
        int baseColor = Color.argb(200, 240, 240, 240);
        this.strongColor = Color.argb(220, 144, 255, 255);
        this.softColor = Color.argb(220, 214, 255, 255);
        this.handler = handler;
        this.id = DateUtils.generateId();
        this.sourceTile = sourceTile;
        this.targets = targets;
        RectF rectF = AppUtils2.copyRect(sourceTile.bounds);
        this.unitSize = ((BroadcastController) handler.owner).sessionHolder.rowCount;
        new Point(Math.round(rectF.centerX()), Math.round(rectF.centerY()));
        this.thinPaint = new Paint();
        Paint.Style style = Paint.Style.STROKE;
        this.thinPaint.setStyle(style);
        this.thinPaint.setColor(baseColor);
        this.thickPaint = new Paint();
        this.thickPaint.setStyle(style);
        this.thickPaint.setColor(baseColor);
        this.fillPaint = new Paint();
        // -1 is opaque white.
        this.fillPaint.setColor(-1);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.glowPaint = new Paint();
        // glowPaint starts as a copy of fillPaint, then becomes a round-capped stroke with a
        // normal blur of radius 16.
        this.glowPaint.set(this.fillPaint);
        this.glowPaint.setColor(baseColor);
        this.glowPaint.setStyle(style);
        this.glowPaint.setStrokeJoin(Paint.Join.ROUND);
        this.glowPaint.setStrokeCap(Paint.Cap.ROUND);
        this.glowPaint.setMaskFilter(new BlurMaskFilter(16.0f, BlurMaskFilter.Blur.NORMAL));
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setDither(false);
        this.bitmapPaint.setFilterBitmap(false);
        this.path = new Path();
        this.random = new Random();
        this.hitTiles = new ArrayList<>();
    }

    public final ArrayList buildTasks() {
        ArrayList targets = this.targets;
        ArrayList list = new ArrayList<>();
        int index = 0;
        try {
            for (; index < targets.size(); index++) {
                Tile tile = (Tile) targets.get(index);
                float f;
                // fewer targets get a wider window of frames
                if (targets.size() <= 3) {
                    f = 2.0f;
                } else if (targets.size() <= 6) {
                    f = 1.8f;
                } else if (targets.size() <= 10) {
                    f = 1.5f;
                } else if (targets.size() <= 15) {
                    f = 1.2f;
                } else {
                    f = 1.0f;
                }
                for (int frameNo = 0; frameNo < 16; frameNo++) {
                    // The slot value is index + frameNo, so each target's frames sit one later
                    // than the previous target's.
                    long j = (long) (index + frameNo);
                    // The window runs from (index % 16) * f to (index % 16 + 5) * f, so after 16
                    // targets the windows repeat; the span is always 5 * f.
                    float windowStart = ((float) (index % 16)) * f;
                    float windowEnd = ((float) ((index % 16) + 5)) * f;
                    float frame = (float) frameNo;
                    int i;
                    if (frame >= windowStart && frame <= windowEnd) {
                        float span = windowEnd - windowStart;
                        if (span > 0.0f) {
                            // Percent is twice the rounded share of the window covered, capped at
                            // 100. With 3 targets (f 2) and index 1 the window is 2..12: frame 2
                            // gives 20, frame 3 gives 40, and frame 6 reaches 100. Frames outside
                            // the window get 0 and produce no task.
                            i = Math.round((frame - windowStart + 1.0f) * 100.0f / span) * 2;
                        } else {
                            i = 100;
                        }
                    } else {
                        i = 0;
                    }
                    if (i > 0) {
                        int percent = i > 100 ? 100 : i;
                        // A new random entry of the IndexUtils.copyPrefix(7) array is drawn for
                        // each task, so the halo color can change from frame to frame.
                        int color = IndexUtils.copyPrefix(7)[UiUtils.randomInRange(0, IndexUtils.copyPrefix(7).length - 1)];
                        DrawTask task = new DrawTask(this, tile, percent, color, 0);
                        list.add(GameHandler.createSlot(task, null, j, 30L, Long.valueOf(this.id)));
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    public final void randomizeStrokes(Paint paint, Paint paint2) {
        Random random = this.random;
        int size = this.unitSize;
        // r runs from 0 to round(unitSize / 12) - 1. A unitSize under 6 makes that bound zero, so
        // nextInt throws, and the calling DrawTask catches and logs it.
        int round = random.nextInt(Math.round(((float) size) / 12.0f));
        // When r is 0 both widths stay as they were. Otherwise the second paint is always at least
        // as wide as the first: unitSize 48 and r 2 give 4 and 5.
        if (round > 0) {
            float f = (float) round;
            paint.setStrokeWidth((f / 2.0f) + (((float) size) / 16.0f));
            paint2.setStrokeWidth((((float) size) / 16.0f) + f);
        }
    }
}
