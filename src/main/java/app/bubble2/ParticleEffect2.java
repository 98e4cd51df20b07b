/*
 * Holds the data for one animation step and renders it through whichever of three callbacks
 * matches the constructor that built it. draw paints a frame image that grows and rises. onFrame
 * draws a fading bitmap that climbs. onItemChanged draws a jagged beam toward a tile and, once per
 * tile, fires a mine shot at it. The five fields are untyped slots whose meaning depends on that
 * constructor. Each callback casts them before its try block, so calling a callback on an instance
 * built for another one throws to the caller instead of being logged.
 */
package app.bubble2;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import app.bubble.DrawCallback;
import app.bubble.EventRelay;
import app.bubble.Renderer;
import app.deviceinfo.CrashReporter;
import app.effect.StrokeEffects;
import app.effects.FrameListener;
import app.effects.ParticleBuilder;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.WeaponType;
import app.group.FrameInfo;
import app.levels.SelectionListener;
import app.levels.ShotPlan;
import app.levels.TurnCodec;
import app.live.overlay.ReactionOverlay;
import app.live.ui.LiveBroadcastController;

import java.util.ArrayList;
import java.util.Random;

public final class ParticleEffect2 implements DrawCallback, FrameListener, SelectionListener {

    /**
     * step and frame are the two per-step numbers. In draw they multiply into the upward shift,
     * and in onFrame they set the rise and the fade. In onItemChanged, step is the beam's progress
     * in percent and frame selects its colors.
     */
    public final int step;
    public final int frame;
    public final RectF bounds;
    /**
     * Per constructor, content and paint hold either FrameInfo and Paint (draw), Bitmap and
     * ParticleBuilder (onFrame), or TileData and StrokeEffects (onItemChanged).
     */
    public final Object content;
    public final Object paint;

    public ParticleEffect2(StrokeEffects owner, TileData frames, RectF checkedMask, int numParticles, int particleStep) {
        this.paint = owner;
        this.content = frames;
        this.bounds = checkedMask;
        this.step = numParticles;
        this.frame = particleStep;
    }

    public ParticleEffect2(int objectId, int objectType, RectF frameBounds, Paint framePaint, FrameInfo bitmapList) {
        this.step = objectId;
        this.frame = objectType;
        this.bounds = frameBounds;
        this.paint = framePaint;
        this.content = bitmapList;
    }

    public ParticleEffect2(ParticleBuilder parent, RectF areaRect, Bitmap inBitmap, int inId, int inIndex) {
        this.paint = parent;
        this.bounds = areaRect;
        this.content = inBitmap;
        this.step = inId;
        this.frame = inIndex;
    }

