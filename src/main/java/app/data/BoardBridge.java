package app.data;

import app.customgame.BroadcastOverlayController;
import app.deviceinfo.CrashReporter;

/**
 * Joins the room's game calls to the candy game (controller): the room hands it the game view it
 * shows (subject), and pauses, stops and finishes the game through it.
 */
public final class BoardBridge {
    public Object controller;
    public Object subject;

    /** The room paused the game: its timer and the match animations stop. */
    public final void pause() {
        BroadcastOverlayController game = (BroadcastOverlayController) this.controller;
        try {
            game.gameDialog.stopTimer();
            game.processor.reset(true);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** The room stopped the game: the board stops rendering until it is shown again. */
    public final void stop() {
        BroadcastOverlayController game = (BroadcastOverlayController) this.controller;
        try {
            game.release();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** The game is over: its timer stops; when the remote side finished, the rendering stops too. */
    public final void finish(boolean local, boolean remote) {
        BroadcastOverlayController game = (BroadcastOverlayController) this.controller;
        game.gameDialog.stopTimer();
        if (remote) {
            game.release();
        }
    }
}
