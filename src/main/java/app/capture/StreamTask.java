/*
 * Carries stream details for the animator and, when run, posts a UiTask with code 25, 27 or 28 to
 * the activity's UI thread depending on kind. Only the kind 1 and default paths catch and log
 * posting failures.
 */
package app.capture;

import R.UiTask;
import app.deviceinfo.CrashReporter;

public final class StreamTask implements Runnable {

    public final LiveGiftAnimator controller;

    public final String streamKey;

    public final Long startTime;

    public final String label;

    public final String url;

    public final int kind;


    public StreamTask(LiveGiftAnimator controller, String url, Long startTime, String label, String Text, int chmax) {
        this.kind = chmax;
        this.controller = controller;
        this.url = url;
        this.startTime = startTime;
        this.label = label;
        streamKey = Text;
    }


    /**
     * Sets kind to 0 and takes startTime last, unlike the other constructor's order, so arguments
     * must not be swapped between the two.
     */
    public StreamTask(LiveGiftAnimator controller, String url, String label, String Text, Long number) {
        this.kind = 0;
        this.controller = controller;
        this.url = url;
        this.label = label;
        streamKey = Text;
        startTime = number;
    }

    @Override
    public void run() {

        switch (kind) {
            case 0:
                controller.activity.runOnUiThread(new UiTask(this, 25));

                break;
            case 1:
                try {
                    controller.activity.runOnUiThread(new UiTask((StreamTask)this, 27));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            // Any kind other than 0 or 1 posts code 28.
            default:
                try {
                    controller.activity.runOnUiThread(new UiTask(this, 28));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
        }
    }
}
