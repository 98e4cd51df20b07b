/*
 * Posts each Runnable through a new main-Looper Handler, so it runs later on the main thread.
 */
package app.exec;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
