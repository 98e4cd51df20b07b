/*
 * Lets the top photo card be dragged, tilted and released to rate it, or tapped to open the
 * profile. A down records the start point and the grab offset, each move makes the card follow the
 * finger and tilt with the horizontal distance, and an up either rates and advances the stack or
 * snaps the card back. The drag state lives in the activity's fields, which
 * PhotoStackClickListener also writes when it clears swipeDirection.
 */
package com.mobile.eris.activity;

import android.view.MotionEvent;
import android.view.View;

import app.deviceinfo.CrashReporter;

public final class PhotoStackTouchListener implements View.OnTouchListener {
    public final PhotoStackActivity activity;
    /**
     * Pixel distance that scales the gesture: a drag starts past a third of it, a tap is cancelled
     * past a tenth, and a horizontal move of the full distance maps to 20 degrees of tilt before
     * clamping.
     */
    public final int threshold;

    public PhotoStackTouchListener(PhotoStackActivity photoStackActivity, int i) {
        this.activity = photoStackActivity;
        this.threshold = i;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View imageView, MotionEvent motionEvent) {
        PhotoStackActivity photoStackActivity = this.activity;
        try {
            // Swipes are ignored, and the event left unconsumed, while checkLastPhoto() is false.
            int i = PhotoStackActivity.loadCount;
            if (!photoStackActivity.checkLastPhoto()) {
                return false;
            }
            // 0 is ACTION_DOWN, 1 ACTION_UP and 2 ACTION_MOVE. Any other action, such as a cancel,
            // returns false and leaves the card where it is.
            int action = motionEvent.getAction();
            if (action != 0) {
                if (action == 1) {
                    if (photoStackActivity.dragStarted) {
                        int i2 = photoStackActivity.swipeDirection;
                        // swipeDirection holds the clamped tilt here. Below 0 rates FALSE and above 0
                        // rates TRUE. Exactly 0 rates nothing but still advances to the next
                        // photo.
                        if (i2 < 0) {
                            photoStackActivity.applyChoice(Boolean.FALSE, true, false);
                        } else if (i2 > 0) {
                            photoStackActivity.applyChoice(Boolean.TRUE, true, false);
                        }
                        // The stack advances after any drag, rated or not.
                        PhotoStackActivity.updateStack(photoStackActivity);
                    } else {
                        // Without a drag, the card's tag is cleared and it goes back to zero
                        // rotation at position (0,0).
                        imageView.setTag(null);
                        imageView.setRotation(0.0f);
                        imageView.setX(0.0f);
                        imageView.setY(0.0f);
                    }
                    // cardMoved (the tap flag) survives only if movement stayed within threshold/10 on both axes.
                    if (!photoStackActivity.cardMoved) {
                        return true;
                    }
                    // A drag always clears cardMoved, because passing a third of the threshold
                    // also passes a tenth, so only an undragged tap reaches this call.
                    PhotoStackActivity.openCurrentProfile(photoStackActivity);
                    return true;
                } else if (action != 2) {
                    return false;
                }
            } else {
                photoStackActivity.startX = motionEvent.getRawX();
                photoStackActivity.startY = motionEvent.getRawY();
                // Stores the offset between the card and the finger, so each move places the card
                // at raw position plus offset and it keeps its grab point.
                photoStackActivity.lastX = imageView.getX() - motionEvent.getRawX();
                photoStackActivity.lastY = imageView.getY() - motionEvent.getRawY();
                photoStackActivity.dragStarted = false;
                // Starts as a tap and is cleared once movement passes threshold/10.
                photoStackActivity.cardMoved = true;
                photoStackActivity.swipeDirection = 0;
                return true;
            }
            // For example, with threshold 300 a drag starts beyond 100px on either axis and the
            // tap is cancelled beyond 30px.
            int round = Math.round(motionEvent.getRawX() - photoStackActivity.startX);
            int round2 = Math.round(motionEvent.getRawY() - photoStackActivity.startY);
            photoStackActivity.swipeDirection = round;
            if (!photoStackActivity.dragStarted && (Math.abs(round) > this.threshold / 3 || Math.abs(round2) > this.threshold / 3)) {
                photoStackActivity.dragStarted = true;
            }
            if (Math.abs(round) > this.threshold / 10 || Math.abs(round2) > this.threshold / 10) {
                photoStackActivity.cardMoved = false;
            }
            photoStackActivity.selectCard(imageView, true);
            if (photoStackActivity.swipeDirection != 0) {
                // Integer scaling: with threshold 300, dx 120 gives 2400/300 = 8 degrees, dx 300
                // gives 20, clamped below to 15, and dx -14 gives -280/300 = 0.
                photoStackActivity.swipeDirection = (int) ((photoStackActivity.swipeDirection * 20) / this.threshold);
            }
            int i3 = photoStackActivity.swipeDirection;
            // Both checks use the value read before clamping, which is safe because at most one of
            // them can be true.
            if (i3 > 15) {
                photoStackActivity.swipeDirection = 15;
            }
            if (i3 < -15) {
                photoStackActivity.swipeDirection = -15;
            }
            // Each move places the card at the finger's raw position plus the offset saved on the
            // down event.
            float rawX = motionEvent.getRawX() + photoStackActivity.lastX;
            float rawY = motionEvent.getRawY() + photoStackActivity.lastY;
            imageView.setRotation(photoStackActivity.swipeDirection);
            imageView.setX(rawX);
            imageView.setY(rawY);
            return true;
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
            // A failure is logged and the event still counts as consumed.
            return true;
        }
    }
}
