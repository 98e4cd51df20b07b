/*
 * Opens the drawer of the media edit screen in two posted steps. Mode 0 hides the drawer, marks
 * the close button as "editing" with a close icon, and posts a mode 1 runnable to the drawer. Mode
 * 1 then runs from the queue, reads the measured height and slides the drawer up from below over
 * 300 ms. AnimationEndListener mode 0 finishes the slide.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mobile.eris.R;

public final class DrawingRunnable implements Runnable {
    public final int mode;

    public final UMediaEditActivity activity;

    public DrawingRunnable(UMediaEditActivity owner,
                           int mode) {
        this.mode = mode;
        this.activity = owner;
    }

    @Override
    public final void run() {
        UMediaEditActivity _owner = this.activity;
        switch (this.mode) {
            case 0: {
                // hides the drawer and posts the slide-in step
                int state = UMediaEditActivity.DEFAULT_MODE;
                try {
                    _owner.drawerLayout.setVisibility(View.INVISIBLE);
                    // Posting defers the slide to the view's message queue so a layout pass can
                    // give the drawer a measured height first; INVISIBLE keeps it in layout but
                    // unseen in the meantime.
                    _owner.drawerLayout.post(new DrawingRunnable(_owner, 1));
                    _owner.closeButton.setTag("editing");
                    _owner.closeButton.setImageDrawable(_owner.getDrawable(R.drawable.ic_close_black_24dp));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default:
                // slides the drawer in from the bottom
                try {
                    _owner.drawerLayout.requestLayout();
                    _owner.drawerLayout.setVisibility(View.VISIBLE);
                    _owner.drawerLayout.setTag("showing");
                    // Starts offset by the full measured height and ends at 0; for example, a 400
                    // px drawer moves from 400 px below to its place, while a height of 0 gives no
                    // visible movement.
                    Animation animation = new TranslateAnimation(0.0f, 0.0f, _owner.drawerLayout.getMeasuredHeight(), 0.0f);
                    animation.setDuration(300L);
                    // Fill-after holds the end position once the animation stops, until the end
                    // listener clears it.
                    animation.setFillAfter(true);
                    animation.setAnimationListener(new AnimationEndListener(this, 0));
                    _owner.drawerLayout.startAnimation(animation);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
        }
    }
}
