/*
 * Runs a word or picture-puzzle game inside a live broadcast, with the chat channel carrying all
 * shared state. On the sending side (hintsEnabled set), showCreateDialog collects a question,
 * answer, prize and level. validateBet checks those inputs and calls startRound, which builds a
 * PuzzleData in round, shows the board and sends it as XML status messages through the host's chat
 * command handler. On the receiving side, handleMessage reads the same messages back into round
 * and game, and queues or charges players' replies. showCreateDialog must run before validateBet
 * and setupInputMode, because it assigns the view fields they read. Saved questions and the try
 * count are kept in preferences as delimited strings.
 */
package app.ui3;

import R.ChatCommandHandler;
import R.ChatOverlayPanel;
import R.DialogDismissListener;
import R.InputTextWatcher;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.candy.CandyCellAnimator;
import app.capture.LiveGiftAnimator;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.deviceinfo.TextTokenizer;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;
import app.dialog.DialogActionListener;
import app.dialog.ClickHandler;
import app.dialog.TouchDispatcher;
import app.dialogs.AppDialogs;
import app.gifts.PlaceholderClickListener;
import app.gifts.MultiClickListener;
import app.live.overlay.ReactionOverlay;
import app.streaming.mux.TaskHandler;
import app.storage.ImageLoader;
import app.ui.DismissListener;
import app.ui.ShowListener;
import app.ui.MultiTextWatcher;
import app.ui.MultiTextWatcher2;
import app.ui.SelectItemClickListener;
import app.ui4.AppSession;
import app.ui4.CoinDialogs;
import app.util2.StringMathUtils;
import app.wallet.Wallet;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.flexbox.FlexboxLayout;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.Member;
import com.mobile.eris.profile.UpdateUserFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps the creation dialog's views and the chosen settings as public fields, so the static
 * helpers and the listener classes can reach them through the manager instance they are given.
 */
public final class WordGameManager extends WordGameBase {
    public ImageView iconView;
    /**
     * Copied from startRound's time argument and written back to round.depth when chargeAndStart
     * replays the round.
     */
    public int timeLimit;
    /**
     * The prize of the last new round; chargeAndStart checks the balance against it and stores it
     * again as round.width or round.height.
     */
    public int betAmount;
    public TextView descriptionView;
    public TextView secondaryView;
    public TextView footerView;
    public RadioGroup levelGroup;

    /**
     * Overrides the per-level default in applyDefaultTime whenever it is not -1.
     */
    public int customLevel;
    public AppCompatEditText answerInput;
    public AppCompatEditText wordInput;
    public AppCompatEditText timerInput;
    public TextView titleView;
    public TextView subtitleView;
    public ReactionOverlay stickerPicker;
    public View extraRow;
    public TextView helperView;
    public View helperButton;
    public ImageView previewImage;
    /**
     * -1 means no grid size has been chosen. updateHintCount resets it to -1 after clamping an
     * oversized value.
     */
    public int gridSize;
    /**
     * Read back from the letters field after validateBet clamps it. chargeAndStart reuses it as
     * the hint count for puzzle rounds.
     */
    public int letterCount;

    /**
     * When above zero, showCreateDialog puts it in the prize field instead of the default 50 or
     * 200.
     */
    public int savedBet;
    /**
     * Level 0 to 3. It selects the radio button, the default time in applyDefaultTime and the
     * default hint count in updateHintCount, and it is stored as round.count.
     */
    public int levelIndex;

    /**
     * Static, so it survives across dialogs and rounds. It seeds the answer dialog's checkbox and
     * is copied into each reply's locked flag by sendAnswer and submitGuess.
     */
    public static boolean dontShowAgain;

