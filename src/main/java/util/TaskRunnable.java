package util;

import R.StreamListAdapter;

import app.deviceinfo.CrashReporter;

/**
 * Delayed tasks of the live media list. Kind 2: the media playback status (built by the screen's
 * buildMediaStatus) goes to the room through the screen's chat command handler.
 */
public final class TaskRunnable implements Runnable {
    public final StreamListAdapter adapter;
    public final int kind;
    public final String status;
    public final boolean playing;

    public TaskRunnable(StreamListAdapter adapter, int kind, String status, boolean playing) {
        this.adapter = adapter;
        this.kind = kind;
        this.status = status;
        this.playing = playing;
    }

    @Override
    public void run() {
        try {
            if (kind == 2) {
                adapter.activity5.screen.chatCommandHandler.sendCloseRequest(status);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
