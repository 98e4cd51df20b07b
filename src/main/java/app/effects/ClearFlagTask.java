package app.effects;

/**
 * Clears owner.busy under owner.stateLock, letting AnimationTask start its next burst.
 */
public final class ClearFlagTask implements ScreenListener {
    public final AnimationTask task;

    public ClearFlagTask(AnimationTask task) {
        this.task = task;
    }

    @Override
    public void onFinished() {
        synchronized (task.owner.stateLock) {
            task.owner.busy = false;
        }
    }
}
