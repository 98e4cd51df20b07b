package app.bubble2;

import android.graphics.BlurMaskFilter;
import android.graphics.Paint;

/**
 * Anti-aliased, blurred fill paint, drawn as a circle of radius around (centerX, centerY); they start
 * at 0 until the renderer sets them.
 */
public final class SparkParticle {

    public final Paint paint;

    public final TrailEmitter emitter;

    public float radius;
    public float centerX;
    public float centerY;

    public SparkParticle(TrailEmitter emitter) {
        this.emitter = emitter;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setMaskFilter(new BlurMaskFilter(16f, BlurMaskFilter.Blur.NORMAL));
    }
}
