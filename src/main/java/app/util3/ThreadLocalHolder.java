package app.util3;

/**
 * Holds a shared thread local value.
 */
public abstract class ThreadLocalHolder {

    /**
     * One instance shared by all callers; each thread still reads only the value it set itself.
     */
    public static final ThreadLocal threadLocal = new ThreadLocal<>();
}
