package app.ui4;

import android.view.View;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.LocationCache;
import app.ui2.DispatchTimerTask;

import com.airbnb.lottie.LottieAnimationView;
import com.mobile.eris.activity.ChatActivity;

/**
 * Work posted to run later; kind picks what target is:
 * 0 a LocationCache whose location request is tried again (permissions may have been granted
 * since), 1 a Lottie view whose animation has played for its set time and is stopped, 4 the chat
 * timer task whose ChatActivity stops waiting for its pending send.
 */
public final class DelayedRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public DelayedRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 0: {
                    LocationCache cache = (LocationCache) target;
                    cache.permissionChecked = false;
                    cache.requestLocation(false);
                    return;
                }
                case 1: {
                    LottieAnimationView view = (LottieAnimationView) target;
                    view.cancelAnimation();
                    view.setVisibility(View.GONE);
                    return;
                }
                case 4: {
                    ChatActivity activity = (ChatActivity) ((DispatchTimerTask) target).payload;
                    activity.isLoading = false;
                    return;
                }
                default:
                    return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
