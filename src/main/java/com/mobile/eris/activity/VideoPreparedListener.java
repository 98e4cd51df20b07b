/*
 * Starts playback on the player screen's video view once the media is prepared and gives the view
 * focus, logging any failure.
 */
package com.mobile.eris.activity;

import app.deviceinfo.CrashReporter;
import android.media.MediaPlayer;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayerActivity activity;

    public VideoPreparedListener(MediaPlayerActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        final MediaPlayerActivity owner = this.activity;
        try {
            // Playback starts only from this callback, after the player reports the source ready.
            owner.videoView.start();
            owner.videoView.requestFocus();
        } catch (final Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
