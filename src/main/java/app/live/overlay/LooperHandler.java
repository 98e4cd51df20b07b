package app.live.overlay;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler bound to the looper it is given (the main one for a kind-11 app.ui3.TaskHandler), so
 * what is posted to it runs on that looper's thread; it keeps the task that owns it and its kind.
 */
public final class LooperHandler extends Handler {
    public final Object owner;
    public final int kind;

    public LooperHandler(Object owner, Looper looper, int kind) {
        super(looper);
        this.owner = owner;
        this.kind = kind;
    }
}
