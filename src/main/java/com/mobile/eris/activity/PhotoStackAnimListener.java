/*
 * Completes a card animation in PhotoStackActivity. When the animation ends, the card view is
 * tagged "selected" and passed to selectCard, a choice is applied based on the activity's
 * currentIndex, and the stack is updated. Repeat and start events are ignored.
 */
package com.mobile.eris.activity;

import android.view.View;
import android.view.animation.Animation;

public final class PhotoStackAnimListener implements Animation.AnimationListener {

    public final PhotoStackActivity activity;

    public final View view;

    public PhotoStackAnimListener(PhotoStackActivity photoStackActivity, View view) {
        this.activity = photoStackActivity;
        this.view = view;
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationEnd(Animation animation) {
        View view = this.view;
        PhotoStackActivity photoStackActivity = this.activity;
        try {
            view.setTag("selected");
            int unused = PhotoStackActivity.loadCount;
            photoStackActivity.selectCard(view, false);
            // If currentIndex is below 5, FALSE is applied; above 5, TRUE is applied. At exactly 5
            // no choice is applied, but the stack is still updated. For example, index 3 gives
            // applyChoice(FALSE, true, false).
            int index = photoStackActivity.currentIndex;
            if (index < 5) {
                photoStackActivity.applyChoice(Boolean.FALSE, true, false);
            } else if (index > 5) {
                photoStackActivity.applyChoice(Boolean.TRUE, true, false);
            }
            PhotoStackActivity.updateStack(photoStackActivity);
        } catch (Exception e) {
            // Failures here print a stack trace and are not sent to CrashReporter.
            e.printStackTrace();
        }
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override // android.view.animation.Animation.AnimationListener
    public final void onAnimationStart(Animation animation) {
    }
}
