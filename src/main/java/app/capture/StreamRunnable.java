/*
 * Posts one UI-thread task onto the animator's activity, chosen by kind. Kind 0 sends UiTask code
 * 29 and logs any failure. Kinds 1 and 2 send ViewTask codes 0 and 1, and any other kind sends
 * ViewTask code 2.
 */
package app.capture;

import R.UiTask;
import app.deviceinfo.CrashReporter;

public final class StreamRunnable implements Runnable {

    public final String message;

    public final int kind;

    public final LiveGiftAnimator controller;

    
    public StreamRunnable(LiveGiftAnimator containerView, String id, int text) {
        kind = text;
        controller = containerView;
        message = id;
    }
    
    @Override
    public void run() {
        switch (kind) {
            case 0:
                try {
                    controller.activity.runOnUiThread(new UiTask((StreamRunnable)this, 29));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;

            case 1:

                controller.activity.runOnUiThread(new ViewTask(this, 0));
                break;
            case 2:

                controller.activity.runOnUiThread(new ViewTask((StreamRunnable)this, 1));
                break;
            // Any kind other than 0, 1 or 2, including negatives, lands here.
            default:

                controller.activity.runOnUiThread(new ViewTask((StreamRunnable)this, 2));
                break;
        }
    }
}
