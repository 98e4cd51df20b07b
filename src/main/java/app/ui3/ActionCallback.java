/*
 * Forwards a successful load to GameHandler, pairing the stored GameHandler and TaskHandler. Code
 * 0 calls the instance method handleResult inside a try block. Odd codes 1, 3, 5 and 7 call
 * handleRoomList. Codes 2, 4 and 6 and every other code call handleGameState, with no local
 * exception handling. Neither callback reads its args, and onFailed takes no action for any code.
 */
package app.ui3;

import app.deviceinfo.CrashReporter;
import app.gifts.GameHandler;
import app.ui4.LoadCallback;

public final class ActionCallback implements LoadCallback {
    public final int type;
    public final GameHandler owner;
    public final TaskHandler target;

    public ActionCallback(GameHandler gameHandler, TaskHandler taskHandler, int type) {
        this.type = type;
        this.owner = gameHandler;
        this.target = taskHandler;
    }

    private final void onResultFailed(Object... args) {
    }

    private final void onRoomListFailed(Object... args) {
    }

    private final void onJoinFailed(Object... args) {
    }

    private final void onRoomListRetryFailed(Object... args) {
    }

    private final void onJoinRetryFailed(Object... args) {
    }

    private final void onRoomListRefreshFailed(Object... args) {
    }

    private final void onJoinRefreshFailed(Object... args) {
    }

    private final void onRoomListReloadFailed(Object... args) {
    }

    private final void onJoinReloadFailed(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        // The code is read, but nothing acts on it, so failed loads are dropped silently.
        int type = this.type;
    }

    @Override
    public final void onSuccesfull(Object... args) {
        GameHandler gameHandler = this.owner;
        TaskHandler taskHandler = this.target;
        switch (this.type) {
            case 0:
                try {
                    // This is the only branch in this class wrapped in a try block, and it logs
                    // with the flag false.
                    gameHandler.handleResult(taskHandler);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                }
                break;
            case 1:
                // Exceptions from these static handlers propagate to whoever invoked onSuccesfull.
                GameHandler.handleRoomList(gameHandler, taskHandler);
                break;
            case 2:
                GameHandler.handleGameState(gameHandler, taskHandler);
                break;
            case 3:
                GameHandler.handleRoomList(gameHandler, taskHandler);
                break;
            case 4:
                GameHandler.handleGameState(gameHandler, taskHandler);
                break;
            case 5:
                GameHandler.handleRoomList(gameHandler, taskHandler);
                break;
            case 6:
                GameHandler.handleGameState(gameHandler, taskHandler);
                break;
            case 7:
                GameHandler.handleRoomList(gameHandler, taskHandler);
                break;
            default:
                GameHandler.handleGameState(gameHandler, taskHandler);
                break;
        }
    }
}
