/*
 * Hands each publisher log message and sender id to the live activity's UI thread, packed together
 * with this listener into a DeferredTask.
 */
package R;

import net.midezo.yasea.SrsPublisher;

public final class PublisherLogListener implements SrsPublisher.ILogListener {

    public final BroadcastController owner;

    public PublisherLogListener(BroadcastController owner) {
        this.owner = owner;
    }

    @Override
    public final void log(String message, int senderId) {
        BroadcastController serviceHelper;
        serviceHelper = this.owner;
        serviceHelper.liveActivity.runOnUiThread(new DeferredTask(this, senderId, message));

    }


}
