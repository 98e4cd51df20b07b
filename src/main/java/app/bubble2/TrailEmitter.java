/*
 * Only a holder: it has public, non-final fields and no methods, so everything it stores is set
 * and read by its users. SparkParticle keeps one as its emitter.
 */
package app.bubble2;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import app.gifts.GameHandler;

public final class TrailEmitter {
    public GameHandler host;
    public SparkParticle particle;
    public RectF    bounds;
    public Paint    paint;
    public Path     path;
    public Point[]  points;
    public float    radius;
    public int      count;
    public int      index;
    public int      step;
    public Paint    glowPaint;
}
