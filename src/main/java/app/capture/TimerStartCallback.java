/*
 * Load callback that, on success, starts a TranslationTimer running for delay milliseconds. On
 * each tick the timer reads this callback's host, source, destination, overlay, reverse and
 * immediate fields. Failure does nothing.
 */
package app.capture;

import android.view.View;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class TimerStartCallback implements LoadCallback {
    public final Long delay;
    public final LiveGiftAnimator host;
    public final View overlay;
    public final boolean immediate;
    public final View destination;
    public final View source;
    public final boolean reverse;

    public TimerStartCallback(LiveGiftAnimator host, Long delay, View source, View destination, View overlay, boolean reverse, boolean immediate) {
        this.host = host;
        this.delay = delay;
        this.source = source;
        this.destination = destination;
        this.overlay = overlay;
        this.reverse = reverse;
        this.immediate = immediate;
    }

    public void onFailed(Object... params) {

    }

    public void onSuccesfull(Object... params) {
        try {

            // delay is unboxed for the constructor, so a null delay throws here and is logged, and
            // no timer starts.
            new TranslationTimer(this, this.delay).start();

        } catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }

    }
}
