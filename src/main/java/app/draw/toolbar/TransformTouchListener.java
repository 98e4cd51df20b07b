package app.draw.toolbar;

import app.deviceinfo.CrashReporter;

import R.GameCallbacks;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.ui4.ScaleConfig;

/**
 * An {@link android.view.View.OnTouchListener} implementation that drags the view of an
 * {@link OverlayController} and rotates a view with a two-finger gesture.
 *
 */
public final class TransformTouchListener implements View.OnTouchListener {

    /**
     * Reference to the {@code OverlayController} which this touch listener acts on.
     *
     * @see #onTouch(View, MotionEvent)
     */
    public final OverlayController target;

    /**
     * Reference to the {@link ScaleConfig} holding the last angle used for the
     * rotation computations inferred from the provided {@link MotionEvent}.
     *
     * @see #onTouch(View, MotionEvent)
     */
    public final ScaleConfig rotation;

    /**
     * Reference to the {@code GestureDetector} for detecting potential gesture touch-events
     * on the provided {@code View} which this touch listener was attached to.
     *
     * @see #onTouch(View, MotionEvent)
     */
    public final GestureDetector gestureDetector;

    /**
     * Reference to the {@code ScaleGestureDetector} for detecting potential scale-gesture
     * touch-events inferred from the provided {@link MotionEvent}. This primarily determines
     * the <i>pinching</i> gesture.
     *
     * @see #onTouch(View, MotionEvent)
     */
    public final ScaleGestureDetector scaleDetector;

    public float offsetX;
    public float offsetY;

    /**
     * Constructs a new {@link TransformTouchListener}.
     *
     * @param graphicsAgent The {@code OverlayController} which this touch listener reacts to.
     * @param rotation The reference to the {@link ScaleConfig} for
     *                 performing rotation computations inferred from potential touch events on
     *                 the {@link View} which this {@link View.OnTouchListener} is attached to.
     * @param gestureDetector The reference to the {@link GestureDetector} responsible for the detection
     *                        and recognition of potential <i>gesture</i> touch events.
     * @param scaleDetector The reference to the {@link ScaleGestureDetector} responsible for notifying
     *                      a potential <i>scale-gesture</i> detected by the {@link #onTouch(View, MotionEvent)}
     *                      {@code MotionEvent handler}.
     */
    public TransformTouchListener(final OverlayController graphicsAgent,
                                  final ScaleConfig rotation,
                                  final GestureDetector gestureDetector,
                                  final ScaleGestureDetector scaleDetector) {

        // offsetX and offsetY hold the gap from the finger's raw screen position to the view's
        // top-left corner, taken at ACTION_DOWN. Keeping it fixed keeps the grab point under the
        // finger. For example, view x 100 and raw x 150 give offsetX -50, and moving the finger to
        // 180 puts the view at 130.
        this.target = graphicsAgent;
        this.rotation = rotation;
        this.gestureDetector = gestureDetector;
        this.scaleDetector = scaleDetector;
    }

    /**
     * Callback method triggered when a {@link MotionEvent} is raised for the {@link View}
     * which this touch listener is attached to. A single pointer moves the view of the
     * {@code OverlayController}, two pointers rotate it.
     *
     * @param view The touched {@link View}.
     * @param motionEvent  The {@link MotionEvent} dispatched by the Android View System.
     * @return {@code true} if both detectors handled the {@code MotionEvent}, {@code false} otherwise.
     */
    @Override
    public final boolean onTouch(final View view,
                                 final MotionEvent motionEvent) {

        try {

            // getAction() is not masked, so only an exact ACTION_DOWN matches. ACTION_MOVE carries
            // no pointer index, so moves with two fingers still drag the view while it rotates.
            final int action = motionEvent
                    .getAction();

            if (action == MotionEvent.ACTION_DOWN) {

                // Records where the view stood when the first finger went down. The next lines
                // derive the offset from this.
                this.target.downX = target.currentView.getX();
                this.target.downY = target.currentView.getY();

                // Raw screen coordinates are used because the view itself moves. Coordinates
                // relative to the view would shift with every move and make the drag jitter.
                offsetX = this.target.downX - motionEvent.getRawX();
                offsetY = this.target.downY - motionEvent.getRawY();

                target.deactivateInput();

                OverlayController.dispatchVisibility(target,
                        motionEvent,
                        false);

            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

                // New position is the finger position plus the offset fixed at ACTION_DOWN.
                this.target.downX = motionEvent.getRawX() + offsetX;
                this.target.downY = motionEvent.getRawY() + offsetY;

                OverlayController.moveView(target,
                        target.downX,
                        target.downY);
            }

        } catch (final Exception ex) {

            /* Log the exception. */
            CrashReporter.instance.logError(ex, true);
        }

        // Rotation runs only with exactly two pointers. Three or more fingers leave the rotation
        // unchanged.
        if (motionEvent.getPointerCount() == 2) {
            if(motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
                // When the second finger lands, the baseline is reset to the current angle. The
                // first diff is then 0 and the view does not jump.
                rotation.value = (float)Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                        motionEvent.getX(0) - motionEvent.getX(1)));
            }
            // atan2 of the vector from pointer 1 to pointer 0, in degrees within -180..180. For
            // example, pointer 0 at (0,10) and pointer 1 at (0,0) give 90.
            float angle = (float)Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1),
                    motionEvent.getX(0) - motionEvent.getX(1)));

            // After these two lines rotation.value equals angle, so the next event's diff is the
            // change since this one.
            float diff = angle - rotation.value;
            rotation.value += diff;

            final GameCallbacks callbacks = rotation.animator;

            try {

                // The rotated view comes from the owner of rotation.animator, not from target. A
                // failed cast or null is logged and the rotation is skipped.
                final View rotatedView = ((OverlayController) callbacks.owner).currentView;

                rotatedView.setRotation(rotatedView.getRotation() + diff);

            } catch (final Exception ex) {

                /* Log the exception. */
                CrashReporter.instance.logError(ex, true);
            }
        }

        /* Consumed only when both detectors handle the event. */
        return this.gestureDetector
                .onTouchEvent(motionEvent) &
                    this.scaleDetector
                        .onTouchEvent(motionEvent);
    }

}
