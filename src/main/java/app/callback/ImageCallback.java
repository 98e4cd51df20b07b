/*
 * Routes load results by kind. Kind 0 collects ChatImageDrawable results into an HtmlImageGetter
 * and resizes its view once all have arrived. Kind 1 passes success to a TaskDispatcher on the UI
 * thread and failure to PhotoTask. Any other kind sets a TextView's visibility on success.
 */
package app.callback;

import app.dispatch.TaskDispatcher;
import app.ui.PhotoTask;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.util.ArrayList;

public final class ImageCallback implements LoadCallback {

    public final Object target;
    public final int kind;
    /**
     * For kind 0 this is the number of drawables expected; for other kinds it is the visibility to
     * set or the value passed to PhotoTask.collectResults.
     */
    public final int value;
    public ImageCallback(Object target, int value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    private void onProgress(Object... params) {

    }

    private void onCancelled(Object... params) {
    }

    @Override
    public final void onSuccesfull(Object... params) {

        Drawable drawable;

        switch(kind) {
            case 0:
                HtmlImageGetter htmlImageGetter = (HtmlImageGetter)target;
                try {
                    if(htmlImageGetter.drawables == null)
                        htmlImageGetter.drawables = new ArrayList();

                    drawable = (ChatImageDrawable)params[0];
                    htmlImageGetter.drawables.add(drawable);
                    // The resize runs only when the count equals value exactly, so results
                    // arriving past that count do not resize again.
                    if(htmlImageGetter.drawables.size() == this.value) {
                        HtmlImageGetter.updateLayoutHeight(htmlImageGetter);
                    }

                }
                catch(Exception ignored) {
                    
                }

               return;

           case 1:
               // Task code 15 receives this callback and the raw params.
               ActivityTracker.getTopActivity().runOnUiThread(new TaskDispatcher((Object)this, (Object)params, 15));
                return;
            default:

                TextView textView = (TextView)target;
                textView.setVisibility(this.value);
                return;

        }

    }

    @Override
    public final void onFailed(final Object... params) {

        PhotoTask photoTask;

        switch(kind) {
            case 0:
                return;
            case 1:
                photoTask = (PhotoTask)target;
                PhotoTask.collectResults(photoTask, null, value);

                return;

        }

    }
}
