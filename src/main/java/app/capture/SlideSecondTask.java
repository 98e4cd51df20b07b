/*
 * Springs the second target view off to the right once the posted delay runs, then hands its
 * removal to HideSecondOnEnd; failures are reported, not thrown.
 */
package app.capture;

import android.view.View;

import app.deviceinfo.CrashReporter;

public final class SlideSecondTask implements Runnable {
    public final DelayedSecondSlideListener owner;

    public SlideSecondTask(DelayedSecondSlideListener listener) { this.owner = listener; }

    @Override
    public final void run() {
        try {
            View view = ((View[]) this.owner.holder.params.target)[1];
            // With position.x 1080 and a measured width of 500, the start x is 540 - 100 = 440 and
            // the end x is 1580, one full width beyond position.x.
            LiveGiftAnimator.springTranslateX(view,
                    this.owner.position.x / 2 - Math.round(view.getMeasuredWidth() * 0.2f),
                    this.owner.position.x + ((View[]) this.owner.holder.params.target)[1].getMeasuredWidth(),
                    100F, null, new HideSecondOnEnd(this));
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }
}
