/*
 * Emits, recycles and resets particles for one ParticleView placed in a container. The view shares
 * the particles list, so whatever emit adds is what the view draws. restart returns all live
 * particles to the pool, makes sure the view sits in the container, emits count fresh particles at
 * time 0 and starts an open-ended ValueAnimator. stop cancels that animator and has the view
 * remove itself on the next layout pass. The setters divide their inputs by 1000 before storing
 * them.
 */
package app.particles;

import app.capture.StreamRunnable;
import app.capture.ViewTask;
import app.deviceinfo.ViewHelper;
import app.gifts.ActionDispatcher;
import app.svg.AnimatorUpdateHandler;
import app.ui.AttachListener;
import R.GameCallbacks;

import com.mobile.eris.custom.ImageViewObserver;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public final class ParticleSystem {

    /**
     * This is the same list object as view.particles; the capacity of 300 is only a starting size.
     */
    public final ArrayList particles;

    public long timeOffset;
    public long elapsedTime;
    /**
     * Copied into each particle; -1 leaves lifetime with no time cap.
     */
    public long spawnTime;
    /**
     * Taken from the container's size at construction, which is 0 by 0 if the container has not
     * been laid out yet.
     */
    public Rect clipBounds;
    public ValueAnimator animator;
    public float timeScale;
    public float inverseTimeScale;
    public final SpawnArea range;
    public int count;
    public final ParticleFactory factory;
    public float velocityXMin, velocityXMax, velocityYMin, velocityYMax;
    public float accelerationMin, accelerationMax;
    public Float limitMin, limitMax;
    public int angleMin, angleMax;
    public float angularVelocityMin, angularVelocityMax;
    public float angularAccelerationMin, angularAccelerationMax;
    public Float angularLimitMin, angularLimitMax;

    /**
     * A max of 0 gives randomInRange no spread, so every particle gets exactly angularLimit/1000;
     * 90 becomes 0.09.
     */
    public final void setAngularLimit(float angularLimit) {
        angularLimitMin = angularLimit / 1000.0f;
        angularLimitMax = 0.0f;
    }

    /**
     * An input of 2000 stores 2.0 and 0.5; an input of 0 would make the inverse infinite.
     */
    public final void setTimeScale(float t) {
        t /= 1000.0f;
        timeScale = t;
        inverseTimeScale = 1.0f / t;
    }

    /**
     * max is the spread around min, not an upper end: (200, 100) yields velocities between 0.1 and
     * 0.3.
     */
    public final void setVelocityXRange(float min, float max) {
        velocityXMin = min / 1000.0f;
        velocityXMax = max / 1000.0f;
    }

    public final void setVelocityYRange(float min, float max) {
        velocityYMin = min / 1000.0f;
        velocityYMax = max / 1000.0f;
    }

    public final ParticleView view;
    public final Random random = new Random();
    public final RelativeLayout container;
    public final LinkedList pool = new LinkedList<>();
    public FadeOutInterpolator interpolator;
    public GameCallbacks overlay;

    public ParticleSystem(Context context, ParticleFactory factory, SpawnArea range, RelativeLayout container) {
        ParticleView view = new ParticleView(context, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setElevation(context.getResources().getDimensionPixelOffset(2131165289));
        particles = new ArrayList(300);
        this.factory = factory;
        this.range = range;
        this.container = container;
        this.view = view;
        view.particles = particles;
        view.addOnAttachStateChangeListener(new AttachListener(this, 3));
        spawnTime = -1;
        clipBounds = new Rect(0, 0, container.getWidth(), container.getHeight());
    }

    /**
     * nextFloat is in [0, 1), so the result lies in [min − range, min + range); every Max field
     * acts as this range.
     */
    public static float randomInRange(float min, float range, Random random) {
        return min + range * (2 * random.nextFloat() - 1);
    }

    public final void emit(int count, long now) {
        for (int i = 0; i < count; i++) {
            // Pooled particles keep state from their last run, so each motion field below is reset
            // before new values are drawn.
            Particle particle = (Particle) pool.poll();
            if (particle == null) {
                particle = factory.create(random);
            }
            particle.startX = particle.startY = particle.velocityX = particle.velocityY = particle.accelerationX = particle.accelerationY = 0;
            particle.limitX = null;
            particle.limitTimeY = particle.limitTimeX = null;
            particle.angle = particle.angularVelocity = particle.angularAcceleration = 0;
            particle.angularLimit = null;
            particle.angularLimitTime = null;
            particle.lifetime = particle.scale = particle.spawnTime = 0;
            particle.interpolator = null;
            particle.positionY = particle.positionX = particle.baseAngle = 0;
            particle.alpha = 255;
            particle.active = false;
            particle.settled = false;

            particle.startTime = now;
            particle.startX = range.minX + (range.maxX - range.minX) * random.nextFloat();
            particle.startY = range.minY + (range.maxY - range.minY) * random.nextFloat();
            particle.velocityX = randomInRange(velocityXMin, velocityXMax, random);
            particle.velocityY = randomInRange(velocityYMin, velocityYMax, random);
            particle.accelerationX = randomInRange(accelerationMin, accelerationMax, random);
            // This is always 0, but it still uses one random draw.
            particle.accelerationY = randomInRange(0, 0, random);
            particle.limitX = limitMin == null ? null : randomInRange(limitMin, limitMax, random);
            particle.angle = randomInRange(angleMin, angleMax, random);
            particle.angularVelocity = randomInRange(angularVelocityMin, angularVelocityMax, random);
            particle.angularAcceleration = randomInRange(angularAccelerationMin, angularAccelerationMax, random);
            particle.angularLimit = angularLimitMin == null ? null : randomInRange(angularLimitMin, angularLimitMax, random);
            particle.spawnTime = spawnTime;
            particle.interpolator = interpolator;

            // Runs last because lifetime depends on every value set above.
            particle.prepare(clipBounds);

            particles.add(particle);
        }
    }

    public final void restart() {
        // Cancelling first stops update callbacks from the old animator while the list is being
        // reset.
        if (animator != null) {
            animator.cancel();
        }

        elapsedTime = 0;
        ViewParent parent;

        Iterator iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = (Particle) iterator.next();
            pool.add(particle);
            iterator.remove();
        }

        ParticleView view = this.view;
        // The view is moved to the container only when it has no parent or has a different parent;
        // if it already sits in the container, it is left in place.
        if ((parent = view.getParent()) != null) {
            if (parent != container) {
                ((ViewGroup) parent).removeView(view);
                ViewHelper.addViewQuietly(container, view);
            }
        } else {
            ViewHelper.addViewQuietly(container, view);
        }

        // Cleared so that the view draws again and is not removed on the next layout.
        view.removeWhenLaidOut = false;
        emit(count, 0);

        // ofInt(0) with a Long.MAX_VALUE duration never ends on its own, so the update handler
        // keeps being called each frame until cancel.
        animator = ValueAnimator.ofInt(0).setDuration(Long.MAX_VALUE);
        animator.addUpdateListener(new AnimatorUpdateHandler(this, 1));
        animator.start();
    }

    public final void stop() {
        if (animator != null) {
            animator.cancel();
        }

        ParticleView view = this.view;
        // The flag keeps layout from being requested twice, and the parent must be non-null here;
        // ParticleView.onLayoutChange does the actual removal.
        if (!view.removeWhenLaidOut) {
            view.removeWhenLaidOut = true;
            view.getParent().requestLayout();
        }

        // When an overlay is set, the controller reached through its owner runs next with the
        // owner's primary image view.
        if (overlay != null) {
            ActionDispatcher task = (ActionDispatcher) overlay.owner;
            ((StreamRunnable) ((ViewTask) task.secondary).payload).controller.runNextThread(null, new ImageView[]{(ImageViewObserver) task.primary});
        }
    }
}
