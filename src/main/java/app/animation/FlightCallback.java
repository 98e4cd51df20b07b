package app.animation;

import R.GameCallbacks;

import app.bubble.BubbleAnimator;
import app.bubble2.EventCallback;
import app.callback.ImageCompareLayout;
import app.deviceinfo.CrashReporter;
import app.streaming.mux.TaskHandler;

/**
 * Arrival of one cell view that BubbleAnimator.flyBubbleTo sends flying from a popped bubble group.
 * The group's ImageCompareLayout counts the flights: halfWidth holds how many were started and
 * width how many have landed. Once the last one lands, the group's callback gets the person
 * bubble's holder, so the bubble moves on only after every cell has arrived.
 */
public final class FlightCallback implements EventCallback {
    public final int kind;
    public final BubbleAnimator owner;
    public final ImageCompareLayout layout;
    public final TaskHandler holder;
    public final GameCallbacks callback;

    public FlightCallback(BubbleAnimator owner, ImageCompareLayout layout, TaskHandler holder, GameCallbacks callback, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.layout = layout;
        this.holder = holder;
        this.callback = callback;
    }

    @Override
    public void onEvent(TaskHandler taskHandler) {
        boolean last;
        // Flights land on the UI thread one by one, but the count is shared by the whole group.
        synchronized (layout) {
            layout.width++;
            last = layout.width == layout.halfWidth;
        }
        if (last) {
            try {
                callback.onEvent(holder);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
