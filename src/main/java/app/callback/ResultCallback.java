package app.callback;

import app.bubble.EventRelay;
import app.deviceinfo.CrashReporter;
import app.effects.GameConstants;
import app.ui4.LoadCallback;

/**
 * Ends a candy move once its cascade has settled (GameConstants.advanceState, kind 20): the
 * processor is no longer busy, so the next swipe is taken (swapTiles set busy on the host), and the
 * move's relay is told it is done. The result says whether the key has left the board; a failed
 * pass ends the move the same way. A host's move that leaves no moves ends the round as failed (3,
 * the one end nothing else gives), unless the key has already ended it (1).
 */
public final class ResultCallback implements LoadCallback {
    public final int kind;
    public final GameConstants owner;
    public final EventRelay relay;

    public ResultCallback(GameConstants owner, EventRelay relay, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.relay = relay;
    }

    @Override
    public void onSuccesfull(Object... results) {
        finishMove();
    }

    @Override
    public void onFailed(Object... results) {
        finishMove();
    }

    private void finishMove() {
        GameConstants owner = this.owner;
        try {
            synchronized (owner.stateLock) {
                owner.busy = false;
            }
            if (owner.game.isHost && owner.game.gameDialog.gameState.movesLeft <= 0) owner.game.gameDialog.onGameEvent(3);
            owner.notifyDone(this.relay);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
