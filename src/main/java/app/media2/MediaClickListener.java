/*
 * Handles taps on the views that AudioPlayer builds, choosing between inline audio and a
 * full-screen player by mode.
 */
package app.media2;

import android.content.Intent;
import android.view.View;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MediaPlayerActivity;

import app.deviceinfo.CrashReporter;
import app.gifts.ActionDispatcher;
import app.ui4.ActivityTracker;

public final class MediaClickListener implements View.OnClickListener {
    public final int mode; // 0 = audio, 1 = video
    public final AudioPlayer player;
    public final Long profileId;
    public final Long msgId;

    public MediaClickListener(AudioPlayer player, Long profileId, Long msgId, int mode) {
        this.mode = mode;
        this.player = player;
        this.profileId = profileId;
        this.msgId = msgId;
    }

    @Override
    public void onClick(View v) {
        // Any mode other than 0 takes the video branch, not just 1.
        if (mode == 0) {
            // Audio player logic
            try {
                // The "playing" tag comes from startPlayback; a tap then pauses, and
                // stopPlayback(false) keeps the position for resuming.
                if ("playing".equals(player.thumbnail.getTag())) {
                    player.stopPlayback(false);
                } else {
                    BaseActivity activity = ActivityTracker.getTopActivity();
                    // With no top activity, the tap is ignored.
                    if (activity != null) {
                        try {
                            // Gets the audio file from the local cache, or downloads it, with
                            // media type "A"; the dispatcher receives this listener and the
                            // activity.
                            AudioPlayer.fetchAudioFile(
                                    new ActionDispatcher(this, activity, 7),
                                    String.valueOf(profileId),
                                    String.valueOf(msgId),
                                    "A"
                            );
                        } catch (Throwable e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        } else {
            // Video player logic
            try {
                BaseActivity activity = ActivityTracker.getTopActivity();
                Intent intent = new Intent(activity, MediaPlayerActivity.class);
                // The ids are passed as strings, so a null id arrives as "null".
                intent.putExtra("profileId", String.valueOf(profileId));
                intent.putExtra("msgId", String.valueOf(msgId));
                activity.startActivity(intent);
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }
}
