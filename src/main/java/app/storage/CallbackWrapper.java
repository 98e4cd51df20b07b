package app.storage;

import android.graphics.drawable.Drawable;

import app.callback.DrawableCallback;
import app.ui4.LoadCallback;

/**
 * Hands a loaded drawable on to a LoadCallback. app.callback.ImageLoader.loadUrl wraps the
 * ImageCallback2 of a chat GIF in kind 7, which passes the drawable as the success value.
 */
public final class CallbackWrapper implements DrawableCallback {
    public final Object target;
    public final int kind;

    public CallbackWrapper(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDrawableReady(Drawable drawable) {
        ((LoadCallback) target).onSuccesfull(drawable);
    }
}
