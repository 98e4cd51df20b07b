package app.svg;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.widget.ImageView;

import java.util.Iterator;

import app.deviceinfo.CrashReporter;
import app.particles.Particle;
import app.particles.ParticleSystem;

/**
 * Animator ticks, chosen by kind. Kind 1 is the frame tick of a ParticleSystem: it emits new
 * particles while the emission time (timeOffset) lasts, at timeScale particles a millisecond,
 * moves every live particle to where it is at the animator's play time, returns finished ones to
 * the pool and stops the system once none is left. Kind 2 moves a falling sticker (ImageView) to
 * the animator's PointF and hides it near the end of the fall.
 */
public final class AnimatorUpdateHandler implements ValueAnimator.AnimatorUpdateListener {
    public final Object target;
    public final int kind;

    public AnimatorUpdateHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.kind) {
            case 1: {
                ParticleSystem system = (ParticleSystem) this.target;
                try {
                    long now = animator.getCurrentPlayTime();
                    // elapsedTime holds the time of the last emission, 0 until the first tick.
                    if (now < system.timeOffset) {
                        if (system.elapsedTime == 0L) {
                            system.elapsedTime = now;
                        } else {
                            long sinceLast = now - system.elapsedTime;
                            int newCount = (int) (system.random.nextFloat() * system.timeScale * sinceLast);
                            if (newCount > 0) {
                                system.elapsedTime += Math.round(system.inverseTimeScale * newCount);
                                system.emit(newCount, now);
                            }
                        }
                    }
                    Iterator iterator = system.particles.iterator();
                    while (iterator.hasNext()) {
                        Particle particle = (Particle) iterator.next();
                        if (!advance(particle, now)) {
                            iterator.remove();
                            system.pool.add(particle);
                        }
                    }
                    if (system.particles.isEmpty() && now >= system.timeOffset) {
                        system.stop();
                    } else {
                        system.view.invalidate();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                ImageView imageView = (ImageView) this.target;
                try {
                    PointF point = (PointF) animator.getAnimatedValue();
                    imageView.setX(point.x);
                    imageView.setY(point.y);
                    // Opaque for most of the fall, hidden once about 70% of it is done.
                    imageView.setAlpha(1 - Math.round(animator.getAnimatedFraction() * 0.7));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }
        }
    }

    /**
     * Puts the particle where it is at play time now: position and angle follow its velocities and
     * accelerations, the alpha its fade interpolator. Returns false once its lifetime is over, unless
     * it is being dragged.
     */
    public static boolean advance(Particle particle, long now) {
        long t = now - particle.startTime;
        particle.active = t >= 0;
        if (particle.active && !particle.settled) {
            float[] out = particle.pointBuffer;
            Particle.computePosition(out, t, particle.startX, particle.velocityX, particle.accelerationX, particle.limitTimeX, particle.limitX);
            particle.positionX = out[0];
            Particle.computePosition(out, t, particle.startY, particle.velocityY, particle.accelerationY, particle.limitTimeY, null);
            particle.positionY = out[0];
            Particle.computePosition(out, t, particle.angle, particle.angularVelocity, particle.angularAcceleration, particle.angularLimitTime, particle.angularLimit);
            particle.baseAngle = out[0];
            if (particle.interpolator != null) {
                particle.alpha = (int) (particle.interpolator.getInterpolation(t / particle.lifetime) * 255);
            } else {
                particle.alpha = 255;
            }
            particle.settled = !particle.dragging && t >= particle.lifetime;
        }
        return !particle.settled;
    }
}
