/*
 * Holds a single shared instance that owns a MainThreadExecutor, plus pool sizes computed once
 * from the processor count.
 */
package app.exec;

public final class TaskExecutors {

    public static final TaskExecutors _instance = new TaskExecutors();

    public static final int CORE_POOL_SIZE;
    public static final int MAX_POOL_SIZE;

    public final MainThreadExecutor mainExecutor;

    {
        mainExecutor = new MainThreadExecutor();
    }

    static {

        final int processors = Runtime.getRuntime().availableProcessors();
        // With 4 processors, the core size is 5 and the max size is 9.
        CORE_POOL_SIZE = processors + 1;
        MAX_POOL_SIZE = processors * 2 + 1;
    }
}
