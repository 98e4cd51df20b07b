/*
 * Load callback whose behaviour is chosen by kind. For kinds 0 and 1 the payload is an
 * ImageChangeListener. On success, after a state check on the listener's owner, they ask the
 * listener's animator to remove the listener's image view from its container. Any other kind
 * treats params[0] as a Drawable, sets it on the target ImageView and stores it in the payload
 * adapter's cache under position. Exceptions in the success paths are logged through
 * CrashReporter, not thrown.
 */
package app.capture;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.StringSpinnerAdapter;

import app.callback.CallbackRouter;
import app.deviceinfo.CrashReporter;
import app.overlay.ImageChangeListener;
import app.ui3.CallbackHandler;
import app.ui3.GameOverlayController;
import app.ui3.SessionController;
import app.ui3.WordGameManager;
import app.ui4.LoadCallback;

public final class ImageLoadCallback implements LoadCallback {
    public final Object payload;
    public final int position;
    public final int kind;
    public final Object target;

    /**
     * Kind 0 constructor for the word-game path. Here target is a Point, so the default branch,
     * which casts target to ImageView, is never reached through this constructor.
     */
    public ImageLoadCallback(ImageChangeListener listener, int position, Point target) {
        this.kind = 0;
        this.payload = listener;
        this.position = position;
        this.target = target;
    }

    /**
     * General constructor. kind selects the branch in onSuccesfull, and payload and target must
     * match the casts that branch makes. Otherwise a ClassCastException is thrown inside the try
     * and logged.
     */
    public ImageLoadCallback(Object payload, int position, int kind, Object target) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.position = position;
    }

    private void ignore(Object... args) {
    }

    /**
     * On failure, no view is removed and nothing is cached for any kind.
     */
    public void onFailed(Object... params) {
        switch(this.kind) {
            case 0: {
                ImageChangeListener listener = (ImageChangeListener)this.payload;
                Object tag = listener.emojiName;
                break;
            }
            case 1: {
                ImageChangeListener listener = (ImageChangeListener)this.payload;
                Object tag = listener.emojiName;
            }
        }
    }

    public void onSuccesfull(Object... params) {
        switch(this.kind) {
            case 0: {
                ImageChangeListener listener0 = (ImageChangeListener)this.payload;

                try {
                    Object tag = listener0.emojiName;
                    // The view is removed only while the owner reports isRunning. Otherwise the
                    // callback does nothing.
                    if(((WordGameManager)listener0.owner).isRunning) {
                        LiveGiftAnimator controller = (LiveGiftAnimator)listener0.animator;
                        controller.removeViewSafely((RelativeLayout) listener0.container, (ImageViewObserver) listener0.imageView, new CallbackRouter(this, 23));
                    }

                    // This return ends the normal path. The return after the catch runs only once
                    // an exception has been logged.
                    return;

                } catch(Exception exception0) {
                    CrashReporter.instance.logError(exception0, true);
                }

                return;
            }

            case 1: {
                ImageChangeListener listener1 = (ImageChangeListener)this.payload;

                try {
                    SessionController session = (SessionController)listener1.owner;
                    // hidden is true only when the panel reports a non-null state that is not
                    // visible. A null state counts as shown, so the view is still removed in that
                    // case.
                    boolean hidden = session.panel.getPanelState() != null && !session.panel.getPanelState().visible;
                    if(!hidden) {
                        ((GameOverlayController)listener1.animator).removeViewSafely((RelativeLayout) listener1.container, (ImageViewObserver) listener1.imageView, new CallbackHandler(this, 0));
                    }

                    return;

                } catch(Exception exception1) {
                    CrashReporter.instance.logError(exception1, true);
                }

                return;
            }

            default: {
                try {
                    // params[0] must be a Drawable. It is cached only after setImageDrawable
                    // succeeds, so the adapter's cache maps this row position to the drawable just
                    // shown. If setting fails, nothing is cached.
                    Drawable drawable = (Drawable)params[0];
                    ((ImageView)ImageLoadCallback.this.target).setImageDrawable(drawable);
                    ((StringSpinnerAdapter)ImageLoadCallback.this.payload).cache.put(ImageLoadCallback.this.position, drawable);

                } catch(Exception exception2) {
                    CrashReporter.instance.logError(exception2, true);
                }

                return;
            }
        }
    }
}
