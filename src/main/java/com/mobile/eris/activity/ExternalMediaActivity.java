/*
 * Shows one Giphy GIF whose id arrives in the "GIPHY_MEDIA_ID" extra. onCreate starts an
 * asynchronous lookup through MediaClient with a GifSearchCallback that also gets the "NAME"
 * extra. resizeGif scales gifView to the screen width from the media's original size and runs
 * again on every configuration change. Until media and gifView are set, resizeGif throws and only
 * logs the error.
 */
package com.mobile.eris.activity;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import com.mobile.eris.R;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.live2.GiphyActionHandler;
import network.SslHelper;
import app.streaming.mux.TaskHandler;

import com.giphy.sdk.core.models.Media;

import picker.MediaClient;

import pl.droidsonroids.gif.GifImageView;

public class ExternalMediaActivity extends BaseActivity {

    public GifImageView gifView;

    public MainActivity mainActivity = null;

   
    public Media media;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeGif();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.external_media_activity);
            mainActivity = (MainActivity) TaskHandler.getInstance().context;
            String message = getIntent().getExtras().getString("GIPHY_MEDIA_ID");
            String name = getIntent().getExtras().getString("NAME");
            findViewById(2131363545).setOnClickListener(new ActivityClickListener(this,2));
            // With an empty id no lookup starts and no progress bar is shown.
            if (!AppUtils.isEmpty(message)) {
                showProgressBar();
                MediaClient client = MediaClient.INSTANCE;
                GifSearchCallback callback = new GifSearchCallback(this, name);
                // The default TLS factory is put back right before the Giphy call.
                SslHelper.ensureDefaultSslSocketFactory();
                client.apiClient.gifById(message, new GiphyActionHandler(callback, 12));
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    public void resizeGif() {
        try {
            Point size = AppUtils.getScreenSize(getApplicationContext());
            final int width = size.x;
            int originalWidth = media.getImages().getOriginal().getWidth();
            int originalHeight = media.getImages().getOriginal().getHeight();
            int height;
            if (originalWidth > 0) {
                // Keeps the aspect ratio. Example: a 1080-pixel screen and a 480×270 original give
                // 270*1080/480 = 607 after integer division; multiplying first keeps that
                // precision.
                height = originalHeight * width / originalWidth;
            } else {
                // A zero original width would divide by zero, so a square is used instead.
                height = width;
            }
            gifView.getLayoutParams().width = width;
            gifView.getLayoutParams().height = height;
            gifView.requestLayout();
        } catch (Exception t) {
            CrashReporter.instance.logError(t, true);
        }
    }

}
