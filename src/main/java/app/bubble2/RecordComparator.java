package app.bubble2;

import com.google.android.exoplayer2.metadata.mp4.SlowMotionData;
import com.google.android.exoplayer2.source.dash.BaseUrlExclusionList;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;

import app.game.TileSlot;
import app.game2.TileFrame;
import game.board.BoardTile;

import java.util.Comparator;

public final class RecordComparator implements Comparator {

    public final int mode;

    public RecordComparator(int type) {
        this.mode = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        // The mode picks the element type. Passing any other type throws ClassCastException. Any
        // mode outside 0..5 compares TileFrame times.
        switch (this.mode) {
            case 0: {
                TileSlot firstSlot = (TileSlot) first;
                TileSlot secondSlot = (TileSlot) second;
                long firstTime = firstSlot.startTime;
                long secondTime = secondSlot.startTime;
                // Explicit comparisons avoid the overflow that subtracting longs and casting to
                // int could cause.
                return firstTime > secondTime ? 1 : firstTime == secondTime ? 0 : -1;
            }
            case 1: {
                BoardTile firstTile = (BoardTile) first;
                BoardTile secondTile = (BoardTile) second;
                // start time plus the delay in ms, nudged when an effect is attached
                long firstKey = firstTile.delaySeconds * 1000L + firstTile.startTime + (firstTile.effect != null ? 10 : 0);
                long secondKey = secondTile.delaySeconds * 1000L + secondTile.startTime + (secondTile.effect == null ? 0 : 10);
                return firstKey > secondKey ? 1 : firstKey == secondKey ? 0 : -1;
            }
            case 2: {
                return SlowMotionData.Segment.c(((SlowMotionData.Segment) first), ((SlowMotionData.Segment) second));
            }
            case 3: {
                return BaseUrlExclusionList.a(((BaseUrl) first), ((BaseUrl) second));
            }
            case 4: {
                return LeastRecentlyUsedCacheEvictor.a(((CacheSpan) first), ((CacheSpan) second));
            }
            case 5: {
                // Double.compareTo orders NaN after every other value, and -0.0 before 0.0.
                return ((Double) first).compareTo(((Double) second));
            }
            default: {
                TileFrame firstFrame = (TileFrame) first;
                TileFrame secondFrame = (TileFrame) second;
                long firstTime = firstFrame.time;
                long secondTime = secondFrame.time;
                return firstTime > secondTime ? 1 : firstTime == secondTime ? 0 : -1;
            }
        }
    }
}
