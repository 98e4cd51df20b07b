/*
 * Continues a puzzle move once an asynchronous load finishes, with the behaviour set by which
 * constructor was used. The (game, stack, entry) order sets code 0, and the (game, entry, stack)
 * order sets code 1. Code 0 clears PuzzleGame.busy, then either empties the stack when the round
 * is over or processes any queued entries and re-places the tiles, and finally adds the entry's
 * player row. Code 1 parses the entry text into positions and passes them, the loaded
 * RelativeLayout and the stack to flyToPlace.
 */
package app.ui3;

import android.widget.RelativeLayout;

import java.util.Stack;

import app.deviceinfo.CrashReporter;
import app.ui4.LoadCallback;

public final class StackCallback implements LoadCallback {
    public final int type;
    public final PuzzleGame owner;
    public final PuzzleEntry item;
    public final Stack stack;

    public StackCallback(PuzzleGame puzzleGame, Stack stack, PuzzleEntry puzzleEntry) {
        this.type = 0;
        this.owner = puzzleGame;
        this.stack = stack;
        this.item = puzzleEntry;
    }

    public StackCallback(PuzzleGame puzzleGame, PuzzleEntry puzzleEntry, Stack stack) {
        this.type = 1;
        this.owner = puzzleGame;
        this.item = puzzleEntry;
        this.stack = stack;
    }

    private final void failedForEntry(Object... args) {
    }

    @Override
    public final void onFailed(Object... args) {
        switch (this.type) {
            case 0:
                // busy is cleared on failure as well as on success, so a failed code-0 load still
                // leaves it false.
                this.owner.busy = false;
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSuccesfull(Object... args) {
        switch (this.type) {
            case 0: {
                PuzzleGame puzzleGame = this.owner;
                boolean finished;
                try {
                    puzzleGame.busy = false;
                    finished = puzzleGame.controller.isRoundOver();
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    // If reading the round state fails, the rest of the branch is skipped, but
                    // busy has already been cleared.
                    break;
                }
                Stack stack = this.stack;
                try {
                    if (finished) {
                        stack.clear();
                    } else {
                        // processQueue runs only when entries are queued, but the current order is
                        // re-applied to the board either way.
                        if (!stack.isEmpty()) {
                            puzzleGame.processQueue(stack);
                        }
                        int[] order = puzzleGame.currentOrder();
                        puzzleGame.placeTiles(puzzleGame.boardLayout, order);
                    }
                    // The player row is added whether or not the round has finished.
                    puzzleGame.addPlayerRow(this.item);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            }
            default:
                PuzzleEntry puzzleEntry = this.item;
                PuzzleGame puzzleGame = this.owner;
                try {
                    int[] positions = PuzzleGame.parseIntList(puzzleEntry.text);
                    // A null or empty args array throws inside the try block and is logged.
                    RelativeLayout relativeLayout = (RelativeLayout) args[0];
                    PuzzleGame.flyToPlace(puzzleGame, this.stack, puzzleEntry, relativeLayout, positions);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }
}
