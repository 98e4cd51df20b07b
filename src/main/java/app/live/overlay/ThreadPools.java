package app.live.overlay;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background pool. The audio transcoder (app.dispatch.TaskDispatcher) runs its output
 * drain and format updates here while its own thread feeds the codec, so the pool must not be
 * limited to one thread.
 */
public final class ThreadPools {
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPools() {
    }
}
