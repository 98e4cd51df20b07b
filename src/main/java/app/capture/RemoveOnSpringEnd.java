/*
 * End listener shared by the X and Y springs of a SpringMoveTask. It uses the view's tag to wait
 * for both springs to end, then runs the task's callback and posts a ViewTask after the task's
 * delay.
 */
package app.capture;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.deviceinfo.CrashReporter;

public final class RemoveOnSpringEnd implements DynamicAnimation.OnAnimationEndListener {
    public final SpringMoveTask task;

    public RemoveOnSpringEnd(SpringMoveTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
        SpringMoveTask ctx = task;
        // Both springs share this listener: the first end only marks the view, the second one finishes.
        synchronized (ctx.view) {
            try {
                if (ctx.view.getTag() == null) {
                    ctx.view.setTag("removed");
                    return;
                }

                // Any non-null tag other than "removed" ends here, without the callback or the
                // posted task.
                if (!"removed".equals(ctx.view.getTag())) {
                    return;
                }

                if (ctx.callback != null) {
                    ctx.callback.onSuccesfull();
                }

                // A null delayMs falls back to 1 ms.
                long delay = ctx.delayMs == null ? 1L : ctx.delayMs;

                ctx.host.getDelayHandler().postDelayed(new ViewTask(this, 9), delay);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }
}
