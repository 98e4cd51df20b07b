/*
 * Dialog button handler that reveals one letter of the word. It dismisses the dialog and plays the
 * "openletter" sound. When the puzzle is active, it records mode as a tile and reveals entry 0.
 * Otherwise it reveals the entry at index mode, copies that entry into the matching extras slot
 * and rebuilds the caption from entries and extras. A full match then ends the game, and an update
 * is always sent. The which argument is ignored.
 */
package app.ui3;

import android.content.DialogInterface;

import app.deviceinfo.CrashReporter;

public final class LetterDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WordGameBase owner;

    public LetterDialogClickListener(WordGameBase owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override  // android.content.DialogInterface$OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        WordGameBase game = this.owner;
        try {
            dialog.dismiss();
            game.playSound("openletter", 9993);
            PuzzleGame puzzle = game.game;
            if(puzzle.active) {
                puzzle.recordTile(this.mode);
                game.revealLetterAt(0, ((String)game.round.entries.get(0)), false);
            }
            else {
                game.revealLetterAt(this.mode, ((String)game.round.entries.get(this.mode)), false);
                PuzzleData round = game.round;
                round.extras.set(this.mode, ((String)round.entries.get(this.mode)));
                PuzzleData current = game.round;
                current.caption = WordGameBase.restoreWord(current.entries, current.extras);
            }
            PuzzleData round = game.round;
            // The label is compared with the caption ignoring case. A match calls endGame(false)
            // before the update is sent.
            if(round.label.equalsIgnoreCase(round.caption)) {
                game.endGame(false);
            }
            ((WordGameManager)game).sendUpdateAction();
        }
        catch(Exception exception) {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
