/*
 * Holds the target views and display options of one story image load for a StoryFeedLoader. On
 * success it posts a TaskDispatcher with code 22, itself and the loader's arguments to the owner
 * activity's UI thread. On failure it does nothing.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;

import app.callback.ActionCallback;
import app.dispatch.TaskDispatcher;
import app.ui4.LoadCallback;

import com.mobile.eris.custom.circleprogress.CircleProgressView;

public final class ImageLoadCallback implements LoadCallback {
    public final CircleProgressView progressView;
    public final boolean circular;
    public final ImageView imageView;
    public final boolean animated;
    public final View placeholder;
    public final StoryGroup callback;

    public final StoryFeedLoader owner;
    public final ActionCallback fallbackCallback;

    public ImageLoadCallback(StoryFeedLoader owner, ImageView imageView, View placeholder, boolean circular, boolean animated, CircleProgressView progressView, StoryGroup callback, ActionCallback fallbackCallback)
    {
        this.owner = owner;
        this.imageView = imageView;
        this.placeholder = placeholder;
        this.circular = circular;
        this.animated = animated;
        this.progressView = progressView;
        this.callback = callback;
        this.fallbackCallback = fallbackCallback;
    }

    @Override
    public final void onFailed(Object... args) {

    }

    @Override
    public final void onSuccesfull(Object... args) {
        // The cast passes the varargs array as a single argument rather than spreading its
        // elements.
        this.owner.activity.runOnUiThread(new TaskDispatcher(this, (Object) args, 22));
    }

}
