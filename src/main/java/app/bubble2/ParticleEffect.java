/*
 * Drives a skull effect: rotated frames of a skull move from a tile toward a point on screen, and
 * on request the skull breaks into particles that rise as a glowing trail. createSkulls and
 * createGlowing build lists of timed slots through GameHandler.createSlot. Each slot holds a
 * drawer, either DelayedDrawer or TrailDrawer, that calls back into this object at draw time.
 * Position state is shared: computeBounds moves and resizes bounds along the center-to-target
 * line, and initCenter re-anchors center and target once. createGlowing reads currentFrame and
 * bounds left by earlier draws, then fills the per-particle arrays that TrailDrawer reads.
 */
package app.bubble2;

import android.graphics.Point;
import android.graphics.RectF;

import app.broadcast.ui.BroadcastController;
import app.bubble.EffectAsset;
import app.bubble.SpriteFrameLoader;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.game.BubbleType;
import app.game.PageSource;
import app.game.Tile;
import app.gifts.GameHandler;
import app.group.FrameInfo;

import java.util.ArrayList;
import java.util.Random;

public final class ParticleEffect {
    public final GameHandler owner;
    public final boolean looping;
    public final int size;
    public final int width;
    public final int height;
    /**
     * Passed to every slot created here. createGlowing generates a new value before it schedules
     * the trail.
     */
    public long startTime;
    /**
     * Set by createGlowing. When true, createSkulls skips the forward pass and always adds the
     * reverse pass.
     */
    public boolean forced;
    /**
     * Decides the target y that initCenter picks: 0 when true, the view height otherwise.
     */
    public boolean fixed;
    public float scale;
    public Point target;
    public Point center;
    public FrameInfo currentFrame;
    /**
     * offsetX, offsetY and sizes are indexed like the particle frames. createGlowing fills them
     * and TrailDrawer reads them.
     */
    public float[] offsetX;
    public RectF bounds;
    /**
     * Guards initCenter so that center and target are re-anchored at most once.
     */
    public boolean initialized;
    public float[] sizes;
    public float[] offsetY;

    public ParticleEffect(GameHandler owner, Tile tile, boolean fixed, boolean looping) {
        this.owner = owner;
        this.fixed = fixed;
        this.looping = looping;
        this.startTime = DateUtils.generateId();
        BroadcastController view = (BroadcastController) owner.owner;
        // size is the session's rowCount, and it scales every rectangle this effect produces.
        this.size = view.sessionHolder.rowCount;
        this.width = view.sessionHolder.width;
        this.height = view.sessionHolder.height;
        this.center = new Point(Math.round(tile.bounds.centerX()), Math.round(tile.bounds.centerY()));
        // The first flight goes from the tile center to the horizontal middle at 30% of the
        // height. For example, 1080x1920 gives (540, 576).
        this.target = new Point(this.width / 2, Math.round(this.height * 0.3f));
    }

