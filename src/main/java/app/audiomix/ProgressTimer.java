/*
 * Drives a repeating one-second tick for a StoryPlayer through a java.util.Timer whose task is a
 * DispatchTimerTask built with this object and code 8. start cancels any earlier timer, hides
 * progress, clears the owner's prepared flag and elapsed time, then schedules fixed-rate ticks
 * with no delay. stop cancels and drops the timer.
 */
package app.audiomix;

import app.ui2.DispatchTimerTask;

import java.util.Timer;

public final class ProgressTimer {
    public final StoryPlayer owner;
    public Timer timer;
    public boolean initial;
    public final long intervalMillis;
    public final long totalMillis;
    public final PlayerLauncher listener;
    public long elapsedMillis;
    public boolean running;

    public ProgressTimer(StoryPlayer owner, long durationMillis, PlayerLauncher listener) {
        this.owner = owner;
        // Created at once, but start cancels and replaces it, so start can be called without a
        // prior stop.
        this.timer = new Timer();
        this.initial = true;
        this.intervalMillis = 1000L;
        this.totalMillis = durationMillis;
        this.elapsedMillis = 0L;
        this.listener = listener;
    }

    public final void stop() {
        Timer activeTimer = this.timer;
        if (activeTimer != null) {
            activeTimer.cancel();
            // Nulling the field lets stop run twice without touching a cancelled timer.
            this.timer = null;
        }
        this.running = false;
    }

    public final void start() {
        StoryPlayer owner = this.owner;
        StoryPlayer.hideProgress(owner, false);
        
        Timer activeTimer = this.timer;
        if (activeTimer != null) {
            activeTimer.cancel();
            this.timer = null;
        }
        
        this.initial = false;
        owner.prepared = false;
        this.elapsedMillis = 0L;
        // A cancelled Timer cannot be scheduled again, so each start needs a new one.
        this.timer = new Timer();
        // The first tick runs at once, then every 1000 ms.
        this.timer.scheduleAtFixedRate(new DispatchTimerTask(this, 8), 0L, this.intervalMillis);
        this.running = true;
    }
}
