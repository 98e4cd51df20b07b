/*
 * Receives a media search result for ExternalMediaActivity. onMediaLoaded takes the first item and
 * stores it on the activity, sizes the GIF view, and has the shared ImageLoader load the original
 * GIF URL into it. It also sets a caption built from the title and the first tags. onLoadFinished
 * only hides the progress bar, and onError only logs. Both fields are typed Object and are cast on
 * use, so activity must be an ExternalMediaActivity and title a String or null.
 */
package com.mobile.eris.activity;

import android.widget.TextView;

import com.giphy.sdk.core.models.Media;

import java.util.Iterator;
import java.util.List;

import app.storage.ImageLoader;
import listener.ErrorListener;
import picker.ResultListener;
import pl.droidsonroids.gif.GifImageView;
import app.deviceinfo.CrashReporter;

public final class GifSearchCallback implements ResultListener, ErrorListener {
    public final Object title;
    public final Object activity;

    public GifSearchCallback(Object activity, Object title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public void onError(Exception exc) {
        CrashReporter.instance.logError(exc, true);
    }

    @Override
    public void onLoadFinished() {
        ((ExternalMediaActivity) this.activity).hideProgressBar();
    }

    @Override
    public void onMediaLoaded(List list) {
        ExternalMediaActivity externalMediaActivity = (ExternalMediaActivity) this.activity;
        try {
            externalMediaActivity.hideProgressBar();
            // An empty list makes get(0) throw. The catch logs it, and by then the progress bar is
            // already hidden.
            Media media = (Media) list.get(0);
            externalMediaActivity.media = media;
            externalMediaActivity.gifView = (GifImageView) externalMediaActivity.findViewById(2131363546);
            // resizeGif runs after gifView is assigned and before the load starts, so it works on
            // the view found just above.
            externalMediaActivity.resizeGif();
            int tagCount = 0;
            // The loader is the object held in MainActivity.appState.activityRef, which must be an
            // ImageLoader for the cast to succeed.
            externalMediaActivity.mainActivity.getClass();
            ((ImageLoader) MainActivity.appState.activityRef).loadGif(media.getImages().getOriginal().getGifUrl(), externalMediaActivity.gifView, null);
            TextView textView = (TextView) externalMediaActivity.findViewById(2131363547);
            StringBuilder builder = new StringBuilder();
            String titleText = (String) this.title;
            if (titleText != null) {
                builder.append(titleText);
            }
            // Tags go inside parentheses, each followed by a comma. tagCount is checked after each
            // append, so at most five tags are written; with seven tags the loop stops after the
            // fifth. The result looks like "Cats(a,b,c,d,e)".
            if (media.getTags() != null && media.getTags().size() > 0) {
                builder.append("(");
                Iterator<String> it = media.getTags().iterator();
                while (it.hasNext()) {
                    builder.append(it.next());
                    builder.append(",");
                    tagCount++;
                    if (tagCount > 4) {
                        break;
                    }
                }
                // The tag list is not empty here, so the last character is always the comma that
                // was just appended.
                builder.deleteCharAt(builder.length() - 1);
                builder.append(")");
            }
            textView.setText(builder.toString());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
