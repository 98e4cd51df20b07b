package app.effects;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import game.board.Piece;
import game.board.Tile;
import app.bubble2.DrawTask;
import app.json.AppUtils2;
import app.customgame.BroadcastOverlayController;
import app.gifts.ParticleRenderer;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import com.mobile.eris.activity.BaseActivity;
import app.streaming.mux.BitmapSource;

/**
 * Builds lists of timed Tile items for particle effects and loads effect bitmaps into cache on
 * demand. random must be set before scaleRectRandomly or randomizeStrokeWidth is called.
 */
public final class ParticleBuilder {
    public int repeatCount;
    public int index;
    public long startDelay;
    public BroadcastOverlayController host;
    public int size;
    public int offset;
    public long baseDelay;
    public int count;
    public int steps;
    public int itemCount;
    public long delay;
    public int particleCount;
    public Object marker;
    public boolean enabled;
    public long elapsed;
    public BitmapCache cache;
    public ParticleRenderer layout;
    public long duration;
    public long lifetime;
    public long endTime;
    public Random random;
    // The paints every effect draws with, built once under initLock by BroadcastOverlayController.
    public PaintSet paints;
    public boolean initialized;
    public Object initLock;
    public int accentColor;
    public int lightAccentColor;
    // Text styles of the score labels, from first (largest) to seventh.
    public int firstStyle;
    public int secondStyle;
    public int thirdStyle;
    public int fourthStyle;
    public int fifthStyle;
    public int sixthStyle;
    public int seventhStyle;

    public static Tile createItem(FrameListener listener, RectF bounds, long startTime, long duration) {
        Tile item = new Tile();
        item.startTime = startTime;
        item.duration = duration;
        item.bounds = bounds;
        item.model = listener;
        return item;
    }

    // Start time of the item at the given index, spaced 10000 apart
    public static long staggerTime(int index, long baseTime) {
        // (index + 1) * 10000 is computed in int before widening to long, so it overflows once
        // index passes about 214,000. Index 0 starts at baseTime + 10000, and index 2 at baseTime
        // + 30000.
        return baseTime + (index + 1) * 10000;
    }

    /**
     * Makes repeatCount items per map entry, all sharing the tile's RectF. Keys must be Integers
     * and every value a non-null Piece, or the casts or the bitmap read throw. Nothing here is
     * caught.
     */
    public final ArrayList buildItemsForMap(HashMap pieceMap, long baseTime) {
        ArrayList<Tile> items = new ArrayList<>();

        for (Integer tileIndex : (Set<Integer>) pieceMap.keySet()) {

            Piece piece = (Piece) pieceMap.get(tileIndex);

            RectF bounds = this.host.itemList.getCellRect(tileIndex);

            int repeat = this.repeatCount;

            for (int i = 0; i < repeat; i++) {

                long start = staggerTime(i, baseTime);

                DrawTask task = new DrawTask(bounds, repeat, i, piece, 4);

                int flags = BaseActivity.flags;

                Tile item = createItem(task, bounds, start, this.baseDelay);

                item.bitmap = piece.bitmap;

                items.add(item);
            }
        }

        return items;
    }

