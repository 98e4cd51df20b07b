/*
 * Plain mutable holder of a position, an overlay, two paints, counters, a timestamp, a nullable
 * last-seen time and an active flag.
 */
package app.effect;

import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;

import app.live.overlay.ReactionOverlay;

public final class AnimationState {
    public Point position;
    public ReactionOverlay renderer;
    public TextPaint textPaint;
    public Paint paint;
    public int count;
    public int size;
    public long timestamp;
    public Long lastSeen;
    public boolean active;
}
