/*
 * CountDownTimer that, every 100 ms, recomputes a point from the owner callback's views. It writes
 * that point as the destination view's translation, which keeps the destination pinned to the
 * point until the timer finishes.
 */
package app.capture;

import android.graphics.Point;
import android.os.CountDownTimer;

import app.deviceinfo.CrashReporter;

public final class TranslationTimer extends CountDownTimer {
    public final Object lock;
    public final TimerStartCallback owner;
    public boolean finished;

    public TranslationTimer(TimerStartCallback owner, long duration) {
        // With a 100 ms tick interval, a 1000 ms duration gives about ten position updates.
        super(duration, 100L);
        this.finished = false;
        this.lock = new Object();
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        // finished is set under the lock, so a tick running at the same time either completes its
        // update first or sees the flag and skips.
        synchronized(this.lock) {
            this.finished = true;
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        try {
            synchronized(this.lock) {
                // Once finished is set, further ticks change nothing.
                if(this.finished) return;

                TimerStartCallback cb = this.owner;
                Point startPoint = cb.host.computeStartPoint(cb.source, cb.destination, cb.overlay,
                        cb.reverse, cb.immediate);
                cb.destination.setTranslationX((float) startPoint.x);
                cb.destination.setTranslationY((float) startPoint.y);
            }
        } catch (Throwable throwable) {
            CrashReporter.instance.logError(throwable, true);
        }
    }
}
