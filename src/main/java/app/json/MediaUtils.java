package app.json;

import app.lazy.Lazy;
import callbacks.Invoker0;

/**
 * Media helpers. createLazy wraps an initializer so that it runs once, on the first getValue, under
 * a lock; app.version.FeatureRegistry builds its slots with it.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    public static Lazy createLazy(Invoker0 initializer) {
        return new SynchronizedLazy(initializer);
    }

    private static final class SynchronizedLazy implements Lazy {
        private static final Object UNSET = new Object();
        private Invoker0 initializer;
        private volatile Object value = UNSET;

        SynchronizedLazy(Invoker0 initializer) {
            this.initializer = initializer;
        }

        @Override
        public Object getValue() {
            Object current = value;
            if (current != UNSET) {
                return current;
            }
            synchronized (this) {
                if (value == UNSET) {
                    value = initializer.invoke();
                    // The initializer is dropped once run, so what it holds can be collected.
                    initializer = null;
                }
                return value;
            }
        }

        @Override
        public boolean isInitialized() {
            return value != UNSET;
        }
    }
}
