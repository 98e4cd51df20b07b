/*
 * Sends clicks in the word game's dialog to WordGameManager by action code. Actions 3 and 4 are
 * refused with a snackbar once the round is over, while the other actions run whatever the round
 * state. Action 7 and any unlisted code both reload the puzzle. All actions except 0 and 2 log
 * their exceptions instead of letting them escape.
 */
package app.ui3;

import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import app.callback.MediaPickerDialog;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.gifts.GameHandler;
import app.streaming.mux.TaskHandler;
import app.layout.Position;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;

public final class DialogClickListener implements View.OnClickListener {

    public final int action;

    public final WordGameManager owner;

    public DialogClickListener(WordGameManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                owner.dialog.dismiss();
                break;
            }
            case 1: {
                try {
                    WordGameManager gameManager = owner;
                    WordGameManager.showWordListDialog(gameManager,gameManager.wordInput, gameManager.answerInput);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            // The store's session is ensured before its source is read as the media picker. The
            // picker is registered on the activity, and its listener is set before loadMedia, so
            // the results reach PuzzleMediaCallback.
            case 2: {
                WordGameManager gameManager = owner;
                AppCompatEditText answerEditText = gameManager.answerInput;
                PuzzleGame puzzleGame = gameManager.game;
                PuzzleMediaCallback callback = new PuzzleMediaCallback(gameManager);
                TaskHandler mediaHandler = puzzleGame.store;
                mediaHandler.ensureSession();
                MediaPickerDialog mediaPickerDialog = (MediaPickerDialog) mediaHandler.source;
                ((LiveVideoBroadcastActivity) mediaHandler.target).mediaPicker = mediaPickerDialog;
                mediaPickerDialog.listener = callback;
                mediaPickerDialog.loadMedia(true);
                break;
            }
            case 3: {
                WordGameManager gameManager = owner;
                try {
                    // Clears the busy flag before sending the update action.
                    if (!gameManager.isRoundOver()) {
                        gameManager.busy = false;
                        gameManager.sendUpdateAction();
                    } else {
                        LiveVideoBroadcastActivity handler = gameManager.activity;
                        int stringRes = R.string.format_controls_disabled;
                        handler.showSnackBar(AppUtils.getString(stringRes));
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            case 4: {
                WordGameManager gameManager = owner;
                try {
                    if (!gameManager.isRoundOver()) {
                        // The timer follows the old flag: when it is enabled the timer is
                        // cancelled, and when it is disabled the timer starts. The flag is then
                        // flipped, the status is recoloured and the update is sent, so a true flag
                        // ends as false with the timer cancelled.
                        boolean enabled = gameManager.round.enabled;
                        if (enabled) {
                            gameManager.cancelTurnTimer();
                        } else {
                            gameManager.startTurnTimer();
                        }
                        // XOR with true inverts the boolean.
                        gameManager.round.enabled ^= true;
                        gameManager.updateStatusColor();
                        gameManager.sendUpdateAction();
                    } else {
                        LiveVideoBroadcastActivity handler = gameManager.activity;
                        int stringRes = R.string.format_controls_disabled;
                        handler.showSnackBar(AppUtils.getString(stringRes));
                    }
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            case 5: {
                try {
                    WordGameManager gameManager = owner;
                    // Opens the create dialog with the game's active value.
                    gameManager.showCreateDialog(gameManager.game.active);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            case 6: {
                try {
                    // Shows the round's name in a snackbar at the top, anchored to the clicked
                    // view.
                    UiUtils.showSnackBar(v, owner.round.name, Position.TOP);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            case 7: {
                WordGameManager gameManager = owner;
                try {
                    PuzzleGame puzzleGame = gameManager.game;
                    puzzleGame.loadPuzzle(true);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            case 8: {
                try {
                    WordGameManager.showAnswerDialog(owner);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
            // Does the same as action 7, so any unlisted code reloads the puzzle.
            default: {
                WordGameManager gameManager = owner;
                try {
                    PuzzleGame puzzleGame = gameManager.game;
                    puzzleGame.loadPuzzle(true);
                } catch (Exception e2) {
                    CrashReporter.instance.log(e2, true);
                }
                break;
            }
        }
    }
}
