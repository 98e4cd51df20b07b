/*
 * Packs bitmaps into 1024 by 1024 ARGB pages and returns a FrameInfo giving each one's page index
 * and rectangle. addBitmap scales oversized input down, asks findFreeRect for a spot, opens a new
 * page when none fits, draws onto a page canvas and records the frame. getBitmap later crops that
 * rectangle back out and caches it. Pages, canvases, frames and caches are static and shared,
 * while freeRects covers only the newest page. release recycles everything and clears the
 * singleton so getInstance starts over.
 */
package texture;

import app.deviceinfo.CrashReporter;
import app.group.FrameInfo;
import app.util2.StringMathUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class TextureAtlas
{
    public static final HashMap bitmaps = new HashMap();
    /**
     * Drawn bitmaps, keyed by a unique millisecond timestamp, waiting for recycleStale.
     */
    public static final HashMap recentBitmaps = new HashMap();
    public static final ArrayList canvases = new ArrayList();
    public static final HashMap regions = new HashMap();
    public static final ArrayList pages = new ArrayList();
    public int maxSize;
    public int pageHeight;
    /**
     * Free space of the newest page only; addPage resets it and findFreeRect replaces it after
     * each placement.
     */
    public ArrayList freeRects;
    public static TextureAtlas instance;

    public static TextureAtlas getInstance()
    {
        if (instance == null) {
            TextureAtlas atlas = new TextureAtlas();
            atlas.freeRects = new ArrayList();
            atlas.maxSize = 1024;
            atlas.pageHeight = 1024;
            // One empty page is added up front so the first addBitmap has room.
            atlas.addPage();
            instance = atlas;
        }
        return instance;
    }

    public static Bitmap getBitmap(FrameInfo frame, boolean original) {
        // frame.rotation is used as the page index. Unless original is true, the rectangle is
        // copied out once, and later calls with the same name get the cached copy.
        int index = frame.rotation;
        Bitmap page = (Bitmap) pages.get(index);
        if (!original) {
            HashMap cache = bitmaps;
            Bitmap cropped = (Bitmap) cache.get(frame.name);
            if (cropped == null) {
                android.graphics.Rect bounds = frame.bounds;
                cropped = Bitmap.createBitmap(page, bounds.left, bounds.top, bounds.width(), frame.bounds.height());
                cache.put(frame.name, cropped);
            }
            return cropped;
        }
        return page;
    }

    /**
     * Entries are keyed by their insertion time in milliseconds, moved up by one while taken. With
     * recent false, every entry is recycled.
     */
    public static void recycleStale(boolean recent) {
        HashMap recentMap = recentBitmaps;
        try {
            Iterator iterator = recentMap.keySet().iterator();
            long now = System.currentTimeMillis();
            while (iterator.hasNext()) {
                Bitmap bitmap;
                long addedAt = (Long) iterator.next();
                // keep bitmaps added within the last second when only stale ones are recycled
                if ((now - addedAt < 1000) && recent)
                    continue;
                // A key whose bitmap is already recycled stays in the map.
                if (((bitmap = (Bitmap) recentMap.get(addedAt)) != null) && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public final FrameInfo addBitmap(String name, Bitmap bitmap) {
        HashMap regionMap = regions;
        // A name already present returns its existing frame without drawing. A bitmap larger than
        // maxSize on either side is scaled so its longer side equals maxSize: 2048x512 gives scale
        // 0.5 and 1024x256.
        FrameInfo frame = (FrameInfo) regionMap.get(name);
        if (frame != null)
            return frame;
        int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int size = maxSize;
        if (max > size) {
            float scale = (float) size / max;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        }
        android.graphics.Rect rect = findFreeRect(bitmap.getWidth(), bitmap.getHeight());
        if (rect == null) {
            // A new page replaces the free list, so leftover space on earlier pages is never used
            // again.
            addPage();
            rect = findFreeRect(bitmap.getWidth(), bitmap.getHeight());
            if (rect == null) {
                throw new RuntimeException("Bitmap too large for atlas");
            }
        }
        Canvas canvas = (Canvas) StringMathUtils.getFromEnd(1, canvases);
        canvas.drawBitmap(bitmap, (float) rect.left, (float) rect.top, null);
        frame = new FrameInfo();
        frame.rotation = pages.size() - 1;
        frame.name = name;
        frame.bounds = rect;
        frame.width = bitmap.getWidth();
        frame.height = bitmap.getHeight();
        regionMap.put(name, frame);
        long addedAt = System.currentTimeMillis();
        // Two adds in the same millisecond t get keys t and t+1, so neither overwrites the other.
        while (recentBitmaps.containsKey(addedAt))
            addedAt++;
        recentBitmaps.put(addedAt, bitmap);
        // Entries at least a second old are recycled; the pages keep their pixels because drawing
        // copied them.
        recycleStale(true);
        return frame;
    }

    /**
     * If recycling the pages throws, the error is logged and nothing is cleared. Otherwise the
     * crops and recent bitmaps are recycled, every shared collection is emptied and instance is
     * set to null.
     */
    public final void release() {
        ArrayList pageList = pages;
        try {
            Iterator pageIterator = pageList.iterator();
            while (pageIterator.hasNext()) {
                Bitmap page;
                if (((page = (Bitmap) pageIterator.next()) != null) && !page.isRecycled())
                    page.recycle();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        HashMap cache = bitmaps;
        try {
            Iterator cacheIterator = cache.values().iterator();
            while (cacheIterator.hasNext()) {
                Bitmap cached;
                if (((cached = (Bitmap) cacheIterator.next()) != null) && !cached.isRecycled()) {
                    cached.recycle();
                }
            }
            recycleStale(false);
            pageList.clear();
            cache.clear();
            regions.clear();
            canvases.clear();
            freeRects.clear();
            recentBitmaps.clear();
            instance = null;
            return;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void addPage() {
        Bitmap page = Bitmap.createBitmap(maxSize, pageHeight, Bitmap.Config.ARGB_8888);
        pages.add(page);
        // Each page gets its own Canvas, appended at the same list position as the page.
        canvases.add(new Canvas(page));
        freeRects.clear();
        freeRects.add(new android.graphics.Rect(0, 0, maxSize, pageHeight));
    }

    /**
     * Uses a best short-side fit. A 60x40 request in a 100x50 free rect scores min(40, 10) = 10.
     * The lowest score wins, and ties keep the earlier rect. The request sits at the chosen rect's
     * top-left corner. A null result means nothing fits, and the free list is left unchanged.
     */
    public final android.graphics.Rect findFreeRect(int width, int height) {
        android.graphics.Rect free;
        android.graphics.Rect best = null;
        int bestFit = Integer.MAX_VALUE;
        Iterator candidates = new ArrayList(freeRects).iterator();
        while (candidates.hasNext()) {
            if (width <= (free = (android.graphics.Rect) candidates.next()).width() && height <= free.height()) {
                int fit = Math.min(free.width() - width, free.height() - height);
                if (fit < bestFit) {
                    best = new android.graphics.Rect(free.left, free.top, free.left + width, free.top + height);
                    bestFit = fit;
                }
            }
        }
        if (best == null) {
            return null;
        }
        // Each free rect that overlaps the placement is cut into up to four maximal strips around
        // it, which may overlap each other. Rects that only touch the placement fail
        // Rect.intersects and stay whole. Placing (0,0,60,40) in (0,0,1024,1024) leaves
        // (0,40,1024,1024) and (60,0,1024,1024).
        ArrayList split = new ArrayList();
        Iterator rects = freeRects.iterator();
        while (rects.hasNext()) {
            free = (android.graphics.Rect) rects.next();
            if (!android.graphics.Rect.intersects(best, free)) {
                split.add(free);
                continue;
            }
            if ((best.top > free.top) && (best.top < free.bottom)) {
                split.add(new android.graphics.Rect(free.left, free.top, free.right, best.top));
            }
            if (best.bottom < free.bottom) {
                split.add(new android.graphics.Rect(free.left, best.bottom, free.right, free.bottom));
            }
            if ((best.left > free.left) && (best.left < free.right)) {
                split.add(new android.graphics.Rect(free.left, free.top, best.left, free.bottom));
            }
            if (best.right < free.right) {
                split.add(new android.graphics.Rect(best.right, free.top, free.right, free.bottom));
            }
        }
        // drop free rectangles that lie inside another one
        ArrayList pruned = new ArrayList();
        Iterator outer = split.iterator();
        nextRect:
        while (outer.hasNext()) {
            free = (android.graphics.Rect) outer.next();
            Iterator inner = split.iterator();
            while (inner.hasNext()) {
                android.graphics.Rect other;
                // Compared by reference, so a rect is not tested against itself.
                if (((other = (android.graphics.Rect) inner.next()) != free) && other.contains(free))
                    continue nextRect;
            }
            pruned.add(free);
        }
        freeRects = pruned;
        return best;
    }
}
