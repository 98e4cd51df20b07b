package app.ui;

import android.os.CountDownTimer;

import java.util.Locale;

import app.deviceinfo.CrashReporter;

/**
 * Counts down the longest allowed voice or video recording of the chat input. Every second the
 * panel's timer text shows the time left as m:ss; when the time is up the recording ends the way
 * lifting the finger ends it.
 */
public final class ChatCountdownTimer extends CountDownTimer {
    public final ChatInputPanel panel;
    public final long totalMillis;

    public ChatCountdownTimer(ChatInputPanel panel, long millisInFuture, long totalMillis) {
        super(millisInFuture, 1000L);
        this.panel = panel;
        this.totalMillis = totalMillis;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        try {
            long seconds = (millisUntilFinished + 999L) / 1000L;
            this.panel.timerText.setText(String.format(Locale.US, "%d:%02d", seconds / 60L, seconds % 60L));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onFinish() {
        try {
            this.panel.timerText.setText("0:00");
            ChatInputPanel.setRecordingState(this.panel, false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
