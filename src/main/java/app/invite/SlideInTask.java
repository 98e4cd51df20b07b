/*
 * Posted by InviteNotifier.animateIn, this task makes the view visible. It then hands the
 * giftAnimator a horizontal slide from the view's current off-screen spot to the middle of the
 * screen. The slide lasts 3000 ms, with a TaskCallback holding the start and end points.
 */
package app.invite;

import app.deviceinfo.CrashReporter;
import app.ui2.TaskCallback;
import app.ui4.LoadCallback;

import android.graphics.Point;
import android.view.View;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class SlideInTask implements Runnable {
    public final View view;
    public final Point point;
    public final LiveVideoBroadcastActivity activity;
    public final boolean animate;
    public final LoadCallback callback;

    public SlideInTask(View view, Point point, LiveVideoBroadcastActivity activity, boolean animate, LoadCallback callback) {
        this.view = view;
        this.point = point;
        this.activity = activity;
        this.animate = animate;
        this.callback = callback;
    }

    public final void run() {
        View target = this.view;
        try {
            target.setVisibility(View.VISIBLE);
            Point startTo = new Point();
            Point stopAt = new Point();
            startTo.x = Math.round(target.getX());
            startTo.y = Math.round(target.getY());
            // slide horizontally to the center of the screen
            stopAt.x = (this.point.x / 2) - (target.getMeasuredWidth() / 2);
            // Keeping y makes the move purely horizontal; a 1080 px screen and a 400 px view give
            // a target x of 540 minus 200, which is 340.
            stopAt.y = startTo.y;
            this.activity.screen.giftAnimator.animateTo(target, startTo, stopAt, new TaskCallback(this, 12, startTo, stopAt), 3000L, false, 0.5f, 50.0f, null, null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
