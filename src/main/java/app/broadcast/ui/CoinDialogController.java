/*
 * Holds the state and views of the coin wager dialog and turns confirmed input into a new board
 * for the session. applyLevel wires the wager and time-limit fields to InputWatcher and
 * TagTouchListener. validate checks both fields against fixed limits and the user's coin balance.
 * On success, submit resets the session options, calls buildRequest to replace session.stateHolder
 * with a fresh BoardState, and begins the game. The public fields are shared with
 * DialogClickListener2, which creates the settings dialog views that updateSwitch reads, so
 * updateSwitch must only run after those views are assigned; getController and showList build
 * their helpers lazily and reuse them.
 */
package app.broadcast.ui;

import app.bubble.BubbleAnimator;
import app.bubble.LevelController;
import app.bubble.LevelPicker;
import app.bubble.PageLabel;

import R.GameCallbacks;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.deviceinfo.ViewHelper;

import app.game.BoardState;
import app.game.PhaseFlags;

import app.live.overlay.ReactionOverlay;

import app.ui.PhotoTask;

import app.ui3.CallbackHandler;
import app.ui3.TaskHandler;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;

public final class CoinDialogController {
    /**
     * Wager in coins; applyLevel shows it in the input and its label, and buildRequest copies it
     * into BoardState.coins.
     */
    public int betAmount;
    /**
     * Created lazily by showList and kept for later calls.
     */
    public ReactionOverlay bubbleController;
    /**
     * Coin settings dialog, created on first use by DialogClickListener2 action 4 and reused
     * afterwards.
     */
    public AlertDialog confirmDialog;
    /** The game lobby dialog (R.layout.lgd), built by SessionController; rootView is its view. */
    public AlertDialog dialog;
    public View rootView;
    /**
     * Time limit for the new board, first taken from the level's width in applyLevel; buildRequest
     * copies it into both time and initTime.
     */
    public int defaultAmount;
    public AppCompatEditText durationInput;
    public TextView errorView;
    /**
     * Supplies the switch state through active, the displayed count through count, and through
     * paused which radio button starts checked.
     */
    public PhaseFlags initialSettings;
    public RadioGroup radioGroup;
    /**
     * Cache for getController; null until its first call.
     */
    public LevelController scanController;
    public LevelPicker sceneView;
    public BroadcastController session;
    public LabelWithCheckBox toggle;
    public TextView valueDisplay;
    /**
     * Host of the wager form: validate and action 2 dismiss it, and InputWatcher mode 0 shows its
     * tips inside it.
     */
    public AlertDialog wagerDialog;
    public AppCompatEditText wagerInput;

