package app.media;

import app.deviceinfo.CrashReporter;
import app.ui.ChatInputPanel;
import app.ui4.ActivityTracker;

/**
 * Ends a chat voice or video recording off the UI thread (kind 1), once setRecordingState has put
 * the toggle back to its idle tag ("AI" audio, "VI" video): the recorder is stopped (for video the
 * camera is released too). With cancelled set (the press slid past the cancel threshold) the
 * recording is dropped; otherwise kind 2 is posted to the UI thread and sends the file as an "A" or
 * "V" message.
 */
public final class RecordingStateTask implements Runnable {
    public final int kind;
    public final ChatInputPanel panel;
    public final boolean cancelled;

    public RecordingStateTask(int kind, ChatInputPanel panel, boolean cancelled) {
        this.kind = kind;
        this.panel = panel;
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        boolean video = "VI".equals(panel.voiceToggleButton.getTag());
        try {
            if (kind == 1) {
                if (video) {
                    panel.recordTimer.stopRecording();
                } else {
                    panel.recordTimer.stopRecorder();
                }
                if (!cancelled) {
                    ActivityTracker.getTopActivity().runOnUiThread(new RecordingStateTask(2, panel, false));
                }
            } else if (kind == 2) {
                panel.sendVoiceMessage(null, panel.recordTimer.videoFile.getAbsolutePath(), video ? "V" : "A", false);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
