package app.effects;

/**
 * Clears owner.busy under owner.lock, letting AnimationTask start its next burst.
 */
public final class ClearFlagTask implements ScreenListener {
    public final AnimationTask task;

    public ClearFlagTask(AnimationTask task) {
        this.task = task;
    }

    @Override
    public void onFinished() {
        synchronized (task.owner.lock) {
            task.owner.busy = false;
        }
    }
}