    public final ArrayList buildGroupItems(ArrayList pieceList, long baseTime, Piece focusPiece, boolean hasOverlay) {
        ArrayList<Tile> items = new ArrayList<Tile>();
        int particleCount = this.particleCount;

        if (hasOverlay) {
            particleCount += 2;
        }

        BroadcastOverlayController host = this.host;

        // Any exception is logged and the items built before it are returned, so the list can be
        // shorter than particleCount or empty.
        try {
            // With a focus piece, reload the frames and use their count
            if (focusPiece != null) {
                BitmapCache cache = this.cache;

                BitmapCache cache1 = this.cache;

                cache.frames = host.imageLoader.wrappedBombFrames();
                // The frame count replaces the particle count outright, so the 2 added for the
                // overlay are dropped whenever a focus piece is given. Frames are loaded first
                // because the count is read from them.
                particleCount = cache1.frames.length;
            }

            // Load effect5 image if not already cached
            if (hasOverlay) {
                // Each effect bitmap is reloaded when missing or recycled, so one recycled since
                // the last build is replaced before use.
                boolean shouldLoad = this.cache.effect5 == null || this.cache.effect5.isRecycled();
                if (shouldLoad) {
                    BitmapCache bitmapCache = this.cache;
                    bitmapCache.effect5 = host.imageLoader.loadBitmap("effect5");
                }
            }

            boolean needsEffect6 = this.cache.effect6 == null || this.cache.effect6.isRecycled();
            if (needsEffect6) {
                BitmapCache bitmapCache = this.cache;
                bitmapCache.effect6 = host.imageLoader.loadBitmap("effect6");
            }

            boolean needsEffect4 = this.cache.effect4 == null || this.cache.effect4.isRecycled();
            if (needsEffect4) {
                BitmapCache bitmapCache = this.cache;
                bitmapCache.effect4 = host.imageLoader.loadBitmap("effect4");
            }

            // Calculate bounds for particle area
            RectF particleBounds = this.computeBounds(pieceList, hasOverlay);

            // Generate particle layout
            ArrayList particles = layout.createParticles(pieceList, particleBounds, particleCount, focusPiece, hasOverlay);

            // Create particle items with staggered timing
            for (int i = 0; i < particleCount; i++) {
                long itemStartTime = staggerTime(i, baseTime);
                int frameCount = 1;

                // Every model gets frameCount 1 and the same particles list, and only the index
                // differs per item.
                DeferredAction model = new DeferredAction(this, i, frameCount, particles);

                long itemDelay = this.delay;
                int flags = BaseActivity.flags;

                Tile item = ParticleBuilder.createItem(model, particleBounds, itemStartTime, itemDelay);

                items.add(item);
            }
        } catch (Exception exception) {
            // Log any errors during particle creation
            CrashReporter.instance.logError(exception, true);
        }

        return items;
    }

    public final ArrayList buildRingItems(SlotState particleLayout, long baseTime) {
        ArrayList<Tile> items = new ArrayList<Tile>();

        // Failures are logged and a partial or empty list is returned.
        try {
            // 36 particles
            int particleCount = 36;

            // Load effect7 bitmap if not already cached
            if (this.cache.effect7 == null || this.cache.effect7.isRecycled()) {
                BroadcastOverlayController host = this.host;
                BitmapCache cache = this.cache;
                cache.effect7 = host.imageLoader.loadBitmap("effect7");
            }

            // Load effect4 bitmap if not already cached
            if (this.cache.effect4 == null || this.cache.effect4.isRecycled()) {
                BroadcastOverlayController host = this.host;
                BitmapCache cache = this.cache;
                cache.effect4 = host.imageLoader.loadBitmap("effect4");
            }

            // Create the particles with staggered start times
            for (int i = 0; i < particleCount; i++) {
                long itemStartTime = staggerTime(i, baseTime);

                // Every item shares this one rect object, so changing it moves all 36 items.
                RectF bounds = particleLayout.piece.bounds;

                DeferredAction model = new DeferredAction(this, i, bounds);

                long startDelay = this.startDelay;
                int flags = BaseActivity.flags;

                Tile item = ParticleBuilder.createItem(model, bounds, itemStartTime, startDelay);

                items.add(item);
            }
        } catch (Exception exception) {
            // Log the error and return what was built so far
            CrashReporter.instance.logError(exception, true);
        }

        return items;
    }

    // A swapped combo's burst (GameConstants.applyChanges): the ring of particles around the slot;
    // the combo's kind picks only its pending action there.
    public final ArrayList buildComboItems(SlotState particleLayout, long baseTime, ComboType combo) {
        return buildRingItems(particleLayout, baseTime);
    }

    /**
     * One item per itemCount, and an itemCount of 0 or less gives an empty list.
     */
    public final ArrayList buildTransitionItems(RectF pieceAreaBounds, RectF boardBounds, long baseTime, boolean reverseDirection, int style) {
        ArrayList<Tile> items = new ArrayList<Tile>();

        // Copy the bounds
        RectF startBounds = AppUtils2.copyRect(pieceAreaBounds);
        RectF endBounds = AppUtils2.copyRect(boardBounds);

        int totalParticles = this.itemCount;

        // Create particle items with staggered timing
        for (int i = 0; i < totalParticles; i++) {
            long itemStartTime = staggerTime(i, baseTime);

            GridLineDrawer model = new GridLineDrawer(
                    this, startBounds, i, reverseDirection, endBounds, style
            );

            long itemDuration = this.duration;
            RectF[] rectArray = new RectF[]{startBounds, endBounds};
            ArrayList<RectF> tempList = new ArrayList<RectF>();

            for (int j = 0; j < 2; j++) {
                tempList.add(rectArray[j]);
            }

            // The union of start and end gives one rect covering the whole path. Nothing in this
            // method is caught, so failures reach the caller.
            RectF unionedBounds = AppUtils2.unionBounds(tempList);
            int flags = BaseActivity.flags;

            Tile item = ParticleBuilder.createItem(model, unionedBounds, itemStartTime, itemDuration);

            items.add(item);
        }

        return items;
    }

