package app.ui3;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * End listener of the two springs (x and y) of a SpringMoveTask. It is told once per axis; when
 * both have ended it reports success to the task's callback with the moved view, or failure when
 * either spring was cancelled.
 */
public final class GameEngine implements DynamicAnimation.OnAnimationEndListener {
    public final SpringMoveTask task;
    public int endedCount;
    public boolean canceled;

    public GameEngine(SpringMoveTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        this.canceled |= canceled;
        if (++this.endedCount == 2 && this.task.callback != null) {
            if (this.canceled) {
                this.task.callback.onFailed(this.task.view);
            } else {
                this.task.callback.onSuccesfull(this.task.view);
            }
        }
    }
}
