package app.live.overlay;

import android.util.LongSparseArray;

import app.audiomix.EditorHolder;
import app.deviceinfo.CrashReporter;
import app.media.MediaEditAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A chain of video edit actions run one after another, each reading the file the previous one
 * wrote. ReactionOverlay.createSession makes it; start registers it under its token in the
 * overlay's id map, where the actions and the ReactionHandler look it up.
 */
public final class EditSession {
    public ArrayList actions;
    public long createdAt;
    public boolean canceled;
    public Iterator iterator;
    public EditorHolder listener;
    public long token;

    public void add(MediaEditAction action) {
        actions.add(action);
    }

    /**
     * Runs the first action on its own thread; processNext hands each later one its input. The
     * first action writes straight to its output file, which processNext keeps as the final
     * destination. Returns the token the handler's messages carry, or -1 with no action.
     */
    public long start(EditorHolder listener) {
        if (actions == null || actions.isEmpty()) {
            return -1;
        }
        this.listener = listener;
        ReactionOverlay overlay = ReactionOverlay.getInstance();
        synchronized (overlay) {
            token = createdAt;
            // Two sessions made in the same millisecond get distinct tokens.
            while (((LongSparseArray) overlay.target).get(token) != null) {
                token++;
            }
            ((LongSparseArray) overlay.target).put(token, this);
            ((ArrayList<File>) overlay.store).clear();
            overlay.state = null;
        }
        for (Object action : actions) {
            ((MediaEditAction) action).token = token;
        }
        iterator = actions.iterator();
        final MediaEditAction first = (MediaEditAction) iterator.next();
        // The first action reads its own input file (outputFile is the hand-over from a previous
        // action, none here) and writes the session's output.
        first.currentFile = first.outputFile;
        first.outputFile = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    first.run();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    first.sendStop();
                }
            }
        }, "EditSession").start();
        return token;
    }
}
