/*
 * Plays voice-message audio inline through a MediaPlayer with a seek bar and elapsed-time text,
 * builds a thumbnail view that opens video messages in a separate activity, and keeps a map of
 * keyed ProgressBarTimer players for URLs. createPlayerView must run before startPlayback,
 * updateProgress or stopPlayback, since it creates the MediaPlayer and binds the views they use.
 * The seek bar tag carries state between calls: null means unprepared, "preparing" marks a prepare
 * call, and "prepared" or "paused" lets startPlayback resume directly. startPlayback raises the
 * music stream to its maximum and stopPlayback puts back the saved level.
 */
package app.media2;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.activity.MainActivity;

import app.callback.GalleryItemCallback;
import app.callback.ImageLoader;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.dialog.SeekListener;
import app.dialog.TaskRunnable;
import app.gifts.ActionDispatcher;
import app.streaming.mux.TaskHandler;
import app.ui4.ActivityTracker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public final class AudioPlayer {
    public MediaPlayer mediaPlayer;     // local to each AudioPlayer instance
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * posted progress updates run there.
     */
    public final Handler handler = new Handler();
    public ImageView thumbnail;
    public  TextView durationText;
    public AppCompatSeekBar seekBar;

    public boolean active = true;
    /**
     * -1 means no level is saved; otherwise it holds the music volume from before startPlayback
     * raised it.
     */
    public int savedVolume = -1;

    /**
     * true fully stops and rewinds; false pauses and keeps the position on the seek bar.
     */
    public void stopPlayback(boolean stopPlayback) {
        try {
            if (stopPlayback) {
                mediaPlayer.stop();
                // MediaPlayer must be prepared again after stop(), so clearing the tag sends the
                // next startPlayback into its prepare branch.
                seekBar.setTag(null);
                seekBar.setProgress(0);
            } else {
                mediaPlayer.pause();
                // A non-null tag lets startPlayback resume with start() and seekTo() without
                // preparing.
                seekBar.setTag("paused");
            }
            thumbnail.setTag("stopped");
            thumbnail.setImageResource(R.drawable.video_play);
            // The level is restored once and the sentinel is reset, so the next startPlayback
            // saves a fresh level.
            if (savedVolume != -1) {
                ((AudioManager) ActivityTracker.getTopActivity().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                savedVolume = -1;
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * updateProgress reposts this every 50 ms while audio is playing.
     */
    public final TaskRunnable progressUpdater = new TaskRunnable(this, 6);

    /**
     * Copies the current position to the seek bar and the time text, then either schedules itself
     * again or ends the loop.
     */
    public static void updateProgress(AudioPlayer player) {
        player.seekBar.setProgress(player.mediaPlayer.getCurrentPosition());

        // Update elapsed time text
        SimpleDateFormat elapsedFormat = new SimpleDateFormat("mm:ss");
        // UTC keeps the device's zone offset out of the formatted minutes. For example, 83,000 ms
        // formats as 01:23.
        elapsedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        player.durationText.setText(elapsedFormat.format(new Date(player.mediaPlayer.getCurrentPosition())));
        // While playing and short of the maximum, the loop runs again in 50 ms; a pause mid-track
        // matches neither branch, so the loop simply stops.
        if (player.mediaPlayer.getCurrentPosition() < player.seekBar.getMax() && player.mediaPlayer.isPlaying()) {
            player.handler.postDelayed(player.progressUpdater, 50L);
        } else if (!player.mediaPlayer.isPlaying() && player.seekBar.getMax() - player.mediaPlayer.getCurrentPosition() < 100) {
            player.stopPlayback(true);
        }
    }

    /**
     * Each call creates a new MediaPlayer and rebinds the thumbnail, seek bar and time fields to
     * the new layout.
     */
    public View createPlayerView(Long profileId, Long msgId, Long durr) {
        mediaPlayer = new MediaPlayer();
        AppCompatSeekBar seekBar;
        View playerView = ActivityTracker.getTopActivity().getViewFromLayout(R.layout.media_toolbar, null);
        thumbnail = playerView.findViewById(R.id.thumbnail);
        // The seek bar is stored both locally and in the field that the static helpers read.
        this.seekBar = seekBar = (AppCompatSeekBar)playerView.findViewById(R.id.seekBar);
        this.durationText = playerView.findViewById(R.id.tv_duration);
        // durr is in milliseconds; when it is null, the layout's own text stays.
        if (durr != null) {
            SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.durationText.setText(durationFormat.format(new Date(durr)));
        }
        this.mediaPlayer.setOnPreparedListener(new MediaPreparedHandler(this, 0));
        // Mode 0 makes taps on the thumbnail toggle inline audio.
        thumbnail.setOnClickListener(new MediaClickListener(this, profileId, msgId, 0));
        seekBar.setOnSeekBarChangeListener(new SeekListener(this, 1));
        return playerView;
    }

    /**
     * Builds the video-message view only; it creates no MediaPlayer or seek bar, so the audio
     * helpers can't be used on an instance set up this way.
     */
    public View createThumbnailView(Long profileId, Long msgId, Long durr) {
        // Server URL for the thumbnail, used only when no local thumbnail can be decoded.
        String mediaUrl = UiUtils.getSessionToken() + "/fileUpload?action=mediaDownload" + "&profileId=" + profileId + "&msgId=" + msgId + "&mediaType=VP";
        View playerView = ActivityTracker.getTopActivity().getViewFromLayout(R.layout.layout_audio_player_view, null);

        thumbnail = playerView.findViewById(R.id.thumbnail);
        this.durationText = playerView.findViewById(R.id.tv_duration);
        ImageView vpTumbNail = (ImageView) playerView.findViewById(R.id.iv_vp_tumbnail);
        ((ImageView) playerView.findViewById(R.id.play_btn)).setColorFilter(playerView.getContext().getResources().getColor(R.color.sunset1));


        Bitmap bm;
        // A null msgId skips the local file and goes straight to the server load.
        if(msgId!=null && (bm = ImageLoader.decodeFile(CameraRecorder.getThumbnailFile(String.valueOf(msgId))))!=null){
            int wd = AppUtils.dpToPx(playerView.getContext(), 180);
            // Keeps the aspect ratio at a fixed width of 180 dp. For example, a 640x360 bitmap at
            // 360 px wide gets 360*360/640 = 202 px of height (integer division).
            int h = wd * bm.getHeight() / bm.getWidth();
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(wd, h);
            vpTumbNail.setLayoutParams(imageParams);
            vpTumbNail.setImageDrawable(ImageLoader.getInstance().roundedDrawable(vpTumbNail.getContext(), bm, 16.0F));
        }else{

            MainActivity mainAct = (MainActivity) TaskHandler.getInstance().context;
            app.storage.ImageLoader imageLoader = (app.storage.ImageLoader) mainAct.appState.imageLoader;
            ImageLoader.getInstance().loadWithTransform(mediaUrl, new GalleryItemCallback(playerView, 1, vpTumbNail), "loadAsBitmap");
        }


        if (durr != null) {
            SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
            durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.durationText.setText(durationFormat.format(new Date(durr)));
        }

        // Mode 1 makes a tap on the play area open MediaPlayerActivity instead of playing inline.
        playerView.findViewById(R.id.play_layout).setOnClickListener(new MediaClickListener(this, profileId, msgId, 1));

        return playerView;
    }

    /**
     * Either resumes a prepared player or starts preparing one, then routes audio and raises the
     * volume.
     */
    public static void startPlayback(AudioPlayer player) {
        try {
            // A duration of 0 is treated as not prepared, even with a tag set.
            if(player.seekBar.getTag()!=null && player.mediaPlayer.getDuration()!=0){
                player.seekBar.setTag("prepared");
                player.mediaPlayer.start();
                // Seeking to the bar's progress makes a pause point or a user drag the resume
                // position.
                player.mediaPlayer.seekTo(player.seekBar.getProgress());
                player.seekBar.setMax(player.mediaPlayer.getDuration());
                // Running the updater once starts the 50 ms progress loop.
                player.progressUpdater.run();
                player.thumbnail.setImageResource(R.drawable.icon_sound_playing);
                player.thumbnail.setTag("playing");

            } else {
                player.seekBar.setTag("preparing");
                // prepare() is synchronous and blocks this thread; this branch does not start
                // playback.
                player.mediaPlayer.prepare();
            }
            AudioManager audioManager = (AudioManager) ActivityTracker.getTopActivity().getSystemService(Context.AUDIO_SERVICE);
            // Sound goes to the loudspeaker unless a wired headset or Bluetooth A2DP output is in
            // use.
            audioManager.setSpeakerphoneOn(!(audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn()));
            // The level is saved only once, so calling again while raised doesn't overwrite the
            // original with the maximum.
            if (player.savedVolume == -1) player.savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            return;
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Hands the callback a local path immediately when the file exists; otherwise it downloads the
     * file first.
     */
    public static void fetchAudioFile( final FileCallback callback,  final String profileId,  final String msgId,  final String mediaType) {
        try {
            // The cached file is looked up by msgId through CameraRecorder.getVideoFile.
            File file = CameraRecorder.getVideoFile(msgId);

            if (file.exists()) {
                callback.onFileReady(file.getAbsolutePath());
            } else {
                MediaDownloader downloader = new MediaDownloader();
                // The dispatcher receives both the callback and the target file, so it can report
                // the path once the download finishes.
                downloader.downloadMedia(new ActionDispatcher(callback, 6, file, false), profileId, msgId, mediaType);
            }
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Maps caller keys to their ProgressBarTimer players; entries leave only through release.
     */
    public final HashMap<Integer, ProgressBarTimer> players = new HashMap<>();

    /**
     * Keys are copied first because release removes map entries. Iterating keySet directly while
     * removing would throw ConcurrentModificationException.
     */
    // Stops whatever this player is playing.
    public final void stop() { stopActive(); }

    /**
     * Only entries whose timer has its active flag set are released and removed; inactive ones
     * stay in the map.
     */
    public final void stopActive() {
        try {
            ArrayList<Integer> keys = new ArrayList<>();
            for (Integer key : players.keySet()) {
                keys.add(key);
            }
            if (keys.size() > 0) {
                for (Integer key : keys) {
                    ProgressBarTimer timer = players.get(key);
                    if (timer != null && timer.active) {
                        release(key);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Replaces any player under key, stops all active players, then stores a new one; returns
     * false when an exception occurred.
     */
    public final boolean playVideo(Integer key, String url, Float speed, Player.Listener  playerListener, StyledPlayerView exoPlayer) {
        try {
            release(key);
            stopActive();
            ProgressBarTimer timer = new ProgressBarTimer();
            // If prepare throws, the new timer is never put in the map.
            timer.prepare(url, false, speed, playerListener);
            // The view is attached only when both the view and the timer's player exist.
            if(exoPlayer!=null && timer.player!=null)exoPlayer.setPlayer(timer.player);
            players.put(key, timer);
            return true;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return false;
        }
    }
    // Pause and resume the player under key (a shared media file's local player, say), which
    // stays in players; an unknown key is a no-op.
    public final void stop(Integer key) {
        ProgressBarTimer timer = players.get(key);
        if (timer != null) timer.pause();
    }
    public final void resume(Integer key) {
        ProgressBarTimer timer = players.get(key);
        if (timer != null) timer.resume();
    }
    /**
     * Releases every entry, whatever its active flag.
     */
    public final void releaseAll() {
        try {
            ArrayList<Integer> keys = new ArrayList<Integer>();
            for (Integer key : players.keySet()) {
                keys.add(key);
            }
            if (keys.size() > 0) {
                for (Integer key : keys) {
                    release(key);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * An unknown key does nothing.
     */
    public final void release(Integer key) {
        try {
            ProgressBarTimer timer = players.get(key);
            if (timer != null) {
                // If release throws, remove is skipped and the entry stays in the map.
                timer.release();
                players.remove(key);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
