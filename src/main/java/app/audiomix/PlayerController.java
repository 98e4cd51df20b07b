/*
 * Plays a list of segments through a StoryPlayer and keeps a seek bar, time labels and a
 * play/pause button in step, over a window from startOffset to endOffset in milliseconds. setup
 * must run first, because it binds the views and creates the player that seekTo, setRange and
 * updateProgress use. seekAndPlay starts the video and a ProgressTicker thread. updateProgress
 * pauses the video and, through editor, the mixed audio. The seek bar always counts from 0 at
 * startOffset, not from the player's absolute position.
 */
package app.audiomix;

import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.dialog.SeekListener;
import app.dialog.TouchDispatcher;
import app.media.MediaRunnable;
import app.media2.ClickHandler2;
import app.media2.ProgressBarTimer;
import app.streaming.mux.TaskHandler;

import com.mobile.eris.activity.BaseActivity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

import java.util.ArrayList;

public final class PlayerController {
    public final BaseActivity activity;
    public StoryPlayer player;
    public TextView currentTimeText;
    public int startOffset;
    public TextView totalTimeText;
    /**
     * Set in setup to the remaining video duration; seekAndPlay passes it to startTicker as the
     * ticker's length.
     */
    public int lastPos;
    public View progressContainer;
    /**
     * Set and cleared by the ProgressTicker thread; startTicker starts no new ticker while it is
     * true.
     */
    public boolean running;
    public ImageView playPauseButton;
    public ImageViewObserver thumbnailView;
    public ArrayList segments;
    public int endOffset;
    public StyledPlayerView playerView;
    /**
     * Set by AudioMixEditor.initRange; when present, updateProgress also pauses that editor's mix
     * audio.
     */
    public StoryPlayerListener editor;
    public CircleProgressView progressView;
    public boolean thumbnailsShown;
    public SeekBar seekBar;

    // 构造方法
    public PlayerController(BaseActivity baseActivity) {
        this.activity = baseActivity;
        TaskHandler.getInstance();
    }