    /**
     * Removes the first "word^..." entry from a "q^a|q^a" list. The search text gets a leading "|"
     * so that the first entry also matches. Because that added character shifts every index by
     * one, idx lands exactly on the start of the entry in the original string. Example: input
     * "a^x|b^y|c^z" with word "b" gives idx 4 and end 7, and the result is "a^x|c^z". For the last
     * entry "c", no "|" follows, so the string is cut at 8, giving "a^x|b^y|". On any exception
     * the input comes back unchanged.
     */
    public static String removeEntry(String input, String word) {
        String result = input;
        try {
            String marker = word + "^";
            int idx = ("|" + result).indexOf("|" + marker);
            if (idx != -1) {
                int end = result.indexOf("|", idx);
                if (end != -1) {
                    result = result.substring(0, idx) + result.substring(end + 1);
                } else {
                    result = result.substring(0, idx);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return result;
    }

    /**
     * Builds a two-button confirmation. The positive button hands the manager to
     * DialogActionListener with code 14, and the negative button only dismisses. Nothing is shown
     * while the activity is finishing, so a late call does not attach a window to a dying
     * activity.
     */
    public static void showConfirmDialog(WordGameManager manager) {
        Activity activity = manager.activity;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952484), new DialogActionListener(manager, 14)).
                setNegativeButton(AppUtils.getString(2131952468), new DialogDismissListener(18)).
                setTitle(AppUtils.getString(2131952461)).
                setMessage(AppUtils.getString(2131952199));
            Dialog dialog = builder.create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** The word game's help: a plain dialog with the game's help text, as the exit dialog is built. */
    public static void showHelpDialog(WordGameManager manager) {
        Activity activity = manager.activity;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            builder.setPositiveButton(AppUtils.getString(2131952469), new DialogDismissListener(18)).
                setMessage(AppUtils.getString(com.mobile.eris.R.string.word_game_manager_show_help_dialog));
            Dialog dialog = builder.create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * With isMyTurn set, it lists every cell bought for this row and may offer a buy button.
     * Otherwise, while the round is still running, it goes straight to offerHint, and after the
     * round it only shows a snackbar.
     */
    public static void showPlayerDialog(WordGameManager manager, int row, boolean isMyTurn) {
        LiveVideoBroadcastActivity activity = manager.activity;
        if (isMyTurn) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
                View dialogView = activity.getLayoutInflater().inflate(2131558627, null);
                // The buy button stays hidden unless all of these hold: this side is not the
                // sender (hintsEnabled false), the round is still running, the row's entry in
                // round.extras is still the hidden mark "*", and calculateHintCost returns a
                // positive price. That method returns -1 when no more hints are allowed.
                TextView buyButton = dialogView.findViewById(2131363048);

                // extras is read with the given row index. A row outside the list throws, and the
                // outer catch only logs it, so no dialog appears.
                if (!manager.hintsEnabled && !manager.isRoundOver() && ((String) manager.round.extras.get(row)).equals(String.valueOf('*'))) {
                    int cost = manager.calculateHintCost();
                    if (cost > 0) {
                        buyButton.setVisibility(0);
                        buyButton.setText(AppUtils.getString(2131952203, cost));
                        buyButton.setOnClickListener(new SelectItemClickListener(manager, row, 1, dialogView));
                    }
                }

                LinearLayout container = dialogView.findViewById(2131363052);
                // Builds one horizontal row per PlacementState whose row matches: avatar, name cut
                // to 15 characters, and "+column" with a coin icon. Rows are spaced by a 10dp top
                // margin.
                if (manager.round.cells != null && manager.round.cells.size() > 0) {
                    int margin = AppUtils.dpToPx(activity, 10);
                    for (PlacementState piece : (ArrayList<PlacementState>) manager.round.cells) {
                        if (piece.row == row) {
                            LinearLayout playerRow = new LinearLayout(activity);
                            playerRow.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            playerRow.setGravity(Gravity.CENTER_VERTICAL);
                            playerRow.setOrientation(LinearLayout.HORIZONTAL);
                            playerRow.setHorizontalGravity(Gravity.CENTER);
                            ((LinearLayout.LayoutParams) playerRow.getLayoutParams()).topMargin = margin;

                            ImageView avatar = new ImageView(activity);
                            int imageSize = AppUtils.dpToPx(activity, 45);
                            avatar.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                            // Image URL assembled from the session token and the piece's photo,
                            // avatar and person ids. Only the sex value is URI-encoded.
                            String url = UiUtils.getSessionToken() + "/image?fileId=" + piece.piece.getProfilePhotoId() + "&avatarId=" + piece.piece.getAvatarId() + "&personId=" + piece.piece.getPersonId() + "&sex=" + android.net.Uri.encode(piece.piece.getSex()) + "&smallImage=true&circle=true";
                            ((MainActivity) TaskHandler.getInstance().context).getClass();
                            ((ImageLoader) MainActivity.appState.imageService).loadImage(url, avatar, "circle");

                            TextView nameText = new TextView(activity);
                            nameText.setText(AppUtils.truncate(15, piece.piece.getName(), true));
                            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                            nameText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            LinearLayout infoLayout = new LinearLayout(activity);
                            infoLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            infoLayout.setOrientation(LinearLayout.VERTICAL);
                            infoLayout.setGravity(Gravity.CENTER_VERTICAL);
                            ((LinearLayout.LayoutParams) infoLayout.getLayoutParams()).leftMargin = margin;

                            TextView reward = new TextView(activity);
                            reward.setText("+" + String.valueOf(piece.column));
                            reward.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                            reward.setTypeface(null, Typeface.BOLD);
                            reward.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));

                            ImageView coinIcon = new ImageView(activity);
                            int coinSize = AppUtils.dpToPx(activity, 20);
                            coinIcon.setLayoutParams(new LinearLayout.LayoutParams(coinSize, coinSize));
                            coinIcon.setImageDrawable(activity.getDrawable(2131231136));
                            ((LinearLayout.LayoutParams) coinIcon.getLayoutParams()).leftMargin = AppUtils.dpToPx(activity, 6);

                            LinearLayout rewardLayout = new LinearLayout(activity);
                            rewardLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                            rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
                            rewardLayout.setGravity(Gravity.CENTER_VERTICAL);
                            ViewHelper.addViewQuietly(rewardLayout, reward);
                            ViewHelper.addViewQuietly(rewardLayout, coinIcon);
                            ViewHelper.addViewQuietly(infoLayout, nameText);
                            ViewHelper.addViewQuietly(infoLayout, rewardLayout);
                            ViewHelper.addViewQuietly(playerRow, avatar);
                            ViewHelper.addViewQuietly(playerRow, infoLayout);

                            // Each listed player row gets its own click handler that carries the
                            // PlacementState, so tapping a row acts on that purchase.
                            playerRow.setOnClickListener(new app.media2.ClickHandler(manager, piece, 26));
                            ViewHelper.addViewQuietly(container, playerRow);
                            // the current user already bought a hint for this row
                            if (AppSession.instance.currentUser.getProfileId().equals(piece.piece.getPersonId())) {
                                buyButton.setVisibility(8);
                            }
                        }
                    }
                }

                // The buy button's listener received dialogView, not the dialog. Storing the
                // dialog as the view's tag below is how it can be reached from the view once
                // created.
                builder.setView(dialogView);
                builder.setPositiveButton(2131952469, new DialogDismissListener(20));
                Dialog dialog = builder.create();
                dialogView.setTag(dialog);
                dialog.show();
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else if (!manager.isRoundOver()) {
            manager.offerHint(row);
        } else {
            activity.showSnackBar(AppUtils.getString(2131952230));
        }
    }

    /**
     * Runs when the answer dialog is confirmed. It detaches keyboard listeners and hides the IME
     * first, then dismisses the overlay. lastWord keeps the untrimmed text so showAnswerDialog can
     * prefill it next time, while submitGuess gets the trimmed text.
     */
    public static void onAnswerSubmitted(WordGameManager manager, AppCompatEditText input) {
        LiveVideoBroadcastActivity activity = manager.activity;
        try {
            activity.removeKeyboardListeners(2131363819);
            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            manager.overlay.dismiss();
            manager.lastWord = input.getText().toString();
            manager.submitGuess(input.getText().toString().trim());
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Checks the creation form in a fixed order and shows only the first failure. The order is:
     * room restriction, empty question, empty answer without a photo, prize not numeric or below
     * 50, amountInput below 20, puzzle mode with a non-numeric timer, balance too low, and an
     * invalid puzzle answer. Only when all pass does it fix the letter count and start the round.
     */
    public static void validateBet(WordGameManager manager, EditText amountInput, TextView lettersInput, TextView errorMsg) {
        boolean cantBet;
        try {
            // If the restriction check itself throws, the method returns without any message and
            // the dialog stays open.
            cantBet = manager.isRestricted();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        LiveVideoBroadcastActivity activity = manager.activity;
        try {
            String errorText = null;
            if (cantBet) {
                errorText = AppUtils.getString(2131952217);
            } else if (manager.wordInput.getText() == null || manager.wordInput.getText().length() < 1) {
                errorText = AppUtils.getString(2131952215, "1");
            } else if ((manager.game.currentPhoto == null) && (manager.answerInput.getText() == null || manager.answerInput.getText().length() < 1)) {
                errorText = AppUtils.getString(2131952213, "1");
            } else if (manager.messageView.getText() == null || !AppUtils.isNumeric(manager.messageView.getText().toString()) || Integer.parseInt(manager.messageView.getText().toString()) < 50) {
                if (manager.isModeEnabled()) {
                    errorText = AppUtils.getString(2131952129, "50");
                } else {
                    errorText = AppUtils.getString(2131952214, "50");
                }
            } else if (amountInput.getText() == null || !AppUtils.isNumeric(amountInput.getText().toString()) || Integer.parseInt(amountInput.getText().toString()) < 20) {
                errorText = AppUtils.getString(2131952216, "20");
            } else if (manager.game.active && (manager.timerInput.getText() == null || !AppUtils.isNumeric(manager.timerInput.getText().toString()))) {
                errorText = AppUtils.getString(2131952251);
            } else {
                // The balance check compares the prize against the user's coins in coin mode, and
                // against the room's diamonds otherwise. A null diamond count counts as not
                // enough.
                boolean notEnough = false;
                if (manager.isModeEnabled()) {
                    TextView field = manager.messageView;
                    if (UpdateUserFragment.getInstance().getCoinAmount() < Integer.parseInt(field.getText().toString().trim())) {
                        notEnough = true;
                    }
                } else {
                    TextView field = manager.messageView;
                    if (activity.screen.room.getDiamonds() == null || activity.screen.room.getDiamonds() < Integer.parseInt(field.getText().toString())) {
                        notEnough = true;
                    }
                }

                if (notEnough) {
                    if (manager.isModeEnabled()) {
                        errorText = AppUtils.getString(2131952129, manager.messageView.getText().toString());
                    } else {
                        errorText = AppUtils.getString(2131952212, manager.messageView.getText().toString());
                    }
                } else if (manager.game.active) {
                    // A puzzle answer passes only if it tokenizes to exactly one token that
                    // matches TOKEN_PATTERN or is longer than one character. The error is skipped
                    // when a photo was chosen instead of text.
                    ArrayList<String> words = TextTokenizer.tokenize(manager.answerInput.getText().toString());
                    boolean validWords = false;
                    if (words.size() == 1) {
                        String word = words.get(0);
                        validWords = TextTokenizer.TOKEN_PATTERN.matcher(word).find() || word.length() > 1;
                    }
                    if (!validWords && manager.game.currentPhoto == null) {
                        errorText = AppUtils.getString(2131952235);
                    }
                }
            }

            if (errorText == null) {
                int lettersCount = 0;
                // A numeric letters field is used as typed. Otherwise the default is written back
                // into the field: an answer of 7 characters gives 7 × 0.3 = 2.1, which rounds to
                // 2.
                if (lettersInput.getText() != null && AppUtils.isNumeric(lettersInput.getText().toString())) {
                    lettersCount = Integer.parseInt(lettersInput.getText().toString());
                } else {
                    // by default 30% of the answer is revealed
                    double percentage = (double) manager.answerInput.length() * 0.3;
                    lettersCount = (int) Math.round(percentage);
                    lettersInput.setText(String.valueOf(lettersCount));
                }

                // Clamps only the field's text, not the local variable. letterCount is read back
                // from the text further down, so the clamped value is the one used.
                if (lettersCount < 0) {
                    lettersInput.setText("0");
                }

                // The upper bound is the grid's cell count in puzzle mode and the answer length in
                // word mode. For example, an answer of 5 characters with 8 letters requested
                // becomes 5.
                if (manager.game.active) {
                    int maxWord = PuzzleGame.gridCols * PuzzleGame.gridRows;
                    if (lettersCount > maxWord) {
                        lettersInput.setText(String.valueOf(maxWord));
                    }
                } else if (lettersCount > manager.answerInput.length()) {
                    lettersInput.setText(String.valueOf(manager.answerInput.length()));
                }

                String description = manager.wordInput.getText().toString().trim();
                if (manager.game.active) {
                    description = AppUtils.getLocalizedString(activity, 2131952238);
                }
                // In round.extras, "*" marks a hidden letter (see calculateHintCost), so literal
                // asterisks in the answer become "@".
                String clean = manager.answerInput.getText().toString().trim().replace('*', '@');
                manager.letterCount = Integer.parseInt(lettersInput.getText().toString());
                // Argument mapping into startRound: the prize field becomes prize, amountInput
                // becomes the time argument (round.depth), and the timer field becomes puzzleTime
                // (round.index), which is 0 for word rounds. The form dialog is dismissed before
                // the round starts.
                int prize = Integer.parseInt(manager.messageView.getText().toString());
                int betAmount = Integer.parseInt(amountInput.getText().toString());
                int extraRows = manager.game.active ? Integer.parseInt(manager.timerInput.getText().toString()) : 0;
                manager.dialog.dismiss();
                manager.startRound(description, clean, manager.letterCount, prize, betAmount, extraRows, null);
            } else {
                errorMsg.setText(errorText);
                errorMsg.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Replays the current round as a new one without the form. The balance is checked against
     * betAmount first, and nothing changes if it is too low. Otherwise the round gets a fresh
     * serial and cleared cells and tiles. Its answer state is recomputed from label, and it is
     * passed to startRound's resume path. That path keeps name and label and skips saveQuestions.
     */
    public static void chargeAndStart(WordGameManager manager) {
        if (manager.isModeEnabled()) {
            if (UpdateUserFragment.getInstance().getCoinAmount() < manager.betAmount) {
                String msg = AppUtils.getString(2131952129, String.valueOf(manager.betAmount));
                AppDialogs dialogs = AppDialogs.INSTANCE;
                AppDialogs.showError(msg);
                return;
            }
        } else {
            ChatOverlayPanel panel = manager.host;
            if (panel.room.getDiamonds() == null || panel.room.getDiamonds() < manager.betAmount) {
                String msg = AppUtils.getString(2131952212, String.valueOf(manager.betAmount));
                AppDialogs dialogs = AppDialogs.INSTANCE;
                AppDialogs.showError(msg);
                return;
            }
        }

        // The serial comes from a shared increasing counter. handleMessage ignores replies whose
        // timestamp names a different serial, so answers left over from the previous run are
        // dropped.
        manager.round.serial = ++WordGameBase.lastTick;
        manager.round.cells = null;
        manager.round.tiles = null;
        manager.round.depth = manager.timeLimit;
        manager.round.index = manager.roundLimit;
        if (manager.isModeEnabled()) {
            manager.round.width = manager.betAmount;
        } else {
            manager.round.height = manager.betAmount;
        }

        manager.round.entries = TextTokenizer.tokenize(manager.round.label);
        manager.round.caption = WordGameBase.maskWord(manager.round.label);
        manager.round.extras = manager.buildMaskedList();
        manager.round.source = null;
        // Puzzle rounds reuse letterCount as the number of tiles to record; word rounds pass 0.
        manager.startRound(null, null, manager.game.active ? manager.letterCount : 0, 0, 0, 0, manager.round);
    }

    /**
     * Opens a full-screen dialog for typing a guess, prefilled with the last submitted word. The
     * focus flags are cleared and soft input mode 16 (adjust resize) is set, so the keyboard can
     * open and resize the dialog rather than cover it. Focus is requested only after show(), once
     * the window exists.
     */
    public static void showAnswerDialog(WordGameManager manager) {
        LiveVideoBroadcastActivity activity = manager.activity;
        try {
            manager.overlay = new ViewDialog(activity, 2132017565);
            View dialogView = activity.getLayoutInflater().inflate(2131558624, null);
            ImageView closeButton = dialogView.findViewById(2131363127);
            AppCompatEditText input = dialogView.findViewById(2131363036);
            TextView counter = dialogView.findViewById(2131363037);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (!AppUtils.isEmpty(manager.lastWord)) {
                input.setText(manager.lastWord);
            }

            input.addTextChangedListener(new MultiTextWatcher2(3, counter, manager, input));
            closeButton.setOnClickListener(new ClickHandler(manager, 15, counter, input));
            manager.overlay.setContentView(dialogView);

            WindowManager.LayoutParams params = manager.overlay.getWindow().getAttributes();
            params.width = -1;
            params.height = -1;
            params.gravity = Gravity.CENTER;
            manager.overlay.getWindow().setAttributes(params);
            manager.overlay.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            manager.overlay.getWindow().setSoftInputMode(16);
            manager.overlay.setOnDismissListener(new DismissListener(manager, input, imm, 2));
            manager.overlay.setOnShowListener(new ShowListener(manager, 3));

            CheckBox checkBox = dialogView.findViewById(2131363082);
            // Both the checkbox and its parent row toggle it, with modes 0 and 1, so tapping
            // anywhere on the row works. The initial state comes from the static dontShowAgain.
            checkBox.setOnClickListener(new CheckBoxToggleListener(manager, checkBox, 0));
            ((View) checkBox.getParent()).setOnClickListener(new CheckBoxToggleListener(manager, checkBox, 1));
            checkBox.setChecked(dontShowAgain);

            manager.overlay.show();
            input.requestFocus();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Lists saved questions for picking. The dialog's height is capped at 70% of the screen: a
     * 2000px-tall screen gives 1400px. With no saved questions the list gets no adapter and the
     * dialog shows only its close button.
     */
    public static void showWordListDialog(WordGameManager manager, AppCompatEditText target, AppCompatEditText fallback) {
        Activity activity = manager.activity;
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017570);
            LayoutInflater inflater = activity.getLayoutInflater();
            ConstraintLayout dialogView = (ConstraintLayout) inflater.inflate(2131558625, null);

            int height = AppUtils.getScreenSize(activity).y;
            int maxHeight = Math.round(height * 0.7f);

            LinkedHashMap map = loadSavedQuestions();
            WordListAdapter adapter = null;
            if (map != null && map.size() > 0) {
                adapter = new WordListAdapter(manager.activity, manager, target, fallback, map);
                ListView list = dialogView.findViewById(2131363044);
                list.setAdapter(adapter);
            }

            builder.setNegativeButton(AppUtils.getString(2131952460) + "   ", new DialogDismissListener(19));
            dialogView.setMaxHeight(maxHeight);
            builder.setView(dialogView);

            // The adapter is given the dialog only after show(), since the AlertDialog exists only
            // after create(). The adapter can then dismiss it when an item is picked.
            AlertDialog dialog = builder.create();
            dialog.show();
            if (adapter != null) {
                adapter.dialog = dialog;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Inflates the options menu, sets icons on three of its items, and routes every click to
     * ToolbarMenuListener with this manager.
     */
    public static void showOptionsMenu(WordGameManager manager, View anchor) {
        try {
            PopupMenu popupMenu = ViewHelper.createPopupMenu(manager.activity, anchor);
            popupMenu.getMenuInflater().inflate(2131689500, popupMenu.getMenu());
            ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131361993, 2131231449, 8, 2131100755);
            ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131361991, 2131231133, 8, 2131100755);
            ViewHelper.setMenuItemIcon(popupMenu.getMenu(), 2131361992, 2131231196, 7, 2131100755);
            popupMenu.setOnMenuItemClickListener(new ToolbarMenuListener(manager));
            popupMenu.show();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The text is upper-cased. plain chooses between a bare body and one wrapped in <i>...</i>.
     * The five parts (font tag opening, color, prefix, text, suffix) are passed in that order to
     * the helper that builds the result.
     */
    public static String wrapColoredText(String text, String color, boolean plain) {
        String upper = text.toUpperCase();
        String prefix = plain ? "\">" : "\"><i>";
        String suffix = plain ? "</font>" : "</i></font>";
        return androidx.constraintlayout.motion.widget.a_2.t("<font color=\"", color, prefix, upper, suffix);
    }

    /**
     * Reads this profile's saved list into an ordered map of question to answer. An entry without
     * a "^" is skipped, and anything after a second "^" is ignored. A repeated question keeps its
     * first position but takes the later answer. Example: "Q1^A1|Q2^A2" gives {Q1=A1, Q2=A2}.
     * Returns null when nothing is saved or reading fails.
     */
    public static LinkedHashMap loadSavedQuestions() {
        try {
            String key = "BROADCAST_WORDGAME_QUESTIONS_" + AppSession.instance.currentUser.getProfileId();
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            String saved = ((ImageLoader) MainActivity.appState.preferences).getValue(key);
            if (!AppUtils.isEmpty(saved)) {
                // stored as "question^answer|question^answer|..."
                LinkedHashMap result = new LinkedHashMap<>();
                String[] entries = saved.split("\\|");
                for (int i = 0; i < entries.length; i++) {
                    String[] parts = entries[i].split("\\^");
                    if (parts.length < 2) {
                        continue;
                    }
                    result.put(parts[0], parts[1]);
                }
                return result;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return null;
    }

    /**
     * Only the sending side broadcasts a new round. The "new" message carries buildWagerXml(true)
     * and is held back when tryPurchaseTurn reports a restriction. The icon strip is repositioned
     * in either case.
     */
    public final void sendNewRound() {
        try {
            if (this.hintsEnabled) {
                if (!this.tryPurchaseTurn()) {
                    ChatCommandHandler handler = this.host.chatCommandHandler;
                    TaskHandler session = this.session;
                    String xml = new StringBuffer("<wg_action>new</wg_action>").append(session.buildWagerXml(true)).toString();
                    handler.sendStatus(xml);
                }
                updateLayoutOrientation(this.turnActive);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Same gate as sendNewRound, but sends an "update" action with buildWagerXml(false). The
     * layout is left alone.
     */
    public final void sendUpdateAction() {
        if (this.hintsEnabled && !this.tryPurchaseTurn()) {
            ChatCommandHandler handler = this.host.chatCommandHandler;
            TaskHandler session = this.session;
            String xml = new StringBuffer("<wg_action>update</wg_action>").append(session.buildWagerXml(false)).toString();
            handler.sendStatus(xml);
        }
    }

    /**
     * setupInputMode runs first because it clears game.currentPhoto and the answer field. The
     * record is stored last, so it survives that reset. With the preview shown, the text answer
     * and helper views are hidden. A null record leaves the form untouched.
     */
    public final void setPhotoFile(CharRecord record, File file) {
        if (record != null) {
            try {
                this.setupInputMode(true);
                String path = file.getAbsolutePath();
                ((MainActivity) TaskHandler.getInstance().context).getClass();
                ((ImageLoader) MainActivity.appState.imageService).loadImage(path, this.previewImage, "loadAsBitmap");
                this.previewImage.setVisibility(View.VISIBLE);
                this.answerInput.setVisibility(View.GONE);
                this.helperView.setVisibility(View.GONE);
                this.game.currentPhoto = record;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Dispatches on the wg_action tag. Any parse failure, such as a missing number in a charge
     * message, is logged, and the rest of the method is skipped, including updateTurnCounter.
     */
    public final void handleMessage(Member sender, String signal) {
        try {
            String action = AppUtils.extractTag(signal, "<wg_action>");
            // enabledisable sets turnActive on both sides. Only the receiving side mirrors it into
            // the room's game type, and when the game is disabled it also resets the guest list
            // controller to the current mode.
            if ("enabledisable".equals(action)) {
                boolean enabled = "true".equals(AppUtils.extractTag(signal, "<wg_enabled>"));
                this.turnActive = enabled;
                if (!this.hintsEnabled) {
                    setRoomGameType(enabled);
                    if (!this.turnActive) {
                        String mode = this.game.active ? "PZ" : "WG";
                        SessionController config = this.host.getGuestListController();
                        boolean visible = mode.equals(this.host.getGuestListController().modeCode);
                        // Mode change 3 when the game type is already the controller's mode, 4
                        // otherwise. startRound uses the same choice.
                        int viewId = visible ? 3 : 4;
                        config.applyModeChange(viewId, false);
                        this.host.getGuestListController().begin(this.game.active ? "PZ" : "WG", null, null);
                    }
                }
                updateLayoutOrientation(this.turnActive);
            } else if ("update".equals(action) || "new".equals(action)) {
                if (!this.hintsEnabled) {
                    boolean startRound = "new".equals(action);
                    String puzzleType = AppUtils.findTagValue(0, signal, "wg_puzzletype");
                    boolean isPuzzle = "E".equals(puzzleType) || "P".equals(puzzleType);
                    String mode = isPuzzle ? "PZ" : "WG";
                    if (startRound) {
                        SessionController config = this.host.getGuestListController();
                        boolean visible = mode.equals(this.host.getGuestListController().modeCode);
                        int viewId = visible ? 3 : 4;
                        config.applyModeChange(viewId, false);
                    }
                    this.game.active = isPuzzle;
                    this.getConfig().modeCode = mode;
                    // The previous caption and enabled flag are captured before parseWagerXml
                    // replaces the round data. They are needed to restart the turn timer only when
                    // enabled actually flips, and to let applyPurchases compare the old and new
                    // caption.
                    String previousCaption = this.round != null ? this.round.caption : null;
                    boolean previousEnabled = this.round != null && this.round.enabled;
                    this.session.parseWagerXml(signal, puzzleType, startRound);
                    if (this.round != null && previousEnabled != this.round.enabled) {
                        this.cancelTurnTimer();
                        if (this.round.enabled) {
                            this.startTurnTimer();
                        }
                    }
                    if (startRound) {
                        this.host.getGuestListController().begin(mode, null, null);
                    }
                    this.showWordGameView(startRound);
                    this.applyPurchases(previousCaption, this.round.caption);
                    // For a new round, the saved try count is reloaded and old animations are
                    // removed. If refreshSidebar returns true and any answer token differs
                    // (ignoring case) from its extras entry, the board is rebuilt once. The start
                    // sound and banner play only if checkSolved did not end the round.
                    if (startRound) {
                        this.turnActive = true;
                        this.updateLayoutOrientation(true);
                        this.loadTryCount();
                        this.removeAnimations();
                        if (this.refreshSidebar()) {
                            if (this.round.entries != null && this.round.extras != null && this.round.entries.size() == this.round.extras.size()) {
                                for (int i = 0; i < this.round.entries.size(); ++i) {
                                    String wordEntry = (String) this.round.entries.get(i);
                                    String wordExtra = (String) this.round.extras.get(i);
                                    if (!wordEntry.equalsIgnoreCase(wordExtra)) {
                                        this.rebuildBoard();
                                        break;
                                    }
                                }
                            }
                        }
                        this.rootLayout.post(new StateRunnable(this, 2));
                        this.checkSolved();
                        if (!this.isRoundOver()) {
                            this.playSound("start", 9991);
                            this.host.giftAnimator.showHolidayBanner(this.game.active);
                        }
                    } else {
                        this.checkSolved();
                    }
                    this.advanceQueue();
                }
            } else if ("reply".equals(action)) {
                if (!this.isRoundOver()) {
                    PuzzleEntry entry = this.session.parseAnswerXml(signal, sender, signal, false);
                    if (entry.timestamp == null || entry.timestamp.equals(this.round.serial)) {
                        if (!this.game.active || "RC".equals(entry.label) || "RU".equals(entry.label)) {
                            if (!"RU".equals(entry.label)) {
                                this.queueAnswer(entry);
                            } else {
                                synchronized (this) {
                                    if (this.game.active) {
                                        this.completedGuesses.push(entry);
                                        this.game.processQueue(this.completedGuesses);
                                    }
                                }
                            }
                        }
                    }
                }
            } else if ("charge".equals(action)) {
                if (!this.hintsEnabled) {
                    int diamondAmount = Integer.parseInt(AppUtils.extractTag(signal, "<wg_diamond>"));
                    Long winnerId = Long.parseLong(AppUtils.extractTag(signal, "<wg_winprofileid>"));
                    if (SessionController.isAllowed(this.getConfig().modeCode)) {
                        Wallet.refreshUserState(this.host, winnerId, diamondAmount, true);
                    } else {
                        ChatOverlayPanel panel = this.host;
                        if (panel.room.getDiamonds() != null && panel.room.getDiamonds() >= diamondAmount) {
                            LiveRoom room = this.host.room;
                            room.setDiamonds(room.getDiamonds() - diamondAmount);
                            this.host.refreshBalance();
                        }
                        if (AppSession.instance.currentUser.getProfileId().equals(winnerId)) {
                            ChatOverlayPanel.addPoints(winnerId, diamondAmount - this.calcPoints(diamondAmount));
                        }
                    }
                }
            } else if ("bravo".equals(action)) {
                if (this.isRoundOver()) {
                    String emoji = AppUtils.extractTag(signal, "<wg_bravo>");
                    this.loadAvatarBadge(sender, emoji);
                }
            } else if ("buy".equals(action) && !this.isRoundOver()) {
                this.onPurchaseReceived(sender, signal);
            }
            this.updateTurnCounter();
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Broadcasts a bravo reaction to everyone. The guess text is placed between the wg_bravo tags
     * as given.
     */
    @Override
    public final void onGuessChanged(String guess) {
        ChatCommandHandler handler = this.host.chatCommandHandler;
        TaskHandler session = this.session;
        session.getClass();
        String xml = new StringBuffer("<wg_action>bravo</wg_action>").append("<wg_bravo>" + guess + "</wg_bravo>").append("<wg_notify>all</wg_notify>").toString();
        handler.sendStatus(xml);
    }

    /**
     * Synchronized with the "RU" branch of handleMessage, which shares the same lock. In puzzle
     * mode with round.index above 0, priority is roundLimit minus index: limit 5 with index 3
     * gives 2. An entry is submitted at once only when nothing is busy and index is 0 or less.
     * Otherwise it is queued and the list refreshed.
     */
    public final synchronized void queueAnswer(PuzzleEntry entry) {
        if (this.game.active && this.round.index > 0) {
            entry.priority = this.roundLimit - this.round.index;
        }
        if (!this.busy && this.round.index <= 0) {
            this.busy = true;
            this.submitEntry(entry);
        } else {
            ArrayList<PuzzleEntry> duplicates;
            if (this.round.index > 0) {
                // keep only the latest answer of each sender
                duplicates = new ArrayList();
                // Matches are gathered first and removed in a second pass, so pendingGuesses is
                // not changed while it is being walked.
                for (int i = 0; i < this.pendingGuesses.size(); ++i) {
                    PuzzleEntry existing = (PuzzleEntry) this.pendingGuesses.get(i);
                    if (entry.model.getPersonId().equals(existing.model.getPersonId())) {
                        duplicates.add(existing);
                    }
                }
                for (PuzzleEntry existing : duplicates) {
                    this.pendingGuesses.remove(existing);
                }
            }
            this.pendingGuesses.push(entry);
            this.refreshList(false, false);
        }
    }

    /**
     * Charges for a chosen entry. In coin mode the user's coins are checked and points subtracted
     * from the entry's sender. In diamond mode the room's diamonds are reduced, and a cost of 0
     * sends nothing. The shortage message quotes round.width or round.height, not cost. Setting
     * entry.sent lets chargePendingWinner skip entries already charged.
     */
    @Override
    public final void onEntryPicked(PuzzleEntry entry, int cost) {
        if (this.isModeEnabled()) {
            if (UpdateUserFragment.getInstance().getCoinAmount() < cost) {
                String note = AppUtils.getString(2131952129, String.valueOf(this.round.width));
                this.activity.showToast(note);
            } else {
                ChatCommandHandler handler = this.host.chatCommandHandler;
                TaskHandler session = this.session;
                session.getClass();
                String xml = TaskHandler.buildChargeXml(entry, cost, true);
                handler.sendStatus(xml);
                entry.sent = true;
                ChatOverlayPanel.subtractPoints(entry.model.getPersonId(), cost);
            }
            // Set after every coin-mode attempt, whether or not the charge went out.
            AppSession.instance.isGuest = true;
        } else {
            ChatOverlayPanel panel = this.host;
            if (panel.room.getDiamonds() == null || panel.room.getDiamonds() < cost) {
                String note = AppUtils.getString(2131952212, String.valueOf(this.round.height));
                this.activity.showToast(note);
            } else {
                if (cost > 0) {
                    ChatCommandHandler handler = this.host.chatCommandHandler;
                    TaskHandler session = this.session;
                    session.getClass();
                    String xml = TaskHandler.buildChargeXml(entry, cost, false);
                    handler.sendStatus(xml);
                    entry.sent = true;
                    LiveRoom room = this.host.room;
                    room.setDiamonds(room.getDiamonds() - cost);
                    this.host.refreshBalance();
                }
            }
        }
    }

    /**
     * True only when the room has an active restriction and is not verified. A missing restriction
     * counts as unrestricted.
     */
    public final boolean isRestricted() {
        boolean result = false;
        ChatOverlayPanel panel = this.host;
        if (panel.room.getRestriction() != null && panel.room.getRestriction().isActive() && !panel.room.isVerified()) {
            result = true;
        }
        return result;
    }

    /**
     * Restores bestScore only for the same round serial. A saved count from another round resets
     * it to 0, while nothing saved leaves it as it was. Example: "1234_7" with serial 1234 gives
     * bestScore 7.
     */
    public final void loadTryCount() {
        if (this.round != null && this.round.serial != null) {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ImageLoader loader = (ImageLoader) MainActivity.appState.preferences;
            String savedTries = loader.getValue("BROADCAST_WORDGAME_TRYCOUNT");
            // stored as "<round id>_<tries>"
            if (!AppUtils.isEmpty(savedTries) && savedTries.contains("_")) {
                String currentId = String.valueOf(this.round.serial);
                String[] parts = savedTries.split("_");
                String savedId = parts[0];
                String savedCount = parts[1];
                if (currentId.equals(savedId)) {
                    this.bestScore = Integer.parseInt(savedCount);
                } else {
                    this.bestScore = 0;
                }
            }
        }
    }

    /**
     * Marks the room as running "PZ" or "WG" according to puzzle mode, or clears the mark when
     * disabled.
     */
    public final void setRoomGameType(boolean enabled) {
        ChatOverlayPanel panel = this.host;
        if (enabled) {
            panel.room.setActiveGame(this.game.active ? "PZ" : "WG");
        } else {
            panel.room.setActiveGame(null);
        }
    }

    /**
     * A user tap toggles the sound and sets isRunning, after which the automatic default is no
     * longer applied. Until then, sound defaults to on for the receiving side and, for the sender,
     * only with a wired headset. Turning it off also stops sounds that are playing.
     */
    public final void updateSoundButton(ImageView speakerButton, boolean userClicked) {
        try {
            if (userClicked) {
                this.soundEnabled = !this.soundEnabled;
                this.isRunning = true;
            } else if (!this.isRunning) {
                this.soundEnabled = !this.hintsEnabled || this.audioManager.isWiredHeadsetOn();
            }
            boolean soundOn = this.soundEnabled;
            if (!soundOn) {
                speakerButton.setImageDrawable(this.activity.getDrawable(2131231483));
                this.stopSounds();
            } else {
                speakerButton.setImageDrawable(this.activity.getDrawable(2131231484));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Levels 0 to 3 give 45, 80, 125 and 150, and any other level gives 0. A customLevel other
     * than -1 replaces that value. The result goes into timerInput, so showCreateDialog must have
     * bound that field first.
     */
    public final void applyDefaultTime() {
        int defaultTime;
        if (this.levelIndex == 0) {
            defaultTime = 45;
        } else if (this.levelIndex == 1) {
            defaultTime = 80;
        } else if (this.levelIndex == 2) {
            defaultTime = 125;
        } else if (this.levelIndex == 3) {
            defaultTime = 150;
        } else {
            defaultTime = 0;
        }
        if (this.customLevel != -1) {
            defaultTime = this.customLevel;
        }
        this.timerInput.setText(String.valueOf(defaultTime));
    }

    /**
     * Only rows still showing "*" can be bought. A cost below 0 means this player has reached the
     * hint limit and gets an error. Any other cost is at least 10, and the coin offer is shown
     * through CoinDialogs. The offer's callback carries the row and the price.
     */
    public final void offerHint(int row) {
        try {
            if (((String) this.round.extras.get(row)).equals(String.valueOf('*'))) {
                int coins = this.calculateHintCost();
                if (coins < 0) {
                    AppDialogs dialogs = AppDialogs.INSTANCE;
                    AppDialogs.showError(AppUtils.getString(2131952211));
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, 2132017570);
                    builder.setTitle(AppUtils.getString(2131952461));
                    builder.setMessage(AppUtils.getString(2131952203, String.valueOf(coins)));
                    CoinDialogs dialogs = CoinDialogs.INSTANCE;
                    String purchaseTitle = AppUtils.getString(2131952461);
                    String detail = AppUtils.getString(2131952203, String.valueOf(coins));
                    String confirm = AppUtils.getString(2131952469);
                    dialogs.showCoinOffer(coins, purchaseTitle, detail, confirm, "wordgame", new CandyCellAnimator(this, row, coins));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Rebuilds the creation form each time, closing any form still showing. Steps run in order:
     * binding the view fields, checking the level button, applyDefaultTime, setupInputMode and
     * updateHintCount. The three calls read fields assigned just before them.
     */
    public final void showCreateDialog(boolean puzzleMode) {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        LiveVideoBroadcastActivity activity = this.activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017575);
        View dialogView = activity.getLayoutInflater().inflate(2131558629, null);
        AppCompatButton startButton = dialogView.findViewById(2131363075);
        this.wordInput = dialogView.findViewById(2131363069);
        this.answerInput = dialogView.findViewById(2131363054);
        this.messageView = dialogView.findViewById(2131363058);
        AppCompatEditText betInput = dialogView.findViewById(2131363076);
        TextView betLabel = dialogView.findViewById(2131363063);
        TextView limitError = dialogView.findViewById(2131363077);
        TextView suggestWordsButton = dialogView.findViewById(2131363055);
        TextView characterCount = dialogView.findViewById(2131363066);
        this.titleView = dialogView.findViewById(2131363062);
        this.subtitleView = dialogView.findViewById(2131363085);
        this.levelGroup = dialogView.findViewById(2131363074);
        this.iconView = dialogView.findViewById(2131363065);
        this.descriptionView = dialogView.findViewById(2131363060);
        this.secondaryView = dialogView.findViewById(2131363061);
        this.footerView = dialogView.findViewById(2131362364);
        this.helperView = dialogView.findViewById(2131363067);
        this.helperButton = dialogView.findViewById(2131363064);
        this.previewImage = dialogView.findViewById(2131363068);
        this.extraRow = dialogView.findViewById(2131363079);
        this.timerInput = dialogView.findViewById(2131363078);
        View closeButton = dialogView.findViewById(2131362418);
        closeButton.setOnClickListener(new DialogClickListener(this, 0));
        this.levelGroup.setOnCheckedChangeListener(new CheckedChangeListener(this, characterCount));
        // Level index to radio button: 0, 1, 2 and 3 each check their own id. Other values leave
        // the group unchecked.
        if (this.levelIndex == 0) {
            this.levelGroup.check(2131363070);
        } else if (this.levelIndex == 1) {
            this.levelGroup.check(2131363072);
        } else if (this.levelIndex == 2) {
            this.levelGroup.check(2131363071);
        } else if (this.levelIndex == 3) {
            this.levelGroup.check(2131363073);
        }
        applyDefaultTime();
        this.setupInputMode(puzzleMode);
        this.updateHintCount(characterCount);

        try {
            // One sticker picker is created per manager and reused. The container is emptied
            // before the panel view is added again, so reopening does not stack panels.
            if (this.stickerPicker == null) {
                this.stickerPicker = new ReactionOverlay(activity);
            }
            ViewGroup stickerContainer = dialogView.findViewById(2131363130);
            stickerContainer.removeAllViews();
            View picker = this.stickerPicker.createPanelView(new PuzzleMediaCallback(this));
            ViewHelper.addViewQuietly(stickerContainer, picker);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        ImageView coinIcon = dialogView.findViewById(2131363057);
        int iconRes = this.isModeEnabled() ? 2131231136 : 2131231157;
        coinIcon.setImageDrawable(activity.getDrawable(iconRes));

        // Prize prefill: savedBet if set, otherwise 50 in coin mode or 200 in diamond mode. These
        // match validateBet's minimum of 50.
        if (this.savedBet > 0) {
            this.messageView.setText(String.valueOf(this.savedBet));
        } else {
            int defaultBet = this.isModeEnabled() ? 50 : 200;
            this.messageView.setText(String.valueOf(defaultBet));
        }

        this.messageView.setOnTouchListener(new TagOnTouchListener(this, 0));
        this.messageView.addTextChangedListener(new NumericInputWatcher(this, 0));
        characterCount.setOnTouchListener(new TouchDispatcher(characterCount, 8));
        characterCount.addTextChangedListener(new MultiTextWatcher(characterCount, 4, this));
        this.timerInput.setOnTouchListener(new TagOnTouchListener(this, 1));
        this.timerInput.addTextChangedListener(new NumericInputWatcher(this, 1));
        this.answerInput.addTextChangedListener(new InputTextWatcher(this, betInput, limitError, characterCount));
        startButton.setOnClickListener(new MultiClickListener(this, betInput, characterCount, betLabel, 8));
        dialogView.findViewById(2131363056).setOnClickListener(new DialogClickListener(this, 0));

        ((MainActivity) TaskHandler.getInstance().context).getClass();
        ImageLoader loader = (ImageLoader) MainActivity.appState.preferences;
        String key = "BROADCAST_WORDGAME_QUESTIONS_" + AppSession.instance.currentUser.getProfileId();
        String saved = loader.getValue(key);
        // The suggestions button appears only when this profile has saved questions under the same
        // key that loadSavedQuestions reads.
        if (!AppUtils.isEmpty(saved)) {
            suggestWordsButton.setOnClickListener(new DialogClickListener(this, 1));
            suggestWordsButton.setVisibility(View.VISIBLE);
        }

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        // Stored in the field so that validateBet can dismiss it and a later call can close it
        // before opening a new one.
        this.dialog = dialog;
        dialog.show();
        ViewHelper.setSoftInputAdjustResize(this.dialog);
    }

    /**
     * Stores "serial_bestScore" under one fixed key, so only the latest round's count is kept.
     * loadTryCount resets to 0 for any other serial.
     */
    public final void saveTryCount() {
        if (this.round != null && this.round.serial != null) {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ImageLoader loader = (ImageLoader) MainActivity.appState.preferences;
            String key = "BROADCAST_WORDGAME_TRYCOUNT";
            String value = StringMathUtils.newBuilderPair(String.valueOf(this.round.serial), "_").append(this.bestScore).toString();
            loader.putValue(key, value);
        }
    }

    /**
     * Returns true, meaning stop, only on the sending side of a restricted room. In that case it
     * applies mode change 1 and shows a toast, and the callers skip their broadcast.
     */
    public final boolean tryPurchaseTurn() {
        if (this.hintsEnabled && this.isRestricted()) {
            SessionController config = this.host.getGuestListController();
            config.applyModeChange(1, true);
            String tokenMsg = AppUtils.getString(2131952217);
            this.activity.showToast(tokenMsg);
            return true;
        }
        return false;
    }

    /**
     * Teardown runs only while the board is attached. It charges a pending winner before timers
     * are cancelled, detaches the board, turns puzzle mode off and clears its animation area, then
     * resets per-round fields. The disabled state is broadcast only on the sending side and only
     * when notify is set. The counter, both guess queues and the list are cleared even when no
     * board was shown.
     */
    public final void closeGame(boolean notify) {
        try {
            if (this.rootLayout != null && this.rootLayout.getParent() != null) {
                if (this.round != null) {
                    this.round.visible = true;
                }
                this.chargePendingWinner();
                this.cancelTurnTimer();
                this.cancelPauseTimer();
                ((RelativeLayout) this.rootLayout.getParent()).removeView(this.rootLayout);
                if (this.game != null) {
                    this.game.active = false;
                    if (this.game.controller.rootLayout != null) {
                        LinearLayout animContainer = this.game.controller.rootLayout.findViewById(2131363105);
                        animContainer.removeAllViews();
                        ((View) animContainer.getParent()).setVisibility(View.GONE);
                    }
                }
                this.rootLayout = null;
                this.lastWord = null;
                this.bestScore = 0;
                this.roundLimit = 0;
                this.turnActive = false;
                this.stopSounds();
                if (this.hintsEnabled && notify) {
                    this.setRoomGameType(this.turnActive);
                    this.sendEnabledState();
                }
                this.removeAnimations();
            }
            this.updateTurnCounter();
            this.pendingGuesses.clear();
            this.completedGuesses.clear();
            this.refreshList(true, false);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows the room's priority as "/value" when it is 0 or more: 500 gives "/500". Otherwise the
     * label is hidden. Visibility is set only when it actually changes.
     */
    public final void updateCoinGoal() {
        TextView timeLabel = this.rootLayout.findViewById(2131363102);
        ChatOverlayPanel panel = this.host;
        if (panel.room.getPriority() != null && panel.room.getPriority() >= 0) {
            timeLabel.setText("/" + panel.room.getPriority());
            if (timeLabel.getVisibility() != View.VISIBLE) {
                timeLabel.setVisibility(View.VISIBLE);
            }
        } else if (timeLabel.getVisibility() != View.GONE) {
            timeLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts in puzzle mode, returning true there and false in word mode. With a chosen
     * gridSize, levels 0 to 3 cap it at 9, 16, 25 and 36 by replacing it with 1, 3, 5 or 7. A
     * replaced value is shown once and then gridSize is reset to -1. Example: level 1 with 16
     * shows "3". Without a chosen size the same 1, 3, 5 or 7 is shown as the default.
     */
    public final boolean updateHintCount(TextView label) {
        boolean handled = false;
        try {
            if (this.game.active && this.gridSize > -1) {
                boolean adjusted = false;
                if (this.levelIndex == 0 && this.gridSize >= 9) {
                    this.gridSize = 1;
                    adjusted = true;
                }
                if (this.levelIndex == 1 && this.gridSize >= 16) {
                    this.gridSize = 3;
                    adjusted = true;
                }
                if (this.levelIndex == 2 && this.gridSize >= 25) {
                    this.gridSize = 5;
                    adjusted = true;
                }
                if (this.levelIndex == 3 && this.gridSize >= 36) {
                    this.gridSize = 7;
                    adjusted = true;
                }
                label.setText(String.valueOf(this.gridSize));
                if (adjusted) {
                    this.gridSize = -1;
                }
                handled = true;
            } else if (this.game.active) {
                if (this.levelIndex == 0) {
                    label.setText(String.valueOf(1));
                    handled = true;
                } else if (this.levelIndex == 1) {
                    label.setText(String.valueOf(3));
                    handled = true;
                } else if (this.levelIndex == 2) {
                    label.setText(String.valueOf(5));
                    handled = true;
                } else if (this.levelIndex == 3) {
                    label.setText(String.valueOf(7));
                    handled = true;
                } else {
                    handled = true;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return handled;
    }

    public final void saveQuestions() {
        String key = null;
        ImageLoader loader = null;
        try {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            loader = (ImageLoader) MainActivity.appState.preferences;
            key = "BROADCAST_WORDGAME_QUESTIONS_" + AppSession.instance.currentUser.getProfileId();
            String saved = loader.getValue(key);
            String description = this.round.name;
            String entry = null;
            // For puzzle rounds the stored question is the localized label plus the answer,
            // prefixed "1&" for "E" rounds and "2&" for "P" rounds. Word rounds store round.name.
            // The stored answer is always round.label.
            if (this.game.active) {
                String answer = this.round.label;
                String prefix = "";
                if ("E".equals(this.round.hint)) {
                    prefix = "1&";
                } else if ("P".equals(this.round.hint)) {
                    prefix = "2&";
                }
                String base = AppUtils.getString(2131952238);
                entry = prefix + base + " " + answer;
            } else {
                entry = description;
            }
            String newEntry = entry + "^" + this.round.label;
            String finalValue = newEntry;
            if (!AppUtils.isEmpty(saved)) {
                // newest first, an older copy of the same question is dropped, at most 50 kept
                finalValue = newEntry + "|" + removeEntry(saved, entry);
                if (AppUtils.countParts(finalValue, "\\|") > 50) {
                    finalValue = finalValue.substring(0, finalValue.lastIndexOf("|"));
                }
            }
            loader.putValue(key, finalValue);
        } catch (Exception e) {
            // If saving fails after the key was built, the whole stored list for this profile is
            // removed, not just the new entry.
            if (loader != null) {
                loader.removeValue(key);
            }
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Moves the icon strip between two containers: horizontal in the lower one when placeBelow is
     * set, vertical in the side one otherwise. Nothing moves when the strip's parent, direction
     * and visibility already match. The old parent is fully emptied, not just of the strip.
     */
    public final void updateLayoutOrientation(boolean placeBelow) {
        AppCompatActivity activity = this.activity;
        try {
            LinearLayout iconStrip = activity.findViewById(2131362685);
            RelativeLayout parent = (RelativeLayout) iconStrip.getParent();
            boolean inPlace = (parent.getId() == 2131362686 && !placeBelow && iconStrip.getVisibility() == View.GONE) || (parent.getId() == 2131362687 && placeBelow && iconStrip.getVisibility() == View.VISIBLE);
            if (!inPlace) {
                parent.removeAllViews();
                RelativeLayout target;
                if (placeBelow) {
                    iconStrip.setOrientation(LinearLayout.HORIZONTAL);
                    target = activity.findViewById(2131362687);
                } else {
                    iconStrip.setOrientation(LinearLayout.VERTICAL);
                    target = activity.findViewById(2131362686);
                }
                int margin = AppUtils.dpToPx(activity, 4);
                // Each icon gets a 4dp gap on the side that follows it. That is the right margin
                // when horizontal and the top margin when vertical, and the other margin is
                // zeroed.
                for (int i = 0; i < iconStrip.getChildCount(); ++i) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((RelativeLayout) iconStrip.getChildAt(i)).getLayoutParams();
                    if (placeBelow) {
                        params.rightMargin = margin;
                        params.topMargin = 0;
                    } else {
                        params.topMargin = margin;
                        params.rightMargin = 0;
                    }
                }
                // The strip's layout params are set again so the changed child margins are laid
                // out anew. When the strip sits below and is visible, the word view's top margin
                // is zeroed.
                iconStrip.setLayoutParams(iconStrip.getLayoutParams());
                ViewHelper.addViewQuietly(target, iconStrip);
                if (this.rootLayout != null && placeBelow && iconStrip.getVisibility() == View.VISIBLE) {
                    View word = this.rootLayout.findViewById(2131363132);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) word.getLayoutParams();
                    params.topMargin = 0;
                    word.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Sending side only. If the first tile is marked selected and has not been charged, it is
     * charged at round.width in coin mode or round.height in diamond mode. onEntryPicked sets
     * sent, so a second call does nothing.
     */
    public final void chargePendingWinner() {
        try {
            if (this.hintsEnabled && this.round != null && this.round.tiles != null && this.round.tiles.size() > 0) {
                PuzzleEntry entry = (PuzzleEntry) this.round.tiles.get(0);
                if (entry.selected && !entry.sent) {
                    int cost = this.isModeEnabled() ? this.round.width : this.round.height;
                    this.onEntryPicked(entry, cost);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void sendReply(String description, String entryType, boolean correct) {
        // from the tenth try on, each further try has to be paid for
        if ("RC".equals(entryType) && this.bestScore >= 10) {
            int cost = this.round.height;
            CoinDialogs dialogs = CoinDialogs.INSTANCE;
            String resTitle = AppUtils.getString(2131952461);
            String message = AppUtils.getString(2131952229, String.valueOf(cost));
            String resConfirm = AppUtils.getString(2131952469);
            dialogs.showCoinOffer(cost, resTitle, message, resConfirm, "wordgame", new SceneController(this, description, correct, entryType));
        } else {
            this.sendAnswer(description, entryType, correct);
        }
    }

    /**
     * A caption equal to the label (ignoring case) means no letter is still hidden. The round is
     * then ended, counted as solved only if at least one tile entry is selected.
     */
    public final void checkSolved() {
        if (this.round != null && this.round.label.equalsIgnoreCase(this.round.caption)) {
            boolean solved = false;
            if (this.round.tiles != null) {
                Iterator iterator = this.round.tiles.iterator();
                while (iterator.hasNext()) {
                    PuzzleEntry item = (PuzzleEntry) iterator.next();
                    if (item.selected) {
                        solved = true;
                        break;
                    }
                }
            }
            this.endGame(solved);
        }
    }

    public final void removeAnimations() {
        try {
            // Removes every child of the root tagged "wordgame". Its animation listener is cleared
            // before cancel(), because cancelling an Android Animation fires its end callback.
            ViewGroup root = (RelativeLayout) this.activity.findViewById(2131362422);
            for (int i = 0; i < root.getChildCount(); ++i) {
                View child = root.getChildAt(i);
                if ("wordgame".equals(child.getTag(2131558634))) {
                    try {
                        if (child.getAnimation() != null) {
                            child.getAnimation().setAnimationListener(null);
                            child.getAnimation().cancel();
                            child.clearAnimation();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    this.host.giftAnimator.getClass();
                    LiveGiftAnimator.removeViewSafely(root, child, null);
                }
            }
            // The Lottie view kept as the overlay's tag is cancelled and the overlay emptied, then
            // the overlay is detached from its parent if it has one.
            if (this.overlayLayout != null) {
                LottieAnimationView lottie = (LottieAnimationView) this.overlayLayout.getTag();
                if (lottie != null) {
                    lottie.cancelAnimation();
                    this.overlayLayout.removeAllViews();
                }
                if (this.overlayLayout.getParent() != null) {
                    ((RelativeLayout) this.overlayLayout.getParent()).removeView(this.overlayLayout);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Clears the letter box. Once the round is over, the caption and extras are set to the full
     * answer so the board shows it. Puzzle mode resets the grid and its slice lists and loads the
     * bitmap with a top offset: a capped 90 for "E" and 110dp for "P". Word mode lays out the
     * tiles in a posted runnable, after the root has been laid out.
     */
    public final void rebuildBoard() {
        this.letterBox.removeAllViews();
        if (this.isRoundOver()) {
            this.round.caption = this.round.label;
            this.round.extras = this.round.entries;
        }
        if (this.game.active) {
            final PuzzleGame gameRef = this.game;
            try {
                gameRef.initGrid();
                gameRef.normalSlices = null;
                gameRef.hintSlices = null;
                gameRef.busy = false;
                gameRef.puzzleSlices = null;
                int rowOffset = 0;
                if ("E".equals(gameRef.controller.round.hint)) {
                    rowOffset = gameRef.toPixelsCapped(90);
                } else if ("P".equals(gameRef.controller.round.hint)) {
                    rowOffset = AppUtils.dpToPx(gameRef.activity, 110);
                }
                gameRef.loadBitmap(rowOffset, new BitmapLoadCallback(gameRef, 1));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } else {
            this.rootLayout.post(new TileLayoutRunnable(this));
        }
    }

    /**
     * Without resume, a new round is built from the arguments. The answer becomes the photo's
     * first id when a photo was chosen. prize goes to width (coin mode) or height (diamond mode),
     * time to depth, hintCount to limit, and puzzleTime to index. With resume, the given round is
     * taken over and roundLimit restored from its index. Only new rounds are added to the saved
     * questions.
     */
    public final void startRound(String question, String answer, int hintCount, int prize, int time, int puzzleTime, PuzzleData resume) {
        SessionController config;
        try {
            boolean isPuzzle = this.game.active;
            String type = isPuzzle ? "PZ" : "WG";
            config = this.host.getGuestListController();
            config.applyModeChange(type.equals(this.host.getGuestListController().modeCode) ? 3 : 4, false);
            this.game.active = isPuzzle;
            boolean isResume = resume != null;
            if (!isResume) {
                this.round = new PuzzleData();
                this.round.name = question;
                this.round.label = this.game.currentPhoto != null ? String.valueOf(this.game.currentPhoto.getFirstId()) : answer;
                this.round.entries = TextTokenizer.tokenize(this.round.label);
                this.round.caption = WordGameBase.maskWord(this.round.label);
                this.round.extras = this.buildMaskedList();
                this.round.enabled = false;
                if (this.isModeEnabled()) {
                    this.round.width = prize;
                } else {
                    this.round.height = prize;
                }
                this.round.depth = time;
                this.round.limit = hintCount;
                this.round.count = this.levelIndex;
                this.round.index = puzzleTime;
                this.betAmount = prize;
                this.timeLimit = time;
                this.roundLimit = puzzleTime;
            } else {
                this.round = resume;
                this.round.visible = false;
                this.roundLimit = this.round.index;
            }
            // Puzzle rounds are typed "E" without a photo and "P" with one, but only when new. The
            // grid is reset and recordTile(-1) is called hintCount times: 3 hints give three
            // calls, and 0 gives none.
            if (this.game.active) {
                if (!isResume) {
                    this.round.hint = this.game.currentPhoto == null ? "E" : "P";
                }
                this.game.initGrid();
                int i = 0;
                while (true) {
                    if (i >= hintCount) {
                        this.game.getClass();
                        break;
                    }
                    this.game.recordTile(-1);
                    ++i;
                }
            }
            config = this.host.getGuestListController();
            config.begin(type, null, null);
            this.showWordGameView(true);
            if (resume == null) {
                this.saveQuestions();
            }
            this.playSound("start", 9991);
            this.host.giftAnimator.showHolidayBanner(this.game.active);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Inflates the board only once, adding it at index 0 of its container. On the sending side,
     * that first inflation also shows the host-only controls and broadcasts the enabled state. It
     * then either uploads the chosen photo or sends the new round. Every call refreshes the prize,
     * timer, question and give-up controls and rebuilds the board.
     */
    public final void showWordGameView(boolean justOpened) {
        boolean swapSides = this.hintsEnabled;
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            if (this.rootLayout == null) {
                RelativeLayout container = activity.findViewById(2131362554);
                this.rootLayout = (RelativeLayout) activity.getLayoutInflater().inflate(2131558634, null);
                ViewHelper.addViewAt(0, this.rootLayout, container);
                this.layoutPanel();
                this.rootLayout.findViewById(2131363132).setOnClickListener(new PlaceholderClickListener(19));
                this.turnActive = true;
                this.busy = false;
                ImageView speaker = this.rootLayout.findViewById(2131363128);
                speaker.setOnClickListener(new ClickHandler2(this, speaker, 0));
                this.updateSoundButton(speaker, false);
                if (swapSides) {
                    if (!this.game.active) {
                        this.rootLayout.findViewById(2131363040).setVisibility(View.GONE);
                    } else {
                        this.rootLayout.findViewById(2131363042).setVisibility(View.GONE);
                    }
                    ImageView help = this.rootLayout.findViewById(2131363049);
                    ImageView blockIcon = this.rootLayout.findViewById(2131363099);
                    ImageView hint = this.rootLayout.findViewById(2131363098);
                    ImageView personIcon = this.rootLayout.findViewById(2131363081);
                    help.setVisibility(View.VISIBLE);
                    personIcon.setVisibility(View.VISIBLE);
                    blockIcon.setVisibility(View.VISIBLE);
                    blockIcon.setOnClickListener(new DialogClickListener(this, 3));
                    hint.setVisibility(View.VISIBLE);
                    hint.setOnClickListener(new ClickHandler2(this, hint, 1));
                    help.setOnClickListener(new DialogClickListener(this, 4));
                    personIcon.setOnClickListener(new DialogClickListener(this, 5));
                    this.setRoomGameType(this.turnActive);
                    this.sendEnabledState();
                    if (this.game.active && this.game.currentPhoto != null) {
                        this.game.uploadResult(new CallbackHandler(this, 5));
                    } else {
                        this.sendNewRound();
                    }
                    this.rootLayout.post(new StateRunnable(this, 0));
                }
            }

            this.prizeView = this.rootLayout.findViewById(2131363104);
            this.timerView = this.rootLayout.findViewById(2131363129);
            this.scoreView = this.rootLayout.findViewById(2131363117);
            this.letterBox = (FlexboxLayout) this.rootLayout.findViewById(2131363039);
            if (this.game.active) {
                this.rootLayout.findViewById(2131363126).setVisibility(View.GONE);
            } else {
                this.rootLayout.findViewById(2131363118).setOnClickListener(new DialogClickListener(this, 6));
            }
            ImageView coinIcon = this.rootLayout.findViewById(2131363103);
            int iconRes = this.isModeEnabled() ? 2131231136 : 2131231157;
            coinIcon.setImageDrawable(activity.getDrawable(iconRes));
            if (this.isModeEnabled()) {
                this.prizeView.setText(String.valueOf(this.round.width));
                this.updateCoinGoal();
            } else {
                this.prizeView.setText(String.valueOf(this.round.height));
            }

            this.timerView.setText(WordGameBase.formatTime(this.round.depth));
            this.updateStatusColor();
            this.scoreView.setText(this.round.name);

            // The give-up area gets a visible label and action (7 for puzzle, 8 for word) only on
            // the receiving side while the round runs. On the sending side, a running puzzle round
            // keeps the area clickable with action 9 but hides the label.
            View giveUpArea = this.rootLayout.findViewById(2131363040);
            TextView giveUpText = this.rootLayout.findViewById(2131363042);
            if (!swapSides && !this.isRoundOver()) {
                if (this.game.active) {
                    giveUpText.setText(AppUtils.getString(2131952244));
                    giveUpArea.setOnClickListener(new DialogClickListener(this, 7));
                } else {
                    giveUpText.setText(AppUtils.getString(2131952253));
                    giveUpArea.setOnClickListener(new DialogClickListener(this, 8));
                }
                giveUpText.setVisibility(View.VISIBLE);
                giveUpArea.setVisibility(View.VISIBLE);
            } else if (!this.isRoundOver() && this.game.active) {
                giveUpText.setVisibility(View.GONE);
                giveUpArea.setOnClickListener(new DialogClickListener(this, 9));
            }

            this.rebuildBoard();
            // The start runnable is delayed 1000ms on the sending side and runs next on the
            // receiving side. It is skipped when the round is already over.
            if (justOpened && !this.isRoundOver()) {
                long delay = swapSides ? 1000 : 0;
                new Handler().postDelayed(new StateRunnable(this, 1), delay);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * round.enabled selects one of two timer colors. Only the sending side also swaps the help
     * icon.
     */
    public final void updateStatusColor() {
        ImageView helpIcon = this.rootLayout.findViewById(2131363049);
        this.timerView = this.rootLayout.findViewById(2131363129);
        if (this.round.enabled) {
            if (this.hintsEnabled) {
                helpIcon.setImageDrawable(this.activity.getDrawable(2131231373));
            }
            this.timerView.setTextColor(this.activity.getResources().getColor(2131100922));
        } else {
            if (this.hintsEnabled) {
                helpIcon.setImageDrawable(this.activity.getDrawable(2131231370));
            }
            this.timerView.setTextColor(this.activity.getResources().getColor(2131100669));
        }
    }

    /**
     * Switches the form between puzzle mode (showControls) and word mode. Each call clears the
     * chosen photo and the answer text and shows the text field again. Puzzle mode limits answers
     * to 15 characters at 13sp with wrapped width and fills in the fixed puzzle question. Word
     * mode allows 50 characters at 15sp with full width and empties the question field.
     */
    public final void setupInputMode(boolean showControls) {
        this.game.active = showControls;
        this.game.currentPhoto = null;
        this.answerInput.setText("");
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.answerInput.getLayoutParams();
        this.previewImage.setVisibility(View.GONE);
        this.answerInput.setVisibility(View.VISIBLE);
        LiveVideoBroadcastActivity activity = this.activity;
        if (showControls) {
            this.extraRow.setVisibility(View.VISIBLE);
            this.wordInput.setVisibility(View.GONE);
            this.helperView.setVisibility(View.VISIBLE);
            this.wordInput.setText(AppUtils.getString(2131952238));
            this.answerInput.setHint(AppUtils.getString(2131952239));
            this.answerInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            this.answerInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
            this.titleView.setText(AppUtils.getString(2131952236));
            this.subtitleView.setText(AppUtils.getString(2131952237));
            params.width = -2;
            this.helperView.setVisibility(View.VISIBLE);
            this.helperButton.setVisibility(View.VISIBLE);
            // The helper button's tag marks that its listener was attached, so later calls skip
            // setting it again.
            if (this.helperButton.getTag() == null) {
                this.helperButton.setOnClickListener(new DialogClickListener(this, 2));
            }
            this.helperButton.setTag("onclick");
            this.iconView.setImageDrawable(activity.getDrawable(2131231440));
            this.descriptionView.setText(AppUtils.getString(2131952233));
            this.secondaryView.setText(AppUtils.getString(2131952234));
            this.footerView.setText(AppUtils.getString(2131952238));
            this.levelGroup.setVisibility(View.VISIBLE);
        } else {
            this.extraRow.setVisibility(View.GONE);
            this.wordInput.setText("");
            this.helperView.setVisibility(View.GONE);
            this.wordInput.setVisibility(View.VISIBLE);
            this.answerInput.setHint(AppUtils.getString(2131952249));
            this.answerInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            this.answerInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
            this.titleView.setText(AppUtils.getString(2131952209));
            this.subtitleView.setText(AppUtils.getString(2131952221));
            params.width = -1;
            this.helperView.setVisibility(View.GONE);
            this.helperButton.setVisibility(View.GONE);
            this.iconView.setImageDrawable(activity.getDrawable(2131231554));
            this.descriptionView.setText(AppUtils.getString(2131952205));
            this.secondaryView.setText(AppUtils.getString(2131952206));
            this.footerView.setText(AppUtils.getString(2131952198));
            this.levelGroup.setVisibility(View.GONE);
        }
        this.answerInput.setLayoutParams(params);
    }

    /**
     * Returns -1 when this user may not buy another hint, otherwise the price. The user's
     * purchases are counted among round.cells. The hidden letters are counted in round.extras, and
     * at most 30% of that count, rounded, may be bought.
     */
    public final int calculateHintCost() {
        int cost = -1;
        try {
            Long userId = AppSession.instance.currentUser.getProfileId();
            int myRepeatedHints = 0;
            if (this.round.cells != null && this.round.cells.size() > 0) {
                Iterator iterator = this.round.cells.iterator();
                while (iterator.hasNext()) {
                    PlacementState piece = (PlacementState) iterator.next();
                    if (userId.equals(piece.piece.getPersonId())) {
                        ++myRepeatedHints;
                    }
                }
            }
            ArrayList<String> wordCharacters = this.round.extras;
            String hiddenMark = String.valueOf('*');
            int allHints = AppUtils.countOccurrences(hiddenMark, wordCharacters);
            // a player may buy up to 30% of the hidden letters; each costs twice the prize share, at least 10
            int maxHints = Math.round((float) allHints * 0.3F);
            if (myRepeatedHints < maxHints && maxHints > 0) {
                // The division is done in integers before rounding. A prize of 200 with 10 hidden
                // letters gives 20 × 2 = 40. A prize of 30 gives 3 × 2 = 6, which is raised to 10.
                // With only 1 hidden letter the limit rounds to 0, so the result stays -1.
                cost = Math.round(this.round.height / allHints) * 2;
                if (cost < 10) {
                    cost = 10;
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return cost;
    }

    /**
     * Only "RC" replies count as a try: bestScore goes up before the reply is built and is saved
     * after it is sent. Other kinds leave the count alone.
     */
    public final void sendAnswer(String answer, String kind, boolean output) {
        PuzzleEntry result = new PuzzleEntry();
        result.text = answer;
        result.selected = output;
        result.label = kind;
        if ("RC".equals(kind)) {
            result.attempts = ++this.bestScore;
        }
        result.locked = dontShowAgain;
        String xml = this.session.buildReplyXml(result);
        this.host.chatCommandHandler.sendStatus(xml);
        if ("RC".equals(kind)) {
            this.saveTryCount();
        }
    }

    /**
     * Sending side only. Disabling is always broadcast, while enabling is held back in a
     * restricted room. The enabled flag and game type are read from the session's target and
     * source objects.
     */
    public final void sendEnabledState() {
        if (this.hintsEnabled) {
            if (!this.turnActive || !this.tryPurchaseTurn()) {
                ChatCommandHandler handler = this.host.chatCommandHandler;
                TaskHandler session = this.session;
                String states = "<wg_enabled>" + ((WordGameManager) session.target).turnActive + "</wg_enabled>";
                String types = new StringBuilder("<wg_gtype>").append(((PuzzleGame) session.source).active ? "PZ" : "WG").append("</wg_gtype>").toString();
                StringBuffer buffer = new StringBuffer("<wg_action>enabledisable</wg_action>").append(states).append(types);
                String xml = buffer.toString();
                handler.sendStatus(xml);
            }
        }
    }

    /**
     * A guess is correct when it equals the answer ignoring case. Every guess, right or wrong,
     * raises bestScore and saves it, unlike sendAnswer, which counts only "RC" replies.
     */
    public final void submitGuess(String value) {
        PuzzleEntry valid = new PuzzleEntry();
        valid.text = value;
        valid.selected = value.equalsIgnoreCase(this.round.label);
        valid.attempts = ++this.bestScore;
        valid.locked = dontShowAgain;
        String xml = this.session.buildReplyXml(valid);
        this.host.chatCommandHandler.sendStatus(xml);
        this.saveTryCount();
    }

}
