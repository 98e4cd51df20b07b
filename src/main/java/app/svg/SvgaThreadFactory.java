package app.svg;

import app.util2.StringMathUtils;

import java.util.concurrent.ThreadFactory;

/**
 * Each thread is named with the next value of the shared BubbleGroup.threadCounter.
 */
public final class SvgaThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, StringMathUtils.appendInt(BubbleGroup.threadCounter.getAndIncrement(), "SVGAParser-Thread-"));
    }
}
