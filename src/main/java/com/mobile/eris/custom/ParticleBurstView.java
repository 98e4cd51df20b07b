/*
 * Plays a burst effect. burst() samples colours from a grid of points over a view's pixels, builds
 * one particle per point around the view's padded bounds, and starts a BurstAnimator whose value
 * runs from 0 to 1.4. onDraw walks every stored animator and turns its current value into each
 * particle's alpha, position and radius. It draws each particle as a circle or a scaled bitmap,
 * then invalidates so drawing repeats while the animation runs. The caller's listener is attached
 * through an AnimationEndCallback3 wrapper.
 */
package com.mobile.eris.custom;

import app.ui3.AnimationEndCallback3;
import app.util2.StringMathUtils;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public final class ParticleBurstView extends View {
    /**
     * Holds BurstAnimator instances rather than Particle objects. Each animator owns its own
     * particle array and paint.
     */
    public final ArrayList particles;
    /**
     * Horizontal and vertical padding, both 96 dp, by which the burst area extends past the source
     * view on every side.
     */
    public final int[] padding;

    public ParticleBurstView(Context context) {
        super(context);
        this.particles = new ArrayList();
        this.padding = new int[2];
        Arrays.fill(this.padding, DrawHelper.dpToPx(96));
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator it = this.particles.iterator();
        while (it.hasNext()) {
            BurstAnimator burstAnimator = (BurstAnimator) it.next();
            // Animators not yet started draw nothing.
            if (burstAnimator.isStarted()) {
                Particle[] particleArr = burstAnimator.particles;
                for (Particle particle : particleArr) {
                    // Scales the animated 0..1.4 value down to a shared 0..1 timeline. For
                    // example, 0.7 gives 0.5.
                    float duration = ((Float) burstAnimator.getAnimatedValue()).floatValue() / 1.4f;
                    // Each particle is visible only between its own delay and 1 - fadeStart.
                    // Outside that window its alpha becomes 0 and it is skipped when drawing.
                    if (duration < particle.delay || duration > 1.0f - particle.fadeStart) {
                        particle.alpha = 0.0f;
                    } else {
                        float f;
                        // Maps the visible window onto 0..1. With delay 0.1 and fadeStart 0.3 the
                        // window is 0.1..0.7, so a timeline value of 0.4 gives progress 0.5.
                        float progress = (duration - particle.delay) / ((1.0f - particle.delay) - particle.fadeStart);
                        float time = progress * 1.4f;
                        // Particles stay fully opaque for the first 70% of the window and then
                        // fade linearly. Progress 0.85 gives f 0.5 and alpha 0.5.
                        if (progress >= 0.7f) {
                            f = (progress - 0.7f) / 0.3f;
                        } else {
                            f = 0.0f;
                        }
                        particle.alpha = 1.0f - f;
                        float dx = particle.vx * time;
                        particle.x = particle.startX + dx;
                        // Because gravity is -4·peakHeight/vx², this reduces to startY +
                        // 4·peakHeight·time², independent of vx. With peakHeight 50 and time 0.5,
                        // the particle sits 50 px below its start.
                        particle.y = (float) (((double) particle.startY) - (Math.pow((double) dx, 2.0d) * particle.gravity));
                        particle.radius = StringMathUtils.mapRangeFloat(particle.speed, BurstAnimator.baseSize, time, BurstAnimator.baseSize);
                    }
                    if (particle.alpha > 0.0f) {
                        Paint paint = burstAnimator.paint;
                        paint.setColor(particle.color);
                        // Multiplies the sampled colour's own alpha by the fade factor, so partly
                        // transparent samples stay proportionally fainter.
                        paint.setAlpha((int) (((float) Color.alpha(particle.color)) * particle.alpha));
                        if (particle.bitmap != null) {
                            // Bitmap particles are drawn centred on (x, y). Circle particles use
                            // the computed radius instead.
                            canvas.drawBitmap(particle.bitmap, particle.x - ((float) (particle.bitmap.getWidth() / 2)), particle.y - ((float) (particle.bitmap.getHeight() / 2)), paint);
                        } else {
                            canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
                        }
                    }
                }
                // Invalidating for each started animator keeps onDraw being called every frame
                // while any burst is in progress.
                burstAnimator.view.invalidate();
            }
        }
    }

    public final void burst(View view, int gridSize, Integer particleSize, boolean toLocal, Animator.AnimatorListener animatorListener) {
        Rect rect = new Rect();
        // Starts from the source view's global visible rect. With toLocal set, it subtracts this
        // view's on-screen location so the rect is relative to this view.
        view.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        if (toLocal) {
            rect.offset(-location[0], -location[1]);
        }
        // A negative inset grows the rect by the padding on each side. With 96 px padding, a
        // 100×50 rect becomes 292×242.
        rect.inset(-this.padding[0], -this.padding[1]);
        // When a particle size is given, the whole area shifts 10 dp down.
        if (particleSize != null) {
            int offset = DrawHelper.dpToPx(10);
            rect.top += offset;
            rect.bottom += offset;
        }
        float f = DrawHelper.density;
        Bitmap bitmap;
        Drawable drawable;
        // An ImageView's existing bitmap is used as is. Any other view is rendered into a new
        // bitmap through DrawHelper's scratch canvas.
        if (view instanceof ImageView && (drawable = ((ImageView) view).getDrawable()) != null
                && drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            view.clearFocus();
            bitmap = DrawHelper.createBitmap(view.getWidth(), view.getHeight(), 1);
            if (bitmap != null) {
                Canvas canvas = DrawHelper.scratchCanvas;
                // Drawing happens while holding the canvas lock. The bitmap is detached afterwards
                // so the canvas no longer holds it.
                synchronized (canvas) {
                    canvas.setBitmap(bitmap);
                    view.draw(canvas);
                    canvas.setBitmap(null);
                }
            }
        }
        BurstAnimator burstAnimator = new BurstAnimator();
        burstAnimator.paint = new Paint();
        burstAnimator.bounds = new Rect(rect);
        burstAnimator.bitmap = bitmap;
        // Without a bitmap, the static baseSize shared by all animators is set to 2. Nothing is
        // started or stored, so the listener is never attached.
        if (bitmap == null) {
            BurstAnimator.baseSize = 2;
            return;
        }
        // One particle per grid point, gridSize² in total. The index row*gridSize+col fills the
        // array in row order.
        burstAnimator.particles = new Particle[gridSize * gridSize];
        Random random = new Random(System.currentTimeMillis());
        // Splitting each side into gridSize+2 cells keeps sample points inside the bitmap. For gridSize = 3 and
        // width 100 there are 5 cells of 20, sampled at x = 20, 40, 60.
        int cells = gridSize + 2;
        int cellWidth = bitmap.getWidth() / cells;
        int cellHeight = bitmap.getHeight() / cells;
        for (int row = 0; row < gridSize; row++) {
            for (int col = 0; col < gridSize; col++) {
                // Sample the particle colour from an inner grid point of the bitmap
                int px = (col + 1) * cellWidth;
                int py = (row + 1) * cellHeight;
                if (px >= bitmap.getWidth()) {
                    px = bitmap.getWidth() - 1;
                }
                if (py >= bitmap.getHeight()) {
                    py = bitmap.getHeight() - 1;
                }
                int index = row * gridSize + col;
                int pixel = bitmap.getPixel(px, py);
                Particle particle = new Particle();
                particle.bitmap = null;
                particle.color = pixel;
                particle.radius = BurstAnimator.baseSize;
                // About one particle in five gets a speed between baseSize and maxSize. The rest
                // get one between minSize and baseSize.
                if (random.nextFloat() < 0.2f) {
                    particle.speed = random.nextFloat() * (BurstAnimator.maxSize - BurstAnimator.baseSize) + BurstAnimator.baseSize;
                } else {
                    particle.speed = random.nextFloat() * (BurstAnimator.baseSize - BurstAnimator.minSize) + BurstAnimator.minSize;
                }
                float nextFloat = random.nextFloat();
                Rect bounds = burstAnimator.bounds;
                // Peak height is 20% to 38% of the burst area's height. Unless the shared roll
                // nextFloat is below 0.2, it is raised by up to another 20%.
                float height = bounds.height() * (random.nextFloat() * 0.18f + 0.2f);
                particle.peakHeight = height;
                if (!(nextFloat < 0.2f)) {
                    height = random.nextFloat() * (height * 0.2f) + height;
                }
                particle.peakHeight = height;
                // Horizontal speed is up to ±0.9 times the area's height. Using the same roll, it
                // stays full below 0.2, is scaled by 0.6 below 0.8, and by 0.3 otherwise.
                float vx = 1.8f * ((random.nextFloat() - 0.5f) * bounds.height());
                particle.vx = vx;
                if (!(nextFloat < 0.2f)) {
                    vx *= nextFloat < 0.8f ? 0.6f : 0.3f;
                }
                particle.vx = vx;
                // Deriving gravity from both peakHeight and vx makes the vertical term in onDraw
                // depend only on peakHeight and time.
                particle.gravity = -(particle.peakHeight * 4.0f / vx) / vx;
                // Start points scatter within ±spread/2 of the area's centre on each axis.
                particle.x = particle.startX = (random.nextFloat() - 0.5f) * BurstAnimator.spread + bounds.centerX();
                particle.y = particle.startY = (random.nextFloat() - 0.5f) * BurstAnimator.spread + bounds.centerY();
                // A delay of up to 0.14 and a fadeStart of up to 0.4 of the timeline set each
                // particle's visible window in onDraw.
                particle.delay = random.nextFloat() * 0.14f;
                particle.fadeStart = random.nextFloat() * 0.4f;
                particle.alpha = 1.0f;
                burstAnimator.particles[index] = particle;
                if (particleSize != null) {
                    float width = bitmap.getWidth();
                    float bitmapHeight = bitmap.getHeight();
                    float scale = Math.min(particleSize.intValue() / width, particleSize.intValue() / bitmapHeight);
                    // Fits the bitmap within particleSize × particleSize and keeps its aspect ratio. A 200×100
                    // bitmap with particleSize 50 gives scale 0.25, so 50×25.
                    burstAnimator.particles[index].bitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * scale), (int) (bitmapHeight * scale), false);
                }
            }
        }
        burstAnimator.view = this;
        // The value runs from 0 to 1.4, matching the divisor and time scale used in onDraw.
        burstAnimator.setFloatValues(0.0f, 1.4f);
        burstAnimator.setInterpolator(BurstAnimator.interpolator);
        burstAnimator.setDuration(1500);
        burstAnimator.addListener(new AnimationEndCallback3(this, 1, animatorListener, burstAnimator));
        burstAnimator.setStartDelay(100);
        burstAnimator.setDuration(1500);
        // The animator is added before starting, so the next onDraw finds it.
        this.particles.add(burstAnimator);
        burstAnimator.start();
    }
}