    /**
     * Synchronizes on the controller, the same lock the synchronized seekTo and startTicker use.
     */
    public static void seekAndPlay(PlayerController playerController, int pos) {
        synchronized (playerController) {
            try {
                // Progress is relative to startOffset, so it restarts at 0 here.
                playerController.seekBar.setProgress(0);
                StoryPlayer audioPlayer = playerController.player;
                // The index of the current item is derived from how many videos precede it, and
                // pos is a position inside that item.
                audioPlayer.currentPlayer().player.seekTo(audioPlayer.countVideosBeforeCurrent(), pos);
                audioPlayer = playerController.player;
                if (audioPlayer.currentPlayer() != null) {
                    // State 1 is set before play; applyVolume reads it to decide whether the mix
                    // should play.
                    audioPlayer.state = 1;
                    audioPlayer.currentPlayer().player.play();
                }
                playerController.playPauseButton.setVisibility(View.GONE);
                playerController.startTicker(playerController.lastPos);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    public final void setup(ArrayList arrayList) {
        BaseActivity activity = this.activity;
        try {
            this.segments = arrayList;
            this.seekBar = activity.findViewById(2131364988);
            this.progressContainer = activity.findViewById(2131364989);
            this.thumbnailView = activity.findViewById(2131364975);
            this.playPauseButton = activity.findViewById(2131364970);
            this.playerView = activity.findViewById(2131364996);
            this.currentTimeText = activity.findViewById(2131364992);
            this.totalTimeText = activity.findViewById(2131364986);
            this.progressView = activity.findViewById(2131364919);
            PlayerLauncher playerLauncher = new PlayerLauncher(activity, null);
            StoryPlayer audioPlayer = playerLauncher.player;
            audioPlayer.items = arrayList;
            audioPlayer.playerView = this.playerView;
            audioPlayer.resumeRequested = false;
            audioPlayer.imageObserver = this.thumbnailView;
            audioPlayer.currentIndex = 0;
            audioPlayer.wasPaused = true;
            audioPlayer.progressView = this.progressView;
            this.player = audioPlayer;
            this.playPauseButton.setOnClickListener(new ClickHandler2(this, 16));
            this.startOffset = 0;
            // Example: 45,000 ms remaining gives endOffset 45,000, a seek bar maximum of 45,000
            // and a total label built from 45 seconds.
            this.endOffset = this.player.remainingVideoDuration();
            this.seekBar.setProgress(this.startOffset);
            this.seekBar.setMax(this.endOffset - this.startOffset);
            this.seekBar.setOnSeekBarChangeListener(new SeekListener(this, 4));
            this.totalTimeText.setText(DateUtils.formatMinutes(this.seekBar.getMax() / 1000));
            this.playerView.requestFocus();
            this.lastPos = this.player.remainingVideoDuration();
            this.playerView.setOnTouchListener(new TouchDispatcher(this, 12));
            // Only the first item is checked; if it is cached, the controls are shown at once.
            if (((MediaItemInfo) arrayList.get(0)).cached) {
                this.playPauseButton.setVisibility(View.VISIBLE);
                this.progressContainer.setVisibility(View.VISIBLE);
            }
            this.player.startPlayback(false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Example: start 5,000 and end 20,000 give a seek bar maximum of 15,000, a total of 15 seconds
     * and a current time of 0, and the player is then moved to 5,000.
     */
    public final void setRange(int start, int end) {
        this.startOffset = start;
        this.endOffset = end;
        this.seekBar.setProgress(0);
        int max = this.endOffset - this.startOffset;
        this.seekBar.setMax(max);
        max = this.seekBar.getMax() / 1000;
        this.totalTimeText.setText(DateUtils.formatMinutes(max));
        TextView textView = this.currentTimeText;
        textView.setText(DateUtils.formatMinutes(0));
        seekTo(this.startOffset);
    }

    public final void updateProgress() {
        try {
            // The position is made relative to startOffset and clamped at 0: at 3,000 with
            // startOffset 5,000 the bar shows 0.
            long currentPosition = this.player.currentPosition();
            currentPosition -= (long)this.startOffset;
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            this.progressContainer.setVisibility(View.VISIBLE);
            this.seekBar.setProgress((int)currentPosition);
            // The play button is shown unless thumbnailsShown is set.
            if (!this.thumbnailsShown) {
                this.playPauseButton.setVisibility(View.VISIBLE);
            }
            this.player.pausePlayback(false);
            if (this.editor != null) {
                AudioMixEditor audioMixEditor = this.editor.owner;
                ProgressBarTimer timer = audioMixEditor.player;
                // Pause the mixed audio if it is currently playing
                if (timer != null && !timer.paused && !timer.stopped) {
                    timer.pause();
                }
                audioMixEditor.pendingSeek = -1;
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return;
    }

   /**
    * On the first seek the thumbnail is swapped for the player view. The call ends with
    * pausePlayback(false) and then posts a MediaRunnable to the UI thread.
    */
   public final synchronized void seekTo(int pos) {
       if (this.thumbnailView.getVisibility() == View.VISIBLE) {
           this.thumbnailView.setVisibility(View.GONE);
           this.playerView.setVisibility(View.VISIBLE);
       }
        StoryPlayer player = this.player;
        player.currentPlayer().player.seekTo(player.countVideosBeforeCurrent(), pos);
        player = this.player;

       player.resumePlayback();
       player = this.player;
       player.pausePlayback(false);

       MediaRunnable task = new MediaRunnable(4, this, false);
       this.activity.runOnUiThread(task);
    }

    /**
     * Each call that passes the running check starts a new thread; durationMs bounds that ticker's
     * loop.
     */
    synchronized public final void startTicker(int durationMs) {
        try {
            if (!this.running) {
                new Thread(new ProgressTicker(this, durationMs)).start();

            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
