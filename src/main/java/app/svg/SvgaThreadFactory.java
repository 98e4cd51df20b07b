package app.svg;

import app.util2.StringMathUtils;

import java.util.concurrent.ThreadFactory;

/**
 * Each thread is named with the next value of the shared threadCounter.
 */
public final class SvgaThreadFactory implements ThreadFactory {
    /** Shared by every factory, so thread names stay distinct across parsers. */
    public static final java.util.concurrent.atomic.AtomicInteger threadCounter = new java.util.concurrent.atomic.AtomicInteger(0);

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, StringMathUtils.appendInt(threadCounter.getAndIncrement(), "SVGAParser-Thread-"));
    }
}
