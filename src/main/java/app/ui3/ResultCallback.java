package app.ui3;

import app.callback.ActionCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.dialogs.AppDialogs;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

/**
 * Plays out the result of one player's answer once it loads. Whether the player is selected,
 * pending or neither picks the sound and the badge animation. Only mode 0 ends the game. Modes
 * above 0 update the top score, and all others show the score badge. A failed load is ignored.
 */
public final class ResultCallback implements LoadCallback {
    public final ActionCallback callback;
    public final int mode;
    public final WordGameBase owner;
    public final PuzzleEntry player;

    public ResultCallback(WordGameBase owner, PuzzleEntry player, int mode, ActionCallback callback) {
        this.owner = owner;
        this.player = player;
        this.mode = mode;
        this.callback = callback;
    }

    @Override  // app.ui4.LoadCallback
    public final void onFailed(Object... args) {
    }

    @Override  // app.ui4.LoadCallback
    public final void onSuccesfull(Object... args) {
        PuzzleEntry player = this.player;
        WordGameBase game = this.owner;
        try {
            // The result is dropped when the round or the root layout has already been cleared.
            if(game.round == null || game.rootLayout == null) {
                return;
            }
            if(player.selected) {
                int mode = this.mode;
                if(mode == 0) {
                    // Mode 0 ends the game before the winner sound and the score animations start.
                    game.endGame(true);
                }
                // The status is shown only when the winning player is the signed-in user.
                if(AppSession.instance.currentUser.getUserId().equals(player.model.getId())) {
                    game.showStatus(true);
                }
                game.playSound("winner", 9996);
                if(player.count == 0) {
                    // A winning count of 0 is replaced by the round's width when the mode code is
                    // allowed, and by its height otherwise.
                    player.count = SessionController.isAllowed(game.getConfig().modeCode) ? game.round.width : game.round.height;
                }
                if(mode > 0) {
                    WordGameBase.updateTopScore(game, player, this.callback);
                }
                else {
                    WordGameBase.showScoreBadge(game, player, this.callback);
                }
            }
            else if(player.pending) {
                game.playSound("loser", 9995);
                WordGameBase.playEntryAnimation(game, player);
            }
            else {
                game.playSound("wronganswer", 9994);
                WordGameBase.showRankBadge(game, player);
            }
            // Every player who is not selected gets the price tag animation, whether pending or
            // not.
            if(!player.selected) {
                WordGameBase.animatePriceTag(game, player);
            }
            // A hidden player also gets an error dialog with their name, selected or not.
            if(player.hidden) {
                String message = AppUtils.formatString(2131952241, player.model.getName());
                AppDialogs.INSTANCE.showError(message);
            }
        }
        catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
