/*
 * One shared static pool that starts with no threads; the synchronous queue stores no tasks, so
 * each submission takes an idle thread or starts a new one.
 */
package app.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BackgroundExecutors {

    // Unbounded pool; idle threads are released after 60 seconds.
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());
}
