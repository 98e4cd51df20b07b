/*
 * Feeds frames to a face filter during a stream and tears the filter down when the filter stops or
 * the frames stall. host.secondary must be a UiTask carrying a StreamTask and host.primary a
 * LiveVideoBroadcastActivity. Both methods reach the animator through those casts.
 */
package app.capture;

import R.FaceFilter;
import R.UiTask;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.gifts.ActionDispatcher;
import app.galberio.ImageLoadState;
import app.galberio.MaskRenderer;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class StreamPublisher {
    public final FaceFilter payload;
    public final ActionDispatcher host;

    public StreamPublisher(ActionDispatcher rec, FaceFilter task) {
        host = rec;
        payload = task;
    }

    public void publish(MaskRenderer url, ImageLoadState urls) {
        try {
            // payload.tracked makes the sound play at most once per filter, and only when a stream
            // key exists.
            if (((StreamTask) ((UiTask) host.secondary).payload).streamKey != null && !payload.tracked) {
                payload.tracked = true;
                ((StreamTask) ((UiTask) host.secondary).payload).controller.playGiftSound(((StreamTask) ((UiTask) host.secondary).payload).startTime, ((StreamTask) ((UiTask) host.secondary).payload).streamKey, false);
            }
            // A false result from onFrame ends the filter: sounds stop, the activity controller
            // finishes it and the animator moves on.
            if (!payload.onFrame(url, urls)) {
                ((StreamTask) ((UiTask) host.secondary).payload).controller.stopSounds();
                ((LiveVideoBroadcastActivity) host.primary).getController().finishFilter(true);
                LiveGiftAnimator.operationNext(((StreamTask) ((UiTask) host.secondary).payload).controller);
            }
        } catch (Exception ve) {
            // Even on failure the animator is advanced, so a failing frame still moves it on, and
            // the error is logged with flag false.
            LiveGiftAnimator.operationNext(((StreamTask) ((UiTask) host.secondary).payload).controller);
            CrashReporter.instance.logError(ve, false);
        }
    }

    public void checkTimeout() {
        try {
            // Fires only when more than 10000 ms have passed since lastTimestamp: a last stamp of
            // 14000 with now at 24001 triggers, while now at 24000 does not.
            if (DateUtils.currentTimeMillis() - ((StreamTask) ((UiTask) host.secondary).payload).controller.lastTimestamp > 10000L) {
                ((StreamTask) ((UiTask) host.secondary).payload).controller.stopSounds();
                ((LiveVideoBroadcastActivity) host.primary).getController().finishFilter(true);
                LiveGiftAnimator.operationNext(((StreamTask) ((UiTask) host.secondary).payload).controller);
            }
        } catch (Exception ve) {
            CrashReporter.instance.logError(ve, true);
        }
    }
}
