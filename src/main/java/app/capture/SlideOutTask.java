/*
 * Springs the first target view off the left side once the posted delay runs, then hands its
 * removal to RemoveViewOnEnd; failures are reported, not thrown.
 */
package app.capture;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class SlideOutTask implements Runnable {
    public final DelayedSlideListener owner;

    public SlideOutTask(DelayedSlideListener listener) { this.owner = listener; }

    @Override
    public final void run() {
        try {
            View view = ((View[]) this.owner.holder.params.target)[0];
            // With position.x 1080 and a measured width of 500, the start x is 540 - 400 = 140 and
            // the end x is -500, one full width past x 0.
            LiveGiftAnimator.springTranslateX(view,
                    this.owner.position.x / 2 - Math.round(view.getMeasuredWidth() * 0.8f),
                    -((View[]) this.owner.holder.params.target)[0].getMeasuredWidth(),
                    100F, null, new RemoveViewOnEnd(this));
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }
}
