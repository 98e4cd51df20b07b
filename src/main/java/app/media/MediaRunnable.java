package app.media;

import app.audiomix.PlayerController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;

/**
 * Brings an editor's player controls up to date on the UI thread (kind 4, PlayerController): the
 * seek bar and the time text follow the playback position, taken from the range start. With ended
 * set (the ticker reached the range end or playback stopped) updateProgress pauses playback and
 * shows the play button again. An audio mix editor hears each position (StoryPlayerListener).
 */
public final class MediaRunnable implements Runnable {
    public final int kind;
    public final PlayerController controller;
    public final boolean ended;

    public MediaRunnable(int kind, PlayerController controller, boolean ended) {
        this.kind = kind;
        this.controller = controller;
        this.ended = ended;
    }

    @Override
    public void run() {
        if (kind != 4) {
            return;
        }
        try {
            if (ended) {
                controller.updateProgress();
                return;
            }
            long position = controller.player.currentPosition() - controller.startOffset;
            if (position < 0) {
                position = 0;
            }
            controller.seekBar.setProgress((int) position);
            controller.currentTimeText.setText(DateUtils.formatMinutes((int) (position / 1000)));
            // the audio mix editor follows the playhead: its knob, and its audio inside the selection
            if (controller.editor != null) {
                controller.editor.updateProgress(position, controller.seekBar.getMax(), false);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
