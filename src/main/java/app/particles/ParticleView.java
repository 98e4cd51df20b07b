/*
 * A custom view that draws the shared particle list and, when touch is enabled, lets the user grab
 * a particle, drag it and fling it back into motion. Removal is deferred: setting
 * removeWhenLaidOut and requesting a parent layout makes onLayoutChange, which is registered on
 * the parent at attach, take the view out during that layout pass. While the flag is set, onDraw
 * draws nothing. A drag goes through ACTION_DOWN (hit test), ACTION_MOVE (follow the finger) and
 * ACTION_UP or ACTION_CANCEL (hand the release velocity back to the particle's kinematics).
 */
package app.particles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;

public final class ParticleView extends View implements View.OnLayoutChangeListener {

    /**
     * The particle being dragged, or null.
     */
    public Particle prevParticle;
    public boolean touchEnabled;

    public ArrayList particles;
    public boolean removeWhenLaidOut;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        // Removing before adding leaves exactly one registration of this view on the parent; the
        // parent must be a ViewGroup.
        parent.removeOnLayoutChangeListener(this);
        parent.addOnLayoutChangeListener(this);
        // When no particle list is assigned, the view schedules its own removal.
        if (particles == null && !removeWhenLaidOut) {
            removeWhenLaidOut = true;
            getParent().requestLayout();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!removeWhenLaidOut) {
            canvas.save();
            // Dragged particles follow the finger, moving ones use their computed position, and
            // inactive or settled ones are skipped.
            for (Particle particle: (ArrayList<Particle>) particles) {
                float x, y;
                if (particle.dragging) {
                    x = particle.dragX + particle.dragOffsetX;
                    y = particle.dragY + particle.dragOffsetY;
                } else if (particle.active && !particle.settled) {
                    x = particle.positionX;
                    y = particle.positionY;
                } else {
                    continue;
                }
                
                float angle = particle.baseAngle;
                float scaleFactor = particle.scale;
                canvas.save();
                // Each particle gets its own save and restore so its clip does not narrow the next
                // one.
                canvas.clipRect(particle.clipBounds);

                Matrix matrix = particle.matrix;
                // The reset is needed because Particle.draw pre-concatenates onto this matrix.
                matrix.reset();
                Paint paint = particle.paint;
                paint.setAlpha(particle.alpha);

                particle.draw(canvas, matrix, paint, x, y, angle, scaleFactor);

                canvas.restore();
            }
            canvas.restore();
        }
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Acts only when removal was requested. removeViewInLayout avoids requesting another
        // layout while one is in progress, and dropping the listener lets a later attach start
        // fresh.
        if (removeWhenLaidOut) {
            ViewParent parent = getParent();
            if (parent != null && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeViewInLayout(this);
                ((ViewGroup) parent).removeOnLayoutChangeListener(this);
                ((ViewGroup) parent).invalidate();
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            int actionMasked = event.getAction();
            switch (actionMasked) {
                case MotionEvent.ACTION_MOVE: {
                    if (prevParticle != null) {
                        Particle particle = prevParticle;
                        particle.dragX = event.getX();
                        particle.dragY = event.getY();
                        particle.velocityTracker.addMovement(event);
                        // A units value of 1 gives velocity in pixels per millisecond.
                        particle.velocityTracker.computeCurrentVelocity(1);
                        float vX = particle.velocityTracker.getXVelocity();
                        float vY = particle.velocityTracker.getYVelocity();
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    Particle selectedParticle = null;
                    for (Particle particle: (ArrayList<Particle>) particles) {
                        float touchX = event.getX();
                        float touchY = event.getY();
                        // The hit test uses the unrotated bitmap box at the particle's position,
                        // and the first match in list order wins.
                        if (particle.active && !particle.settled
                            && particle.positionX <= touchX && touchX <= particle.positionX + particle.bitmap.getWidth() 
                            && particle.positionY <= touchY && touchY <= particle.positionY + particle.bitmap.getHeight()) {
                            particle.dragging = true;
                            particle.dragX = touchX;
                            particle.dragY = touchY;
                            // The offset keeps the grab point under the finger, so the particle
                            // does not jump to it.
                            particle.dragOffsetX = particle.positionX - touchX;
                            particle.dragOffsetY = particle.positionY - touchY;
                            particle.velocityTracker = VelocityTracker.obtain();
                            particle.velocityTracker.addMovement(event);
                            selectedParticle = particle;
                            break;
                        }
                    }
                    // Returning true on ACTION_DOWN is what makes the view receive the rest of the
                    // gesture; on a miss, handling falls through to View's own.
                    if (selectedParticle != null) {
                        this.prevParticle = selectedParticle;
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    Particle particle = prevParticle;
                    if (particle != null) {
                        particle.velocityTracker.addMovement(event);
                        particle.velocityTracker.computeCurrentVelocity(1);
                        
                        // The particle restarts its kinematics from the release point, with the
                        // fling velocity and the angle it was drawn at.
                        particle.startTime = -1;
                        particle.startX = event.getX() + particle.dragOffsetX;
                        particle.startY = event.getY() + particle.dragOffsetY;
                        particle.velocityX = particle.velocityTracker.getXVelocity();
                        particle.velocityY = particle.velocityTracker.getYVelocity();
                        particle.angle = particle.baseAngle;
                        
                        // The tracker goes back to the system pool, and the field is cleared so
                        // the next drag obtains a new one.
                        particle.velocityTracker.recycle();
                        particle.velocityTracker = null;
                        
                        // Re-prepare the particle to recalculate bounds and lifetime
                        particle.prepare(particle.clipBounds);
                        
                        particle.dragging = false;
                        prevParticle = null;
                        return true;
                    }
                    break;
                }
            }
        }

        if (super.onTouchEvent(event)) {
            return true;
        } else {
            return false;
        }
    }

    public void setTouchEnabled(boolean value) {
        touchEnabled = value;
    }

    public ParticleView(Context context, AttributeSet set) {
        super(context, set);
    }
}
