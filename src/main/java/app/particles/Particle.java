/*
 * Holds one bitmap particle's motion state and the closed-form kinematics used to place it. Each
 * coordinate follows x0 + v·t + ½·a·t², switching to constant speed once an optional limit time is
 * reached. prepare derives those limit times, plus a lifetime from how long the particle takes to
 * leave its clip rectangle. ParticleView reuses the matrix and paint on every frame.
 */
package app.particles;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.VelocityTracker;

public class Particle {

    public final Bitmap bitmap;

    public final float pivotX, pivotY;
    
    public final Matrix matrix = new Matrix();
    
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    public final float[] pointBuffer = new float[2];

    public float startX;
    public float startY;
    public float velocityX;
    public float velocityY;
    public float accelerationX;
    public float accelerationY;
    public Float limitX;
    public Long limitTimeY;
    public Long limitTimeX;
    public float angle;
    public float angularVelocity;
    public float angularAcceleration;
    public Float angularLimit;
    public Long angularLimitTime;
    public long startTime;
    public long spawnTime;
    public float lifetime;
    public FadeOutInterpolator interpolator;
    public float scale;
    public float positionX;
    public float positionY;
    public float baseAngle;
    public int alpha;
    public Rect clipBounds;
    public boolean active;
    public float dragX;
    public float dragY;
    public boolean dragging;
    public float dragOffsetX;
    public float dragOffsetY;
    public boolean settled;
    public VelocityTracker velocityTracker;

    public Particle(Bitmap bitmap) {
        this.bitmap = bitmap;
        pivotX = bitmap.getWidth() / 2f;
        pivotY = bitmap.getHeight() / 2f;
    }

    /**
     * Returns the time, truncated to a long, until the coordinate reaches bound (moving negative)
     * or secondaryBound (moving positive), or Long.MAX_VALUE if it never does. With no
     * acceleration: position 100, velocity 0.5 and secondaryBound 600 give (600-100)/0.5 = 1000.
     */
    public static long computeTimeToBound(float position, float velocity, float acceleration, Long accelerationTime, Float limit, int bound, int secondaryBound) {
        double delta;

        // No acceleration means constant derivative
        if (acceleration == 0) {
            // When a limit time is set, limit must be non-null, because it replaces velocity here.
            velocity = accelerationTime != null ? limit : velocity;

            if (velocity > 0) {
                bound = secondaryBound;
            }

            // The particle won't move anywhere, return Long.MAX_VALUE
            if (velocity == 0) {
                return Long.MAX_VALUE;
            }

            delta = (bound - position) / velocity;
            if (delta > 0) {
                return (long) delta;
            }

            return Long.MAX_VALUE;
        }
        if (acceleration > 0) {
            bound = secondaryBound;
        }

        // Constant acceleration, but it is set to change after accelerationTime ticks
        if (accelerationTime != null && accelerationTime >= 0) {
            // Solves position + v·T + ½·a·T² + limit·(t − T) = bound for t, which matches the
            // post-limit branch of computePosition.
            delta = ((bound - position - velocity * accelerationTime - 0.5 * acceleration * accelerationTime * accelerationTime + limit * accelerationTime) / limit);
            if (delta > 0) {
                return (long) delta;
            }

            return Long.MAX_VALUE;
        }

        // Constant acceleration
        double delta2 = Math.sqrt(velocity * velocity + (2 * acceleration * bound - 2 * acceleration * position));

        // Tries the roots of ½·a·t² + v·t + (position − bound) = 0 in turn and keeps the first
        // positive one. A negative discriminant makes the square root NaN, so both tests fail and
        // the result is Long.MAX_VALUE. Example: position 0, v 0, a 0.001 and bound 500 give roots
        // −1000 and 1000, so the result is 1000.
        delta = (-delta2 - velocity) / acceleration;
        if (delta > 0) {
            return (long) delta;
        }

        delta = (delta2 - velocity) / acceleration;
        if (delta > 0) {
            return (long) delta;
        }

        return Long.MAX_VALUE;
    }

    /**
     * Writes the position to out[0] and v + a·t to out[1]. accelerationLimit must be non-null
     * whenever accelerationTime is.
     */
    public static void computePosition(float[] out, long t, float position, float velocity, float acceleration, Long accelerationTime, Float accelerationLimit) {
        out[1] = velocity + (acceleration*t);
        if (accelerationTime != null && t >= accelerationTime) {
            out[0] = position + velocity*accelerationTime + 
                    0.5f*acceleration*accelerationTime*accelerationTime + accelerationLimit*(t - accelerationTime);
        } else {
            out[0] = position + velocity*t + 0.5f*acceleration*t*t;
        }
    }

    /**
     * Returns the time at which velocity reaches the limit, truncated and floored at 0; limit 0.5,
     * v 0.1 and a 0.001 give 400. With zero acceleration the switch happens at once only if the
     * limit is below the velocity. In that other case, or with no limit at all, null means no
     * switch.
     */
    public static Long computeLimitTime(Float accelerationLimit, float velocity, float acceleration) {
        if (accelerationLimit != null) {
            if (acceleration != 0) {
                long t = (long) ((accelerationLimit - velocity) / acceleration);
                return t > 0 ? t : 0;
            } else if (accelerationLimit < velocity) {
                return 0L;
            }
        }

        return null;
    }

    public void draw(Canvas canvas, Matrix matrix, Paint paint, float x, float y, float angle, float scale) {
        // The caller resets the matrix. Pre-concatenating means each point is rotated, in degrees
        // about the bitmap centre, and only then moved to (x, y).
        matrix.preTranslate(x, y);
        matrix.preRotate(angle, pivotX, pivotY);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    public final void prepare(Rect clipBounds) {
        this.clipBounds = clipBounds;

        limitTimeX = computeLimitTime(limitX, velocityX, accelerationX);
        limitTimeY = null;
        angularLimitTime = computeLimitTime(angularLimit, angularVelocity, angularAcceleration);

        // A negative spawnTime means lifetime has no time cap.
        lifetime = spawnTime >= 0 ? spawnTime : (float) Long.MAX_VALUE;

        // Lifetime shrinks to the moment the particle, bitmap size included, has fully left the
        // clip horizontally, then likewise vertically.
        lifetime = java.lang.Math.min(
            computeTimeToBound(startX, velocityX, accelerationX, limitTimeX, limitX, clipBounds.left - bitmap.getWidth(), clipBounds.right), lifetime
        );
        lifetime = java.lang.Math.min(
            computeTimeToBound(startY, velocityY, accelerationY, limitTimeY, null, clipBounds.top - bitmap.getHeight(), clipBounds.bottom), lifetime
        );

        paint.setAlpha(alpha);
    }
}