    public final ArrayList createSkulls() {
        ArrayList arrayList = new ArrayList();
        try {
            GameHandler gameHandler = this.owner;
            BroadcastController view = (BroadcastController) gameHandler.owner;
            FrameInfo[] iconFrames = view.eventHandler.loadIconFrames(BubbleType.SKULL, 0);
            // Only the first icon frame is used. It is expanded into rotated copies, and each copy
            // gets its own slot.
            FrameInfo[] rotatedFrames = SpriteFrameLoader.loadRotatedFrames(iconFrames[0], 24, "SKULL");
            long lastIndex = 0;
            // Forward pass: drawer index i with flag true. lastIndex ends at length - 1, so with
            // 24 frames the slots are 0..23.
            if (!this.forced) {
                for (int i = 0; i < rotatedFrames.length; i++) {
                    lastIndex = i;
                    int length = rotatedFrames.length;
                    DelayedDrawer delayedDrawer = new DelayedDrawer(this, rotatedFrames[i], i, length, true);
                    gameHandler.getClass();
                    arrayList.add(GameHandler.createSlot(delayedDrawer, null, lastIndex, 20L, this.startTime));
                }
            }
            // A looping, non-forced effect plays only the forward pass. In every other case the
            // reverse pass follows.
            if (this.looping && !this.forced) {
                return arrayList;
            }
            // play the rotation backwards after the forward pass
            for (int i2 = 0; i2 < rotatedFrames.length; i2++) {
                // Frames run in reverse, but the drawer index still counts up, so computeBounds
                // keeps growing the square along the line that initCenter re-anchored at the end
                // of the forward pass. With 24 frames these slots are 23..46, or 0..23 when
                // forced.
                DelayedDrawer delayedDrawer2 = new DelayedDrawer(this, rotatedFrames[rotatedFrames.length - i2 - 1], i2, rotatedFrames.length, false);
                gameHandler.getClass();
                arrayList.add(GameHandler.createSlot(delayedDrawer2, null, lastIndex + i2, 20L, this.startTime));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return arrayList;
    }

    public final ArrayList createGlowing(PageSource pageSource) {
        // With forced and fixed set, a later createSkulls plays only the reverse pass, and
        // initCenter aims at the top edge.
        this.forced = true;
        this.fixed = true;
        ((BroadcastController) this.owner.owner).sessionHolder.removeEntry(pageSource.lastFetchTime);
        pageSource.cacheEnabled = false;
        // Re-anchors from the current bounds, which must already exist from a computeBounds call.
        // It does nothing if initialization has already happened.
        initCenter();
        int cellSize = this.size;
        ArrayList arrayList = new ArrayList();
        try {
            BroadcastController view = (BroadcastController) this.owner.owner;
            FrameInfo[] glowFrames1 = view.eventHandler.loadEffectFrames(EffectAsset.GLOWING1);
            FrameInfo frameInfo = glowFrames1[0];
            FrameInfo[] glowFrames2 = view.eventHandler.loadEffectFrames(EffectAsset.GLOWING2);
            FrameInfo frameInfo2 = glowFrames2[0];
            SpriteFrameLoader loader = view.eventHandler;
            FrameInfo frameInfo3 = this.currentFrame;
            BubbleType bubbleType = BubbleType.STANDARD;
            // Particles come from the last frame that DelayedDrawer recorded, so the trail matches
            // the skull's final rotation.
            FrameInfo[] particles = loader.loadSkullParticles(frameInfo3);
            this.offsetX = new float[particles.length];
            this.offsetY = new float[particles.length];
            this.sizes = new float[particles.length];
            // With size 50, spread is 60, so offsets are randomInRange(0, 120) - 60. glowRadius is
            // 70, and sizes are 50 * randomInRange(6, 12) / 16, for example 18.75 for 6.
            int spread = Math.round(cellSize * 1.2f);
            int glowRadius = Math.round(cellSize * 1.4f);
            for (int i2 = 0; i2 < particles.length; i2++) {
                this.offsetX[i2] = UiUtils.randomInRange(0, spread * 2) - spread;
                this.offsetY[i2] = UiUtils.randomInRange(0, spread * 2) - spread;
                this.sizes[i2] = (cellSize * UiUtils.randomInRange(6, 12)) / 16.0f;
            }
            this.startTime = DateUtils.generateId();
            Random random = new Random();
            // Creates 18 steps times the particle count in drawers. All particles of one step
            // share slot index step, and every drawer shares one Random.
            for (int step = 0; step < 18; step++) {
                for (int i4 = 0; i4 < particles.length; i4++) {
                    TrailDrawer trailDrawer = new TrailDrawer(this, step, i4, glowRadius, random, glowFrames1[0], glowFrames2[0], particles);
                    GameHandler gameHandler = this.owner;
                    Long l = this.startTime;
                    gameHandler.getClass();
                    arrayList.add(GameHandler.createSlot(trailDrawer, null, step, 20L, l));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return arrayList;
    }

    /**
     * Places a square on the straight line from center to target. The line is split into count
     * equal steps, the square sits index steps along it, and its side is index * size * 2.5 /
     * count. Example: center (100, 500), target (200, 300), count 24, index 12 and size 40 give
     * point (150, 400) and side 50, so the rect spans 125..175 by 375..425. A fresh RectF replaces
     * bounds on each call.
     */
    public final RectF computeBounds(int index, int count, boolean flag) {
        this.bounds = new RectF();
        Point point = this.target;
        float dx = point.x - this.center.x;
        float dy = point.y - this.center.y;
        float distance = (float) Math.sqrt((dy * dy) + (dx * dx));
        float stepX = distance == 0.0f ? 0.0f : dx / count;
        float stepY = distance == 0.0f ? 0.0f : dy / count;
        float fX = (index * stepX) + this.center.x;
        float fY = (index * stepY) + this.center.y;
        int cellSize = this.size;
        if (flag) {
            this.scale = (cellSize * 2.5f) / count;
        } else {
            this.scale = (cellSize * 2.5f) / count;
        }
        this.scale = index * this.scale;
        float sideLength = this.scale;
        RectF rectF = this.bounds;
        float half = sideLength / 2.0f;
        float left = fX - half;
        rectF.left = left;
        float top = fY - half;
        rectF.top = top;
        rectF.right = left + sideLength;
        rectF.bottom = top + sideLength;
        float maxScale = cellSize * 4.0f;
        if (sideLength > maxScale) {
            this.scale = maxScale;
        }
        // On the final step of a non-looping pass, the current position becomes the new center for
        // the next pass.
        if (index == count && !this.looping) {
            initCenter();
        }
        return this.bounds;
    }

    public final void initCenter() {
        // Runs once. The new center is where the last bounds ended, and the target is the
        // horizontal middle at the top edge when fixed, or at the bottom edge otherwise.
        if (!this.initialized) {
            int targetY = 0;
            this.center = new Point(Math.round(this.bounds.centerX()), Math.round(this.bounds.centerY()));
            int targetX = Math.round(this.width * 0.5f);
            if (!this.fixed) {
                targetY = this.height;
            }
            this.target = new Point(targetX, targetY);
            this.initialized = true;
        }
    }
}
