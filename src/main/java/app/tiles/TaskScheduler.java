/*
 * Runs FrameExtractTask instances on one shared scheduled pool sized at twice the processor count.
 * schedule marks the task queued, then either delays it by task.delay milliseconds or submits it
 * at once. currentTask is a per-thread slot that FrameExtractTask.run clears.
 */
package app.tiles;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class TaskScheduler {
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors() * 2);
    public static final ScheduledExecutorService defaultExecutor = executor;
    public static final ArrayList queue = new ArrayList();
    public static final ThreadLocal currentTask = new ThreadLocal();

    public static synchronized void schedule(FrameExtractTask task) {
        // Throws NullPointerException for a null task before any field is touched.
        task.getClass();
        task.queued = true;
        long delay = task.delay;
        ScheduledExecutorService scheduledExecutorService = defaultExecutor;
        // Only a positive delay is scheduled; zero or a negative delay runs the task immediately.
        if (delay > 0) {
            if (scheduledExecutorService == null) {
                throw new IllegalArgumentException("The executor set does not support scheduling");
            }
            scheduledExecutorService.schedule(task, delay, TimeUnit.MILLISECONDS);
            return;
        }
        if (scheduledExecutorService == null) {
            scheduledExecutorService.execute(task);
        } else {
            scheduledExecutorService.submit(task);
        }
    }
}
