/*
 * Orders several record types with one comparator whose mode, fixed at construction, selects the
 * type and the rule. TileSlot and TileFrame are ordered by time, and Tile by a combined
 * start-and-duration key. Playback segments, base URLs and cache spans use the library's own
 * fields, and boxed Doubles use their natural order. Each branch casts both arguments, so using
 * the wrong mode for a type throws ClassCastException.
 */
package app.bubble2;

import com.google.android.exoplayer2.metadata.mp4.SlowMotionData;
import com.google.android.exoplayer2.source.dash.manifest.BaseUrl;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;

import app.game.TileSlot;
import app.game2.TileFrame;
import game.board.Tile;

import java.util.Comparator;

public final class RecordComparator implements Comparator {

    public final int mode;

    public RecordComparator(int type) {
        this.mode = type;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                TileSlot firstSlot = (TileSlot) first;
                TileSlot secondSlot = (TileSlot) second;
                long firstTime = firstSlot.startTime;
                long secondTime = secondSlot.startTime;
                // Uses ternaries instead of subtraction, so large or negative times cannot
                // overflow the int result.
                return firstTime > secondTime ? 1 : firstTime == secondTime ? 0 : -1;
            }
            case 1: {
                Tile firstTile = (Tile) first;
                Tile secondTile = (Tile) second;
                // by start time, then duration, nudged when a listener (kind) is attached, so tiles
                // sharing a start time stay together (GameConstants.scheduleAnimations groups them)
                long firstKey = firstTile.startTime * 1000L + firstTile.duration + (firstTile.kind != null ? 10 : 0);
                long secondKey = secondTile.startTime * 1000L + secondTile.duration + (secondTile.kind == null ? 0 : 10);
                return firstKey > secondKey ? 1 : firstKey == secondKey ? 0 : -1;
            }
            case 2: {
                return SlowMotionData.Segment.BY_START_THEN_END_THEN_DIVISOR.compare(((SlowMotionData.Segment) first), ((SlowMotionData.Segment) second));
            }
            case 3: {
                // Lower priority values first, then by service location (as the library orders them).
                int byPriority = Integer.compare(((BaseUrl) first).priority, ((BaseUrl) second).priority);
                return byPriority != 0 ? byPriority : ((BaseUrl) first).serviceLocation.compareTo(((BaseUrl) second).serviceLocation);
            }
            case 4: {
                // Least recently touched first; equal touch times fall back to the span order.
                CacheSpan firstSpan = (CacheSpan) first;
                CacheSpan secondSpan = (CacheSpan) second;
                if (firstSpan.lastTouchTimestamp == secondSpan.lastTouchTimestamp) {
                    return firstSpan.compareTo(secondSpan);
                }
                return firstSpan.lastTouchTimestamp < secondSpan.lastTouchTimestamp ? -1 : 1;
            }
            case 5: {
                // Double.compareTo places NaN after every other value and -0.0 before 0.0.
                return ((Double) first).compareTo(((Double) second));
            }
            // Any mode above 5, and any negative mode, ends up here.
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