    public final ArrayList buildBitmapItems(RectOp cameraOp, long baseTime, BitmapSource logoSource) {
        BroadcastOverlayController host = this.host;
        ArrayList<Tile> allParticles = new ArrayList<Tile>();

        try {
            // Calculate the bounding box for particles
            RectF particleBounds = new RectF();
            // A margin of 10 gives round(14.0) = 14 as the area's height, and the width comes from
            // scaledWidth.
            int particleSize = Math.round(host.sessionHandler.margin * 1.4F);

            // Load and prepare the bitmap
            Bitmap logoImage = host.imageLoader.loadBitmap(logoSource.key);
            float logoWidth = (float) logoImage.getWidth();
            float logoHeight = (float) logoImage.getHeight();
            float sizeValue = (float) particleSize;

            int scaledWidth = androidx.constraintlayout.motion.widget.a_2.a(logoHeight, sizeValue, logoWidth);

            // Place the particle area left of the camera's position
            RectF cameraRect = cameraOp.source.rect;
            float widthValue = (float) scaledWidth;

            particleBounds.left = cameraRect.left - widthValue;

            // Keep particle area within screen bounds
            SurfaceRenderer store = host.sessionHandler;
            // This cap runs before the left-edge shift below, so that shift can push the area past
            // it.
            float maxLeft = store.width - scaledWidth * 2;

            if (particleBounds.left > maxLeft) {
                particleBounds.left = maxLeft;
            }

            // Ensure particle area isn't too far left
            if (particleBounds.left < widthValue) {
                // A left of -5 with width 20 moves to 15.
                particleBounds.left = particleBounds.left + widthValue;
            }

            particleBounds.right = particleBounds.left + widthValue;

            particleBounds.top = cameraRect.top;

            // Adjust vertical position to avoid top overlap
            float topOffset = particleSize * 3;

            if (particleBounds.top < topOffset) {
                particleBounds.top = particleBounds.top + topOffset;
            }

            // Adjust vertical position to fit on screen
            float maxTop = store.height - particleSize * 2;

            // This runs after the top shift, so this cap wins when both apply.
            if (particleBounds.top > maxTop) {
                particleBounds.top = maxTop;
            }

            particleBounds.bottom = particleBounds.top + sizeValue;

            // Calculate particle count and create particles
            int particleCount = Math.round(36 * 1.2F);

            // round(36 * 1.2) = round(43.2) = 43 particles.
            for (int i = 0; i < particleCount; i++) {
                long particleStartTime = staggerTime(i, baseTime);

                // The colour index is fetched anew for every particle.
                int colorIndex = AppUtils.getColorIndex(host.activity, 1);

                FadeBitmapDrawer model = new FadeBitmapDrawer(
                        this, colorIndex, i, particleBounds, particleCount, logoImage
                );

                long itemDuration = this.baseDelay;
                int flags = BaseActivity.flags;

                Tile item = createItem(model, particleBounds, particleStartTime, itemDuration);

                allParticles.add(item);
            }
        } catch (Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }

        return allParticles;
    }

