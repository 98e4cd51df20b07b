/*
 * Queues a member's result in the media cache and, only when the board renderer exists and can
 * draw, asks the queue to send under the lock of the messenger's target. The messenger is created
 * lazily from the shared context.
 */
package app.bubble;

import java.util.HashMap;

import com.mobile.eris.model.Member;

import app.broadcast.ui.BroadcastController;
import R.GameCallbacks;
import app.crypto.SecureConfigReader;
import app.ui3.BroadcastQueueManager;

public final class GameSyncTask {
    public BroadcastController context;
    public SecureConfigReader messenger;
    public long timestamp;

    public final void submitResult(Member author, HashMap layout) {
        BroadcastQueueManager queue = context.owner.options.panel.mediaCache;
        queue.enqueue(author, layout);
        BoardRenderer renderer = context.sessionHolder.engine;
        boolean isReady = renderer == null ? false : renderer.canDraw();

        if (isReady) {
            if (messenger == null) {
                messenger = new SecureConfigReader(context);
            }

            synchronized (messenger.target) {
                BroadcastController ctx = context;
                queue = ctx.owner.options.panel.mediaCache;

                if (messenger == null) {
                    messenger = new SecureConfigReader(ctx);
                }

                // forceRetry stays true until the messenger reports ready; trySend also gets 8000
                // and a GameCallbacks kind 29 bound to this task.
                boolean forceRetry = messenger.ready ? false : true;
                int maxRetries = 8000;
                queue.trySend(0, forceRetry, maxRetries, new GameCallbacks(this, 29));
            }
        }
    }
}