    @Override
    public void draw(Renderer renderer) {
        int objectId = step;
        int objectType = frame;
        RectF frameBounds = bounds;
        Paint framePaint = (Paint) paint;
        FrameInfo bitmapList = (FrameInfo) content;

        // The size ratio starts at 0.5, grows with objectType on a 30-step scale and is capped at
        // 1, while the image rises objectId*objectType pixels. Example: objectType 9 gives 0.5 +
        // 10/30 = 0.83, and objectType 14 or more gives full size. Scaling keeps the top-left
        // corner fixed, not the center.
        int numFrames = 30;
        int delay = objectId * objectType;
        try {
            float origWidth = frameBounds.width();
            float origHeight = frameBounds.height();
            float ratio = 0.5f + (float) (objectType + 1) / numFrames;
            RectF bounds = new RectF();
            bounds.left = frameBounds.left;
            bounds.top = frameBounds.top - delay;
            if (ratio > 1f) ratio = 1f;
            bounds.right = bounds.left + origWidth * ratio;
            bounds.bottom = bounds.top + origHeight * ratio;

            // The value from a_2.a is clamped to 120..255, so the image never drops below roughly
            // half opacity.
            int alpha = androidx.constraintlayout.motion.widget.a_2.a(numFrames - objectType, numFrames, 3600.0F);
            if (alpha > 255) alpha = 255;
            if (alpha < 120) alpha = 120;

            // The alpha change and the reset to 255 both happen under the Paint's own lock. Other
            // code that synchronizes on this Paint therefore never sees it mid-change or left
            // translucent.
            synchronized (framePaint) {
                framePaint.setAlpha(alpha);
                renderer.drawImage(bitmapList, null, bounds, framePaint);
                framePaint.setAlpha(255);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onFrame(EventRelay callback) {
        RectF bounds = this.bounds;
        Bitmap item = (Bitmap) this.content;
        int pos = this.step;
        int index = this.frame;
        ParticleBuilder builder = (ParticleBuilder) this.paint;
        try {
            int width = (int) Math.round(bounds.right - bounds.left);
            int height = (int) Math.round(bounds.bottom - bounds.top);
            RectF bounds2 = new RectF();
            // The bitmap is centered horizontally in bounds. Vertically it starts half of (height
            // minus twice its height) down and climbs pos*index pixels, and integer division drops
            // odd remainders. Example: 200x200 bounds at the origin, a 50x50 bitmap, pos 2 and
            // index 10 give left 75 and top 100/2 - 20 = 30.
            bounds2.left = (float) (bounds.left + ((width - item.getWidth()) / 2));
            bounds2.top = (float) (bounds.top + ((height - item.getHeight() * 2) / 2) - (pos * index));
            bounds2.right = bounds2.left + item.getWidth();
            bounds2.bottom = bounds2.top + item.getHeight();
            // Only the upper bound is clamped, so any value from a_2.a below 255 is used as it is.
            int alpha = androidx.constraintlayout.motion.widget.a_2.a(36 - index, 36, 600.0F);
            if (alpha > 255) alpha = 255;
            builder.paints.bitmapPaint.setAlpha(alpha);
            if (!item.isRecycled()) {
                callback.drawBitmapSafe(item, bounds2, builder.paints.bitmapPaint);
                // the last frame releases the bitmap
                if (index == 35 && !item.isRecycled()) {
                    item.recycle();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public void onItemChanged(Renderer renderer, boolean awaitingInput) {
        TileData data = (TileData) this.content;
        RectF bounds = this.bounds;
        int objectId = this.step;
        int objectType = this.frame;
        StrokeEffects view = (StrokeEffects) this.paint;
        ReactionOverlay parent = view.context;
        int radius = view.size;
        if (!awaitingInput) {
            try {
                RectF bubbleBounds = data.bounds;
                Paint fillPaint = view.fillPaint;
                Paint strokePaint = view.strokePaint;
                Paint shadowPaint = view.shadowPaint;
                Paint highlightPaint = view.highlightPaint;

                view.jitterStrokes(fillPaint, strokePaint);
                view.jitterStrokes(shadowPaint, highlightPaint);

                fillPaint.setColor(view.index);
                strokePaint.setColor(view.count);
                // Each beam endpoint is a top-left corner moved by radius/2 (integer division):
                // this instance's bounds for the start, the tile's bounds for the end. The beam
                // only reaches objectId percent of the way. With start (10,10), end (210,110) and
                // objectId 50, deltaX is 100 and deltaY is 50.
                float startX = (float) ((radius / 2) + bounds.left);
                float startY = (float) ((radius / 2) + bounds.top);
                float endX = (radius / 2) + bubbleBounds.left;
                float endY = (radius / 2) + bubbleBounds.top;

                float delta = (float) objectId;
                float deltaX = (endX - startX) * (delta) / 100f;
                float deltaY = (endY - startY) * (delta) / 100f;

                Point point = new Point(Math.round(endX), Math.round(endY));
                LiveBroadcastController state = (LiveBroadcastController) parent.state;
                // The sound plays on every call that passes the awaitingInput check, not only when
                // a shot fires.
                state.audioManager.playSoundEffect("laser_pulse");

                // A tile is shot at most once per view. It is added to view.particles before the
                // shot, so later calls for the same TileData skip this block. Tiles that have an
                // achievement or no cells are never added.
                if (!view.particles.contains(data) && (data.achievement == null)) {
                    ArrayList cells = data.cells;
                    if (cells != null && !cells.isEmpty()) {
                        view.particles.add(data);
                        TurnCodec turnCodec = state.eventSink;
                        TileCell sprite = view.sprite;
                        WeaponType weaponType = WeaponType.MINE;
                        ShotPlan plan = turnCodec.createShot(data, sprite, weaponType, -1L, true);
                        app.live2.LiveBroadcastController panel = state.playbackPanel;
                        ((app.live2.LiveBroadcastController) panel.delegate).applyRoundResults(plan, view.sprite, weaponType, point, point, 0L, null);
                        BoardController streamer = state.streamer;
                        // applyShot runs under streamer.lock. createShot may return null, and in
                        // that case nothing is queued.
                        synchronized (streamer.lock) {
                            if (plan != null) {
                                ((LiveBroadcastController) streamer.context).eventSink.applyShot(plan);
                            }
                        }
                    }
                }

                Path trail = view.trail;
                trail.reset();
                trail.moveTo(startX, startY);
                Point startPoint = new Point();
                Point controlPoint = new Point();
                Point nextPoint = new Point(Math.round(startX), Math.round(startY));

                startPoint.x = Math.round(startX);
                startPoint.x = Math.round(startY);

                // The partial vector is cut into eighths. Each of the six segments ends at
                // (2+pos)/8 of it, with its control point at (1+pos)/8, so the loop stops at 7/8.
                // The final quadTo reuses the last control point to reach the full partial length.
                float stepX = deltaX / 8f;
                float stepY = deltaY / 8f;
                Random rand = view.random;

                // zig-zag the beam by pushing each control point sideways
                for (int pos = 0; pos < 6; pos++) {
                    float maxVar = 1.4f;
                    float offX1 = stepX * (1 + pos);
                    float offY1 = stepY * (1 + pos);
                    float offX2 = stepX * (2 + pos);
                    float offY2 = stepY * (2 + pos);
                    // The sideways push goes across the longer axis: a mostly horizontal beam is
                    // pushed in y, any other beam in x. The push is scaled by the shorter axis's
                    // step.
                    boolean usesWidth = (Math.abs(deltaX) > Math.abs(deltaY));

                    float relativeVariance = usesWidth ? Math.abs(stepY) : Math.abs(stepX);
                    float variance = relativeVariance * (rand.nextFloat() * maxVar);
                    // The sign alternates, negative on even segments, so the beam zig-zags. A
                    // magnitude under radius/3 or over radius is replaced by a random integer
                    // below that bound, keeping the sign. This needs radius of at least 3, since
                    // nextInt requires a positive bound. Example: radius 30, stepY 4, a random 0.5
                    // and pos 0 give -2.8, which is under 10, so it becomes -nextInt(10).
                    if (pos % 2 == 0) variance *= -1;
                    if (Math.abs(variance) < radius / 3) {
                        variance = variance < 0f ? -1 : 1;
                        variance *= rand.nextInt(Math.round(radius / 3));
                    } else if (Math.abs(variance) > radius) {
                        variance = variance < 0f ? -1 : 1;
                        variance *= rand.nextInt(Math.round(radius));
                    }
                    if (usesWidth)
                        offY1 -= variance;
                    else
                        offX1 -= variance;
                    controlPoint.x = Math.round(offX1 + startX);
                    controlPoint.y = Math.round(offY1 + startY);
                    nextPoint.x = Math.round(offX2 + startX);
                    nextPoint.y = Math.round(offY2 + startY);
                    trail.quadTo(controlPoint.x, controlPoint.y, nextPoint.x, nextPoint.y);
                }

                nextPoint.x = Math.round(startX + deltaX);
                nextPoint.y = Math.round(startY + deltaY);
                trail.quadTo(controlPoint.x, controlPoint.y, nextPoint.x, nextPoint.y);

                // Alpha grows by 5.1 per percent of progress and is clamped to 120..255. objectId
                // 30 gives 153, and anything from 50 up is fully opaque.
                int alpha = objectId * 255 * 2 / 100;

                if (alpha < 120) alpha = 120;
                if (alpha > 255) alpha = 255;
                strokePaint.setAlpha(alpha);
                fillPaint.setAlpha(alpha);
                highlightPaint.setAlpha(alpha);

                highlightPaint.setStyle(Paint.Style.FILL);
                highlightPaint.setColor(com.huawei.hms.activity.StringFormatter.lightColor(objectType));
                // Two glow dots are drawn. A light-colored dot at the tile end has radius radius/3
                // plus a random extra below radius/3. A strong-colored dot at the beam start has
                // about 0.7*radius plus a random extra below radius/2.
                float radiusVar = (float) (radius / 3) +
                        (rand.nextInt(Math.round(radius / 3)));
                renderer.canvas.drawCircle(endX, endY, radiusVar, highlightPaint);

                highlightPaint.setColor(com.huawei.hms.activity.StringFormatter.strongColor(objectType));
                radiusVar = (float) Math.round(radius * 0.7) +
                        (rand.nextInt(Math.round(radius / 2)));
                renderer.canvas.drawCircle(startX, startY, radiusVar, highlightPaint);

                RectF sourceRect = ReactionOverlay.shrinkRect(view.scene.bounds, 0.6f);
                renderer.drawBitmap(view.sprite.bitmap, sourceRect, view.glowPaint);

                // Only a finished beam (objectId 100 or more) is drawn with the stroke paint;
                // partial beams use the fill paint.
                if (objectId >= 100) {
                    renderer.canvas.drawPath(trail, strokePaint);
                } else {
                    renderer.canvas.drawPath(trail, fillPaint);
                }

                return;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
