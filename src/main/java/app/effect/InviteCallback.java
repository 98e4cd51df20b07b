package app.effect;

/**
 * Told once when a queued effect or tile step has finished, so the holder can run what comes next.
 * Callers post it through DispatchTask kind 14 or call it directly after hiding their views.
 */
public interface InviteCallback {
    void onFinished();
}