    public final RectF computeBounds(ArrayList pieceList, boolean sizeMod) {
        // Calculate the combined bounding rectangle
        RectF boundingRect;

        ArrayList<RectF> rectList = new ArrayList<RectF>();

        Iterator iterator = pieceList.iterator();

        while (iterator.hasNext()) {
            Piece piece = (Piece) iterator.next();

            // Collect the piece's bounds
            RectF bounds = piece.bounds;

            rectList.add(bounds);
        }

        boundingRect = AppUtils2.unionBounds(rectList);

        // Apply margin expansion based on mode
        int margin;

        BroadcastOverlayController host = this.host;

        // With sizeMod the margin doubles, so 10 becomes 20 on every side.
        if (sizeMod) {
            // Larger margin (2x) for extended mode
            SurfaceRenderer chatStateStore = host.sessionHandler;
            margin = chatStateStore.margin * 2;
        } else {
            // Smaller margin for normal mode
            SurfaceRenderer chatStateStore = host.sessionHandler;
            margin = chatStateStore.margin;
        }

        // Expand bounds by the margin on every side
        if (margin != 0) {
            // Clamping sits inside this branch, so with a zero margin the union is returned
            // unclamped.
            boundingRect.left = boundingRect.left - (float) margin;
            boundingRect.top = boundingRect.top - (float) margin;
            boundingRect.right = boundingRect.right + (float) margin;
            boundingRect.bottom = boundingRect.bottom + (float) margin;

            // Clamp to screen bounds to prevent off-screen particles
            // Clamp left edge to >= 0
            if (boundingRect.left < 0F) {
                boundingRect.left = 0F;
            }

            // Clamp top edge to >= 0
            if (boundingRect.top < 0F) {
                boundingRect.top = 0F;
            }

            // Clamp right edge to <= screen width
            BroadcastOverlayController host2 = this.host;
            float screenWidth = host2.sessionHandler.width;
            if (boundingRect.right > screenWidth) {
                boundingRect.right = screenWidth;
            }

            // Clamp bottom edge to <= screen height
            BroadcastOverlayController host3 = this.host;
            float screenHeight = host3.sessionHandler.height;
            if (boundingRect.bottom > screenHeight) {
                boundingRect.bottom = screenHeight;
            }
        }

        return boundingRect;
    }

    /**
     * Rewrites bounds in place as a square whose side comes from the width alone, centred where
     * the old rect was. Right and bottom are set last because width() and height() in the centring
     * steps read the old edges.
     */
    public final void scaleRectRandomly(int frameIndex, int totalFrames, RectF bounds, int sizeIndex) {
        // Generate random scale factor (2 + noise value)
        int noiseValue;
        int baseScale;

        if (sizeIndex == 0) {
            noiseValue = 0;
        } else {
            // nextInt(0) would throw, so a sizeIndex of 0 fixes the noise at 0, while a negative
            // sizeIndex still throws. The scale factor ends between 2 and sizeIndex + 1.
            noiseValue = this.random.nextInt(sizeIndex);
        }

        baseScale = noiseValue;

        // Frame 0 of 4 with factor 2 gives 0.25 * 2 = 0.5, so the side halves, and the last frame
        // reaches the full factor. A totalFrames of 0 makes the float division infinite.
        noiseValue = 2 + baseScale;

        // Calculate progress-based scale factor (0.0 to scale max)
        float progress = (float) (frameIndex + 1) / (float) totalFrames * (float) noiseValue;

        // New side length, used for both width and height
        float newWidth = bounds.width() * progress;

        // Center the scaled square within original bounds
        // Center horizontally
        bounds.left = bounds.left + (bounds.width() - newWidth) / 2F;

        // Center vertically
        bounds.top = bounds.top + (bounds.height() - newWidth) / 2F;

        // Set new right edge
        // Set new bottom edge
        bounds.right = bounds.left + newWidth;
        bounds.bottom = bounds.top + newWidth;
    }

    public final void randomizeStrokeWidth(float baseStrokeWidth, Paint primaryPaint, Paint secondaryPaint) {
        // Generate random stroke width variation (below baseStrokeWidth/8)
        int randomRange = Math.round(baseStrokeWidth / 8F);
        // nextInt needs a positive bound, so a baseStrokeWidth under 4 rounds randomRange to 0 and
        // throws IllegalArgumentException. With 40 the range is 5 and the variation 0 to 4. A
        // variation of 3 gives widths 4 + 1 = 5 and 4 + 3 = 7. At variation 0 both paints keep
        // their previous widths.
        int strokeVariation = random.nextInt(randomRange);

        // Skip when there is no variation
        if (strokeVariation > 0) {
            // Separate variations for primary and secondary paints
            int primaryVariation = strokeVariation / 2;

            // Set primary paint stroke width (base + half variation)
            primaryPaint.setStrokeWidth(baseStrokeWidth / 10F + primaryVariation);

            // Set secondary paint stroke width (base + full variation)
            secondaryPaint.setStrokeWidth(baseStrokeWidth / 10F + strokeVariation);
        }
    }
}
