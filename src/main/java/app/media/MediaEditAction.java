/*
 * Base for one step of an edit session keyed by token: subclasses implement run, and the shared
 * methods report to the ReactionOverlay singleton's handler and chain the steps. Every message
 * carries the token. Per-action messages add the action name and use 200 (sendBegin), 201
 * (sendProgress), 202 (processNext) and 203 (sendStop); session-level messages use 100 to 103.
 * processNext advances the session iterator and gives the next action this action's file as
 * outputFile and a fresh timestamped .mp4 beside it as currentFile. After the last step it renames
 * the newest temporary file onto the first input and deletes the rest.
 */
package app.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LongSparseArray;

import app.live.overlay.EditSession;
import app.live.overlay.ReactionHandler;
import app.live.overlay.ReactionOverlay;

import java.io.File;
import java.util.ArrayList;

public abstract class MediaEditAction {
    public File outputFile;
    public File currentFile;
    /**
     * Key of this action's session in the overlay's target LongSparseArray; put into every message
     * this class sends.
     */
    public long token;
    public final String action;


    public MediaEditAction(final String action) {
        this.action = action;
    }

    public abstract void run();


    public File getCurrentFile() {
        return currentFile;
    }


    /**
     * Sends the per-action 203 message and then the session-level 103, both on the same handler.
     */
    public final void sendStop() {
        final ReactionOverlay instance = ReactionOverlay.getInstance();
        final Message message = Message.obtain();
        final Bundle bundle = new Bundle();
        bundle.putLong("token", token);
        bundle.putString("action", action);
        message.what = 203;
        message.setData(bundle);
        final Handler host = (ReactionHandler) instance.host;
        host.sendMessage(message);
        Message message2 = Message.obtain();
        Bundle bundle2 = new Bundle();
        bundle2.putLong("token", token);
        message2.what = 103;
        message2.setData(bundle2);
        host.sendMessage(message2);
    }


    /**
     * Returns without sending anything if the session for token has already gone from the overlay.
     */
    public final void sendProgress(float progress) {
        final ReactionOverlay instance = ReactionOverlay.getInstance();
        EditSession editorSession = (EditSession) ((LongSparseArray) instance.target).get(token);
        if (editorSession == null) {
            return;
        }
        final Message message = Message.obtain();
        final Bundle bundle = new Bundle();
        bundle.putLong("token", token);
        bundle.putString("action", action);
        bundle.putFloat("stage_progress", progress);
        message.what = 201;
        message.setData(bundle);
        final Handler host = (ReactionHandler) instance.host;
        host.sendMessage(message);
        Message message2 = Message.obtain();
        Bundle bundle2 = new Bundle();
        bundle2.putLong("token", token);
        // Overall progress treats every action as an equal share. Example: index 1 of 4 actions at
        // stage progress 0.5 gives (1 + 0.5) / 4 = 0.375.
        bundle2.putFloat("progress", ((editorSession.actions.indexOf(this) * 1.0f + progress) / editorSession.actions.size()));
        message2.what = 101;
        message2.setData(bundle2);
        host.sendMessage(message2);
    }

    public final void sendBegin() {
        ReactionOverlay instance = ReactionOverlay.getInstance();

        Message message = Message.obtain();
        final Bundle bundle = new Bundle();
        bundle.putLong("token", token);
        bundle.putString("action", action);
        message.what = 200;
        message.setData(bundle);
        final Handler host = (ReactionHandler) instance.host;
        host.sendMessage(message);

        EditSession session = (EditSession) ((LongSparseArray) instance.target).get(token);
        // The session-level 100 goes out only once, when this action is first in the session's
        // list.
        if (session.actions.indexOf(this) == 0) {
            Message message2 = Message.obtain();
            Bundle bundle2 = new Bundle();
            bundle2.putLong("token", token);
            message2.what = 100;
            message2.setData(bundle2);
            host.sendMessage(message2);
        }
    }

    public void checkExists() {
        if (currentFile != null) {
            currentFile.exists();
        }
    }

    public final void processNext() {
        ReactionOverlay instance = ReactionOverlay.getInstance();
        try {
            EditSession editorSession = (EditSession) ((LongSparseArray) instance.target).get(token);
            // A canceled session is released and gets no completion message, so no later action
            // runs.
            if (editorSession.canceled) {
                Log.d("f", "This editor is canceled!");
                instance.releaseEntry(token);
                return;
            }
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putLong("token", token);
            bundle.putString("action", this.action);
            message.what = 202;
            message.setData(bundle);
            final Handler host = (ReactionHandler) instance.host;
            host.sendMessage(message);
            ArrayList<File> list = (ArrayList<File>) instance.store;
            if (editorSession.iterator.hasNext()) {
                MediaEditAction next = (MediaEditAction) editorSession.iterator.next();
                // Records the first current file seen as the final target; later steps keep the
                // value already there.
                if (((File) instance.state) == null) {
                    instance.state = getCurrentFile();
                }
                next.outputFile = getCurrentFile();
                // The new file sits in the same directory as the current one and is named by the
                // current time in milliseconds.
                next.currentFile = new File(getCurrentFile().getParent() + File.separatorChar + System.currentTimeMillis() + ".mp4");
                // Tracked in the overlay's store list so it can be renamed or deleted once the
                // last step finishes.
                list.add(next.currentFile);
                next.run();
                return;
            }
            // Cleanup runs only when the session had more than one action and at least one
            // temporary file was created.
            if (editorSession.actions.size() > 1 && list.size() > 0) {
                // The last temporary file holds the final result, so it takes the first input's
                // path.
                list.get(list.size() - 1).renameTo((File) instance.state);
                int i = 0;
                // Stops before the last index, whose file was just renamed, and deletes every
                // earlier temporary file.
                while (i < list.size() - 1) {
                    list.get(i).delete();
                    i++;
                }
            }
            Message message2 = Message.obtain();
            Bundle bundle2 = new Bundle();
            bundle2.putLong("token", token);
            message2.what = 102;
            message2.setData(bundle2);
            host.sendMessage(message2);
        } catch (Exception e) {
            e.printStackTrace();
            sendStop();
        }
    }
}
