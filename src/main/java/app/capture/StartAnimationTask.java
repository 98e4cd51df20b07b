/*
 * Runnable that, when run, starts a stored Animation on a stored RelativeLayout, logging a step
 * first and any failure to the crash reporter.
 */
package app.capture;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

public final class StartAnimationTask implements Runnable {
    public final int mode;
    public final RelativeLayout layout;
    public final Animation animation;

    public StartAnimationTask(
            RelativeLayout layout,
            Animation animation,
            int mode
    ) {
        this.mode = mode;
        this.layout = layout;
        this.animation = animation;
    }

    @Override
    public void run() {
        switch (mode) {
            // Every mode value runs this one branch.
            default:
            case 0: {
                try {
                    AppUtils.logStep(133);

                    layout.startAnimation(animation);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                break;
            }
        }
    }
}