    /**
     * Binds the wager and time-limit fields in view and fills them with betAmount and the level's
     * width. Each input gets a TagTouchListener and a mode 0 InputWatcher: the wager accepts 50 up
     * to Integer.MAX_VALUE and reports to a TaskHandler, and the time limit accepts 30 to 300 and
     * reports to BoardCallbacks. The setText calls come after the watchers are attached, but
     * InputWatcher ignores changes until a touch has tagged the field "clicked", so the initial
     * values reach no callback unless the field was already touched.
     */
    public static void applyLevel(CoinDialogController coinDialogController, View view, PhotoTask cell) {
        coinDialogController.errorView = (TextView) view.findViewById(R.id.error_message);
        TextView textView = (TextView) view.findViewById(R.id.coins_minimum_value_label);
        coinDialogController.wagerInput = (AppCompatEditText) view.findViewById(R.id.input_coins_minimum_value);
        // Tip shown when the wager is below 50 or not a number; validate builds the same string
        // for that case.
        String coinsMessage = AppUtils.getString(R.string.game_lobby_coins_minim_value_label_format_message, String.valueOf(50));
        AppCompatEditText appCompatEditText = coinDialogController.wagerInput;
        TaskHandler taskHandler = new TaskHandler(coinDialogController, 5, textView, false);
        appCompatEditText.setOnTouchListener(new TagTouchListener(appCompatEditText, 0));
        appCompatEditText.addTextChangedListener(new InputWatcher(coinDialogController, appCompatEditText, 50, Integer.MAX_VALUE, taskHandler, coinsMessage, 0));
        coinDialogController.wagerInput.setText(String.valueOf(coinDialogController.betAmount));
        textView.setText(AppUtils.getString(R.string.game_lobby_coins_minim_value_label, Integer.valueOf(coinDialogController.betAmount)));
        coinDialogController.durationInput = (AppCompatEditText) view.findViewById(R.id.input_time_limit_minutes_value);
        String durationMessage = AppUtils.getString(R.string.custom_game_time_limit_duration_label_option_selector_message, 30, 300);
        AppCompatEditText appCompatEditText2 = coinDialogController.durationInput;
        BoardCallbacks boardCallbacks = new BoardCallbacks(coinDialogController);
        appCompatEditText2.setOnTouchListener(new TagTouchListener(appCompatEditText2, 0));
        appCompatEditText2.addTextChangedListener(new InputWatcher(coinDialogController, appCompatEditText2, 30, 300, boardCallbacks, durationMessage, 0));
        // defaultAmount takes the level's width, so a level of width 120 prefills the time limit
        // with "120".
        int width = coinDialogController.defaultAmount = cell.width;
        coinDialogController.durationInput.setText(String.valueOf(width));
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure: wager not numeric or
     * under 50, then wager above the coin balance from UpdateUserFragment, then time limit not
     * numeric or outside 30 to 300. For example a wager of "40" reports the minimum message even
     * if the time limit is also wrong. Each isNumeric test runs before its parseAmount, so
     * short-circuiting keeps non-numeric text away from parseInt. Any exception is logged and
     * leaves the dialog as it is.
     */
    public static void validate(CoinDialogController coinDialogController) {
        String message;
        try {
            if (!AppUtils.isNumeric(coinDialogController.wagerInput.getText().toString()) || parseAmount(coinDialogController.wagerInput) < 50) {
                message = AppUtils.getString(R.string.game_lobby_coins_minim_value_label_format_message, String.valueOf(50));
            } else if (UpdateUserFragment.getInstance().getCoinAmount() < parseAmount(coinDialogController.wagerInput)) {
                message = AppUtils.getString(R.string.game_lobby_insufficient_coin_amount_message, 50);
            } else if (!AppUtils.isNumeric(coinDialogController.durationInput.getText().toString()) || parseAmount(coinDialogController.durationInput) < 30 || parseAmount(coinDialogController.durationInput) > 300) {
                message = AppUtils.getString(R.string.custom_game_time_limit_duration_label_option_selector_message, 30, 300);
            } else {
                message = null;
            }
            if (message == null) {
                // 8 is View.GONE. The wager dialog closes before submit runs, and submit builds
                // the board from betAmount and defaultAmount rather than from the text now in the
                // fields.
                coinDialogController.errorView.setVisibility(8);
                coinDialogController.wagerDialog.dismiss();
                coinDialogController.submit();
                return;
            }
            coinDialogController.errorView.setText(message);
            // 0 is View.VISIBLE.
            coinDialogController.errorView.setVisibility(0);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for empty, non-digit or out-of-range text, so
     * callers test with AppUtils.isNumeric first or catch the exception.
     */
    public static int parseAmount(AppCompatEditText appCompatEditText) {
        return Integer.parseInt(appCompatEditText.getText().toString().trim());
    }

    /**
     * Resets the session options, then switches the mode to 3 when modeCode is "BS" and to 4
     * otherwise. It then builds the new board and begins mode "BS" with callbacks for the owner
     * and for this controller.
     */
    public final void submit() {
        BroadcastController broadcastController = this.session;
        broadcastController.owner.options.reset();
        int i = "BS".equals(broadcastController.owner.options.modeCode) ? 3 : 4;
        broadcastController.owner.options.applyModeChange(i, false);
        buildRequest();
        // buildRequest has just replaced session.stateHolder, so this clears started on the new
        // board; running it before buildRequest would mark the old board instead.
        broadcastController.stateHolder.started = false;
        ControllerHolder controllerHolder = broadcastController.owner;
        controllerHolder.options.begin("BS", new GameCallbacks(controllerHolder, 24), new CallbackHandler(this, 8));
    }

    /**
     * Creates a BoardState from betAmount, defaultAmount and the picker's current level, and
     * installs it as session.stateHolder in place of whatever state was there.
     */
    public final void buildRequest() {
        BoardState boardState = new BoardState();
        boardState.coins = this.betAmount;
        LevelPicker levelPicker = this.sceneView;
        PhotoTask cell = levelPicker.currentLevel;
        // A new board starts with its full time, so time equals initTime.
        boardState.time = this.defaultAmount;
        boardState.initTime = this.defaultAmount;
        boardState.config = cell;
        PageLabel pageLabel = (PageLabel) levelPicker.levels.get(levelPicker.levelIndex);
        // The prefix comes from isLeft and the page is made one-based: an entry with isLeft true
        // on page 0 gives "CL-1", one with isLeft false on page 2 gives "SL-3".
        boardState.label = (pageLabel.isLeft ? "CL-" : "SL-") + (pageLabel.page + 1);
        boardState.config = cell;
        BroadcastController broadcastController = this.session;
        // The session's pending actions fill the board before it becomes stateHolder.
        broadcastController.pendingActions.fillBlockList(boardState);
        broadcastController.stateHolder = boardState;
    }

    /**
     * Puts the overlay's panel into recycler_layout. Old children are removed first so repeated
     * calls leave one panel, and the ReactionOverlay itself is made once and reused; failures are
     * logged.
     */
    public final void showList(View view) {
        try {
            if (this.bubbleController == null) {
                this.bubbleController = new ReactionOverlay(this.session.activity);
            }
            ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.recycler_layout);
            viewGroup.removeAllViews();
            ViewHelper.addViewQuietly(viewGroup, this.bubbleController.createPanelView(new BoardCallbacks(this)));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Returns one LevelController per dialog controller, created on first call with capacity 100,
     * empty item lists and 32 dp items. The session serves as both its game and its animator's
     * context. Screen width is read only at creation, so the cached instance does not see later
     * size changes.
     */
    public final LevelController getController() {
        if (this.scanController == null) {
            LevelController levelController = new LevelController();
            levelController.capacity = 100;
            levelController.items = new ArrayList();
            levelController.visibleItems = new ArrayList();
            levelController.recycledItems = new ArrayList();
            BroadcastController broadcastController = this.session;
            levelController.game = broadcastController;
            levelController.screenWidth = AppUtils.getScreenWidth();
            levelController.dragState = new SceneController(4);
            levelController.itemSize = AppUtils.dpToPx(32);
            BubbleAnimator bubbleAnimator = new BubbleAnimator();
            bubbleAnimator.gameContext = broadcastController;
            levelController.animator = bubbleAnimator;
            this.scanController = levelController;
        }
        return this.scanController;
    }

    /**
     * Syncs the switch with initialSettings.active and shows or hides the value row
     * (valueDisplay's parent) and the radio group to match. toggle, valueDisplay and radioGroup
     * are assigned when DialogClickListener2 action 4 builds the settings dialog, so calling this
     * earlier throws NullPointerException.
     */
    public final void updateSwitch() {
        // The label text is 14sp.
        this.toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.toggle.setChecked(this.initialSettings.active);
        if (this.initialSettings.active) {
            ((ViewGroup) this.valueDisplay.getParent()).setVisibility(View.VISIBLE);
            this.radioGroup.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) this.valueDisplay.getParent()).setVisibility(View.GONE);
            this.radioGroup.setVisibility(View.GONE);
        }
    }
}
