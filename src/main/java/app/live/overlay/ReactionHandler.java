package app.live.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LongSparseArray;

import app.audiomix.PlaybackListener;
import app.deviceinfo.CrashReporter;

/**
 * The edit sessions' messages on the main looper. 100 a session began, 101 its overall progress,
 * 102 it finished, 103 it stopped; the 2xx messages tell of one action's stage (200 begin, 201
 * progress, 202 done, 203 stopped) and are only logged. A session's listener hears 1xx through
 * the PlaybackListener its editor holder wraps.
 */
public final class ReactionHandler extends Handler {
    public final ReactionOverlay overlay;
    public final int kind;

    public ReactionHandler(ReactionOverlay overlay, Looper looper, int kind) {
        super(looper);
        this.overlay = overlay;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            long token = msg.getData().getLong("token");
            EditSession session = (EditSession) ((LongSparseArray) overlay.target).get(token);
            if (session == null || msg.what >= 200) {
                return;
            }
            PlaybackListener playback = null;
            if (session.listener != null && session.listener.container != null) {
                playback = (PlaybackListener) session.listener.container.holder;
            }
            switch (msg.what) {
                case 100:
                    if (playback != null) {
                        playback.onPlay();
                    }
                    break;
                case 101:
                    if (playback != null) {
                        playback.onProgress(msg.getData().getFloat("progress"));
                    }
                    break;
                case 102:
                case 103:
                    overlay.releaseEntry(token);
                    if (playback != null) {
                        playback.onDone();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
