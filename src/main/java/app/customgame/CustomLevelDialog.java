/*
 * Drives a dialog that sets up a custom level before a game session starts. A level is picked from
 * the list that levelStore supplies. showLevel parses that level's JSON into a Level and fills the
 * edit fields. validateInput checks the fields against fixed ranges and the user's balance; on
 * success, submitGame changes the session mode, buildLevel turns the fields and chosen level into
 * a BoardSnapshot on the presenter, and a CC session begins. selectedIndex ties the spinner,
 * levelList and buildLevel together, so it must be a valid index into levelList before showLevel
 * or buildLevel runs. A separate settings dialog edits the shared settings flags; it is built once
 * and then reused.
 */
package app.customgame;

import app.gifts.LevelManager;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.ViewHelper;

import app.ui.MultiTextWatcher;

import app.broadcast.ui.CheckedChangeListener;
import app.broadcast.ui.ControllerHolder;
import app.broadcast.ui.InputWatcher;
import app.broadcast.ui.TagTouchListener;

import app.bubble.EventRelay;

import app.effects.BitmapCache;
import app.effects.LevelLabel;

import app.game.PhaseFlags;

import app.json.AppUtils2;

import app.live.overlay.ReactionOverlay;

import app.ui3.CallbackHandler;
import app.ui3.SessionController;

import app.ui4.ActivityTracker;

import game.board.BoardSnapshot;
import game.board.Level;
import game.board.MarkerType;
import game.board.Piece;

import app.speech.ItemSelectedListener;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.mobile.eris.R;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.spinner.SearchableSpinner;
import com.mobile.eris.profile.UpdateUserFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets and state are public fields that the static helpers and listener objects read and write
 * directly. Most edit fields and icons are never looked up in this class, so they must be assigned
 * before validateInput, buildLevel or showLevel touches them.
 */
public final class CustomLevelDialog {
    public BroadcastOverlayController presenter;
    public AppCompatEditText countEdit;
    public TextView titleText;
    public PhaseFlags settings;
    public SearchableSpinner levelSpinner;
    public ArrayList<LevelLabel> levelList;
    public ArrayAdapter spinnerAdapter;
    /**
     * Index into levelList of the chosen level; -1 means none is chosen yet, which initSpinner
     * skips and populateSpinner replaces with 0.
     */
    public int selectedIndex;
    public ReactionOverlay gridView;
    public AppCompatEditText timeEdit;
    public AppCompatEditText moveEdit;
    public TextView detailsLabel;
    public LabelWithCheckBox labelCheckBox;
    public RadioGroup modeGroup;
    public ImageView multiIcon;
    public ImageView blueIcon;
    public ImageView orangeIcon;
    public ImageView vertIcon;
    public ImageView keyIcon;
    public AppCompatEditText multiCountEdit;
    public AppCompatEditText strideHEdit;
    public AppCompatEditText strideVEdit;
    public AppCompatEditText wrappedEdit;
    public AppCompatEditText crushEdit;
    public CardView colorCard;
    /**
     * Level parsed by the last showLevel call; buildLevel writes time and moveCount into this same
     * object and hands it to the snapshot.
     */
    public Level level;
    public TextView errorText;
    public AppCompatButton submitButton;
    /**
     * Supplies the level list and the JSON text of each level.
     */
    public LevelManager levelStore;
    public View rootView;
    public int retryCount;
    public AlertDialog settingsDialog;
    /**
     * The level dialog: validateInput dismisses it on success, and moveSelection reloads the level
     * only while it is absent or not showing.
     */
    public AlertDialog dialog;

    /**
     * Checks the fields in a fixed order (amount, time, moves, the four count fields, then crush
     * level), shows the first error in errorText, and on success hides the error, dismisses the
     * dialog and calls submitGame. Example: an amount of 40 fails the first test and shows the
     * 50-minimum message without any other field being read.
     */
    public static void validateInput(CustomLevelDialog owner) {
        String error;
        try {
            // Each check runs only after the previous one passes, so the first failing field
            // decides the message. Non-numeric or out-of-int text makes parseInt throw, and the
            // catch below logs it and shows the exception message as the error.
            if (AppUtils.hasText(owner.countEdit.getText().toString()) && parseIntText(owner.countEdit) >= 50) {
                // The amount must not exceed the balance for the current mode: coin mode compares
                // it with the user's coin amount, the other mode with the room's diamonds.
                if (owner.isCoinMode()) {
                    if (UpdateUserFragment.getInstance().getCoinAmount() >= Integer.parseInt(owner.countEdit.getText().toString().trim())) {
                        error = null;
                    } else {
                        error = AppUtils.getString(R.string.unavailable_group_coins, new Object[]{owner.countEdit.getText().toString()});
                    }
                } else {
                    // A null diamond count is treated as not enough. Example: with 120 diamonds,
                    // an amount of 150 gives the error, while 100 gives null.
                    error = owner.presenter.activity.screen.room.getDiamonds() != null && owner.presenter.activity.screen.room.getDiamonds() >= Integer.parseInt(owner.countEdit.getText().toString().trim()) ? null : AppUtils.getString(2131952212, new Object[]{owner.countEdit.getText().toString()});
                }
                if (error == null) {
                    // Time must be between 15 and 300 inclusive; 14 or 301 shows the time message
                    // with those bounds.
                    if (AppUtils.hasText(owner.timeEdit.getText().toString()) && parseIntText(owner.timeEdit) >= 15 && parseIntText(owner.timeEdit) <= 300) {
                        if (AppUtils.hasText(owner.moveEdit.getText().toString()) && parseIntText(owner.moveEdit) >= 5 && parseIntText(owner.moveEdit) <= 300) {
                            if (AppUtils.hasText(owner.multiCountEdit.getText().toString()) && parseIntText(owner.multiCountEdit) >= 0 && parseIntText(owner.multiCountEdit) <= 4) {
                                if (AppUtils.hasText(owner.strideHEdit.getText().toString()) && parseIntText(owner.strideHEdit) >= 0 && parseIntText(owner.strideHEdit) <= 4) {
                                    if (AppUtils.hasText(owner.strideVEdit.getText().toString()) && parseIntText(owner.strideVEdit) >= 0 && parseIntText(owner.strideVEdit) <= 4) {
                                        if (AppUtils.hasText(owner.wrappedEdit.getText().toString()) && parseIntText(owner.wrappedEdit) >= 0 && parseIntText(owner.wrappedEdit) <= 4) {
                                            // Crush level must lie between 1 and 99, the same
                                            // range that showLevel clamps each tile's crush level
                                            // to.
                                            if (AppUtils.hasText(owner.crushEdit.getText().toString()) && parseIntText(owner.crushEdit) >= 1 && parseIntText(owner.crushEdit) <= 99) {
                                                error = null;
                                            } else {
                                                error = AppUtils.getString(R.string.valid_number_range, new Object[]{0, 4});
                                            }
                                        } else {
                                            error = AppUtils.getString(R.string.valid_number_range, new Object[]{0, 4});
                                        }
                                    } else {
                                        error = AppUtils.getString(R.string.valid_number_range, new Object[]{0, 4});
                                    }
                                } else {
                                    error = AppUtils.getString(R.string.valid_number_range, new Object[]{0, 4});
                                }
                            } else {
                                error = AppUtils.getString(R.string.valid_number_range, new Object[]{0, 4});
                            }
                        } else {
                            error = AppUtils.getString(R.string.valid_number_range, new Object[]{5, 300});
                        }
                    } else {
                        error = AppUtils.getString(R.string.enter_valid_time, new Object[]{15, 300});
                    }
                }
            } else {
                // Empty text or an amount under 50 lands here and shows the minimum message for
                // the current mode.
                error = owner.isCoinMode() ? AppUtils.getString(R.string.unavailable_group_coins, new Object[]{String.valueOf(50)}) : AppUtils.getString(R.string.unavailable_group_points, new Object[]{String.valueOf(50)});
            }
            // submitGame runs after dismiss, and buildLevel inside it parses the same fields
            // again, so they must still hold the text that passed the checks here.
            if (error == null) {
                owner.errorText.setVisibility(8);
                owner.dialog.dismiss();
                owner.submitGame();
            } else {
                owner.errorText.setText(error);
                owner.errorText.setVisibility(0);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            // String.valueOf turns a null exception message into the text null instead of
            // throwing.
            owner.errorText.setText(String.valueOf(e.getLocalizedMessage()));
            owner.errorText.setVisibility(0);
        }
    }

    /**
     * Reloads levelList, refills the adapter, picks a starting index and shows that level; a
     * JSONException from showLevel propagates to the caller.
     */
    public static void populateSpinner(CustomLevelDialog owner, boolean isCoin) throws JSONException {
        ArrayList list = owner.levelList = owner.levelStore.listLevels();
        owner.selectedIndex = -1;
        // In coin mode the index ends as the count of tutorial labels minus one, so three tutorial
        // labels give 2. Outside coin mode, or with no tutorial labels, it stays -1.
        if (isCoin) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                LevelLabel levelLabel = (LevelLabel) iterator.next();
                if (levelLabel.isTutorial) {
                    owner.selectedIndex++;
                }
            }
        }
        // -1 becomes 0 so that the spinner and the get call below receive index 0; an empty level
        // list still makes that get throw IndexOutOfBoundsException.
        if (owner.selectedIndex == -1) {
            owner.selectedIndex = 0;
        }
        // The adapter is emptied and refilled so the spinner shows the freshly loaded labels;
        // notifyDataSetChanged then redraws it.
        owner.spinnerAdapter.clear();
        owner.spinnerAdapter.addAll(owner.levelList);
        owner.levelSpinner.setSelection(owner.selectedIndex);
        owner.spinnerAdapter.notifyDataSetChanged();
        owner.showLevel((LevelLabel) owner.levelList.get(owner.selectedIndex));
    }

    /**
     * Trimming lets surrounding spaces pass. Empty or non-numeric text throws
     * NumberFormatException, which validateInput catches and shows.
     */
    public static int parseIntText(AppCompatEditText editText) {
        return Integer.parseInt(editText.getText().toString().trim());
    }

    /**
     * Sends queued players, changes the mode to 3 when the controller's mode code is CC and to 4
     * otherwise, builds the snapshot, then begins a CC session with a relay and a callback handler
     * bound to this dialog. Because buildLevel runs before begin, the presenter already holds the
     * new snapshot when begin is called.
     */
    public final void submitGame() {
        BroadcastOverlayController gameboard = this.presenter;
        SessionController myController = gameboard.overlayHost.options;
        myController.sendQueuedPlayers();
        myController.applyModeChange("CC".equals(myController.modeCode) ? 3 : 4, false);
        buildLevel();
        ControllerHolder holder = gameboard.overlayHost;
        SessionController myController2 = holder.options;
        EventRelay eventRelay = new EventRelay(holder, 7);
        CallbackHandler handler = new CallbackHandler(this, 14);
        myController2.begin("CC", eventRelay, handler);
    }

    /**
     * Turns the fields and the chosen level into a BoardSnapshot stored on the presenter, then
     * fills removedTiles with one marker for each of 64 cells.
     */
    public final void buildLevel() {
        BoardSnapshot boardSnapshot = new BoardSnapshot();
        // The amount goes into coins in coin mode and into points otherwise; the other field keeps
        // its default.
        if (isCoinMode()) {
            boardSnapshot.coins = parseIntText(this.countEdit);
        } else {
            boardSnapshot.points = parseIntText(this.countEdit);
        }
        // One parsed value sets time, initTime and the level's time, so all three start equal;
        // entering 120 sets each to 120.
        int time = parseIntText(this.timeEdit);
        boardSnapshot.time = time;
        boardSnapshot.initTime = time;
        Level level2 = this.level;
        level2.time = time;
        boardSnapshot.level = level2;
        LevelLabel loc = (LevelLabel) this.levelList.get(this.selectedIndex);
        // The label is CL for a tutorial level and SL otherwise, followed by the one-based number;
        // a tutorial with number 0 gives CL-1.
        boardSnapshot.label = (loc.isTutorial ? "CL" : "SL") + "-" + (loc.number + 1);
        boardSnapshot.level.moveCount = parseIntText(this.moveEdit);
        BroadcastOverlayController gameboard = this.presenter;
        gameboard.dialog = boardSnapshot;
        BitmapCache balloonView = gameboard.imageLoader;
        BroadcastOverlayController gameboardAssets = balloonView.game;
        // Both lists are replaced with new empty ones on the snapshot reached through
        // imageLoader.game before the per-cell loop fills them.
        gameboardAssets.dialog.removedTiles = new ArrayList();
        gameboardAssets.dialog.tiles = new ArrayList();
        int tiles = 0;
        int index = 0;
        // Fill each of the 64 cells, re-picking a tile while it leaves pending items on the board
        while (index < 64) {
            MarkerType tileId = null;
            int minItems = 1;
            tiles = 0;
            // The 480 cap counts sprite attempts per cell. Once it is reached, the last pick is
            // kept for that cell and recorded in removedTiles.
            while (minItems != 0 && tiles < 480) {
                // A cell with a fixed tile in the level uses that tile on every attempt; any other
                // cell draws a new random item on each attempt.
                tileId = (MarkerType) gameboardAssets.dialog.level.tiles.get(index);
                if (tileId == null) {
                    tileId = balloonView.randomItem();
                }
                Piece fallObj = balloonView.createSprite(tileId, false);
                // The sprite's scale is the marker's value, which is the crush level that
                // showLevel or its defaults last set.
                fallObj.scale = tileId.value;
                gameboardAssets.dialog.tiles.add(fallObj);
                if (++tiles == 480) {
                    break;
                }
                // Any pending item means this pick would leave work on the board, so the sprite is
                // dropped and the cell is picked again. A fixed tile from the level yields the
                // same pick each time and can spend the whole budget for its cell.
                minItems = gameboardAssets.itemList.findMatches().size() > 0 ? 1 : 0;
                if (minItems != 0) {
                    gameboardAssets.dialog.tiles.remove(fallObj);
                }
            }
            // Each cell adds exactly one entry, the last marker tried, so after the loop
            // removedTiles holds 64 entries in cell order.
            gameboardAssets.dialog.removedTiles.add(tileId);
            index++;
        }
        // tiles served only as scratch space for the match checks and is emptied here;
        // removedTiles keeps the result.
        gameboardAssets.dialog.tiles.clear();
    }

    /**
     * Attaches a touch listener and a text watcher to one field; the watcher receives the bounds,
     * the error message and that field's listener.
     */
    public final void bindValidator(AppCompatEditText target, String message, int min, int max, GameSettingsListener listener) {
        target.setOnTouchListener(new TagTouchListener(target, 1));
        target.addTextChangedListener(new InputWatcher(this, target, min, max, listener, message, 1));
    }

    public final void initSpinner(View root) {
        this.levelSpinner = (SearchableSpinner) root.findViewById(R.id.spnGroup);
        this.levelList = this.levelStore.listLevels();
        this.spinnerAdapter = new ArrayAdapter<>(this.presenter.activity, 17367048, this.levelList);
        this.levelSpinner.setAdapter(this.spinnerAdapter);
        this.levelSpinner.setTitle(AppUtils.getString(R.string.select_task));
        this.levelSpinner.setPositiveButton(AppUtils.getString(R.string.label_close_now));
        this.levelSpinner.listDialog.searchDisabled = true;
        this.levelSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 2));
        if (this.selectedIndex != -1) {
            this.levelSpinner.setSelection(this.selectedIndex);
        }
    }

    /**
     * Binds each field to the same bounds that validateInput uses, with listener indexes 0 to 7,
     * one per field. The amount field has no practical upper limit, since its maximum is
     * Integer.MAX_VALUE.
     */
    public final void setupHints() {
        String message = this.isCoinMode() ? AppUtils.getString(R.string.unavailable_group_coins, new Object[]{String.valueOf(50)}) : AppUtils.getString(R.string.unavailable_group_points, new Object[]{String.valueOf(50)});
        CustomLevelDialog.this.bindValidator(this.countEdit, message, 50, Integer.MAX_VALUE, new GameSettingsListener(CustomLevelDialog.this, 0));
        String msg = AppUtils.getString(R.string.enter_valid_time, 15, 300);
        CustomLevelDialog.this.bindValidator(this.timeEdit, msg, 15, 300, new GameSettingsListener(CustomLevelDialog.this, 1));
        String msg2 = AppUtils.getString(R.string.valid_number_range, 5, 300);
        CustomLevelDialog.this.bindValidator(this.moveEdit, msg2, 5, 300, new GameSettingsListener(CustomLevelDialog.this, 2));
        String msg3 = AppUtils.getString(R.string.valid_number_range, 0, 4);
        CustomLevelDialog.this.bindValidator(this.multiCountEdit, msg3, 0, 4, new GameSettingsListener(CustomLevelDialog.this, 3));
        CustomLevelDialog.this.bindValidator(this.strideHEdit, msg3, 0, 4, new GameSettingsListener(CustomLevelDialog.this, 4));
        CustomLevelDialog.this.bindValidator(this.strideVEdit, msg3, 0, 4, new GameSettingsListener(CustomLevelDialog.this, 5));
        CustomLevelDialog.this.bindValidator(this.wrappedEdit, msg3, 0, 4, new GameSettingsListener(CustomLevelDialog.this, 6));
        CustomLevelDialog.this.bindValidator(this.crushEdit, msg3, 1, 99, new GameSettingsListener(CustomLevelDialog.this, 7));
    }

    /**
     * The overlay is created once and reused. The container is cleared before the panel is added,
     * so repeated calls do not stack panels.
     */
    public final void initGrid(View root) {
        try {
            if (this.gridView == null) {
                this.gridView = new ReactionOverlay(this.presenter.activity);
            }
            ViewGroup parent = (ViewGroup) root.findViewById(R.id.llayAnimation);
            parent.removeAllViews();
            GameSettingsListener data = new GameSettingsListener(CustomLevelDialog.this, 8);
            ViewHelper.addViewQuietly(parent, this.gridView.createPanelView(data));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Reads the label's JSON text, parses it into a new Level, and copies its values into the edit
     * fields and icons. The JSON needs multiCount, strideHCount, strideVCount, wrappedCount,
     * moveCount, time, key.index, key.crushLevel, tiles and crushLevels. A missing key stops
     * parsing there, shows a toast and leaves the later fields at their Level defaults. Text that
     * is not valid JSON throws from the JSONObject constructor before the try.
     */
    public final void showLevel(LevelLabel loc) throws JSONException {
        String json = this.levelStore.readLevelText(loc);
        JSONObject jsonObject = new JSONObject(json);
        Level levelObj = new Level();
        try {
            // Reset the default crush levels before applying the level's own values
            for (MarkerType t : MarkerType.values()) {
                // These values live on the shared MarkerType constants, so they also reach other
                // code that reads them, including the sprite scale in buildLevel.
                t.value = 1;
            }
            MarkerType.HEAVY_BLOCKER.value = 5;
            MarkerType.STURDY_BLOCKER.value = 4;
            MarkerType.SOLID_BLOCKER.value = 4;
            MarkerType.FIRM_BLOCKER.value = 4;
            MarkerType.LIGHT_BLOCKER.value = 3;
            MarkerType.KEY_BLOCKER.value = 10;
            levelObj.multiCount = jsonObject.getInt("multiCount");
            levelObj.strideHCount = jsonObject.getInt("strideHCount");
            levelObj.strideVCount = jsonObject.getInt("strideVCount");
            levelObj.wrappedCount = jsonObject.getInt("wrappedCount");
            levelObj.moveCount = jsonObject.getInt("moveCount");
            levelObj.time = jsonObject.getInt("time");
            try {
                // A bad color string is only logged, so the level keeps its default bgColor and
                // parsing continues.
                levelObj.bgColor = Color.parseColor(jsonObject.getString("bgcolor"));
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            JSONObject keyObject = jsonObject.getJSONObject("key");
            levelObj.keyIndex = keyObject.getInt("index");
            levelObj.crushLevel = keyObject.getInt("crushLevel");
            // clampValues runs before crushLevel is copied to KEY_BLOCKER, so any change it makes
            // to crushLevel is what the key blocker gets.
            LevelManager.clampValues(levelObj);
            MarkerType.KEY_BLOCKER.value = levelObj.crushLevel;
            levelObj.tiles = new HashMap<>();
            JSONArray tileRows = jsonObject.getJSONArray("tiles");
            JSONArray crushLevels = jsonObject.getJSONArray("crushLevels");
            // tileIndex counts every cell, filled or not, row by row, so the map keys are
            // row-major positions; with 8-cell rows, row 1 column 2 is key 10.
            int tileIndex = 0;
            for (int i = 0; i < tileRows.length(); i++) {
                JSONArray currRow = tileRows.getJSONArray(i);
                for (int j = 0; j < currRow.length(); j++) {
                    String tileName = String.valueOf(currRow.get(j));
                    // Empty cells and unknown names add no entry, so that key stays absent and
                    // buildLevel draws a random item for the cell.
                    if (AppUtils.hasText(tileName)) {
                        MarkerType markerType = MarkerType.fromName(tileName);
                        if (markerType != null) {
                            // Each tile's crush level comes from the same row and column of
                            // crushLevels and is clamped to 1..99, so 0 becomes 1 and 150 becomes
                            // 99. Since the value is written onto the shared marker, a later cell
                            // of the same type overrides an earlier one.
                            int tileCrushLevel = crushLevels.getJSONArray(i).getInt(j);
                            if (tileCrushLevel < 1) {
                                tileCrushLevel = 1;
                            } else if (tileCrushLevel > 99) {
                                tileCrushLevel = 99;
                            }
                            markerType.value = tileCrushLevel;
                            levelObj.tiles.put(tileIndex, markerType);
                        }
                    }
                    tileIndex++;
                }
            }
        } catch (Exception e2) {
            ActivityTracker.getTopActivity().showToast("incorrect formatted level");
            CrashReporter.instance.logError(e2, true);
        }
        // The level is stored and shown even when parsing failed partway, so the fields show
        // whatever was read plus the defaults.
        this.level = levelObj;
        this.multiIcon.setImageBitmap(AppUtils2.loadCandyBitmap(this.presenter.activity, "multi"));
        this.multiCountEdit.setText(String.valueOf(this.level.multiCount));
        this.blueIcon.setImageBitmap(AppUtils2.loadCandyBitmap(this.presenter.activity, "blueH"));
        this.strideHEdit.setText(String.valueOf(this.level.strideHCount));
        this.orangeIcon.setImageBitmap(AppUtils2.loadCandyBitmap(this.presenter.activity, "orangeV"));
        this.strideVEdit.setText(String.valueOf(this.level.strideVCount));
        this.vertIcon.setImageBitmap(AppUtils2.loadCandyBitmap(this.presenter.activity, "vertE"));
        this.wrappedEdit.setText(String.valueOf(this.level.wrappedCount));
        this.keyIcon.setImageBitmap(AppUtils2.loadCandyBitmap(this.presenter.activity, "blockerKey"));
        this.crushEdit.setText(String.valueOf(this.level.crushLevel));
        this.moveEdit.setText(String.valueOf(this.level.moveCount));
        this.colorCard.setCardBackgroundColor(this.level.bgColor);
        this.timeEdit.setText(String.valueOf(this.level.time));
    }

    public final boolean isCoinMode() {
        return SessionController.isAllowed("CC");
    }

    /**
     * Syncs the checkbox with settings.active and shows the count row and the mode group only
     * while it is on.
     */
    public final void refreshSettings() {
        this.labelCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        this.labelCheckBox.setChecked(this.settings.active);
        if (this.settings.active) {
            ((ViewGroup) this.detailsLabel.getParent()).setVisibility(View.VISIBLE);
            this.modeGroup.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) this.detailsLabel.getParent()).setVisibility(View.GONE);
            this.modeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Steps the index and wraps at both ends: moving down from the last level gives 0, and moving
     * up from 0 gives the last index.
     */
    public final void moveSelection(boolean down) {
        try {
            if (down) {
                this.selectedIndex++;
            } else {
                this.selectedIndex--;
            }
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.levelList.size() - 1;
            }
            if (this.selectedIndex >= this.levelList.size()) {
                this.selectedIndex = 0;
            }
            this.levelSpinner.setSelection(this.selectedIndex);
            // While the dialog is showing, only the spinner selection changes here and the level
            // is not reloaded.
            if (this.dialog == null || !this.dialog.isShowing()) {
                this.showLevel((LevelLabel) this.levelList.get(this.selectedIndex));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * synchronized keeps two concurrent calls from both seeing a null settingsDialog and building
     * two dialogs.
     */
    public final synchronized void showSettingsDialog() {
        try {
            // Returns early once the activity is finishing, because showing a dialog on it can
            // fail.
            if (this.presenter.activity.isFinishing()) {
                return;
            }
            // A new dialog is built when none exists; an existing one is refreshed and shown again.
            if (this.settingsDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.presenter.activity, 2132017575);
                View layout = this.presenter.activity.getLayoutInflater().inflate(R.layout.dialog_missile_settings, (ViewGroup) null);
                builder.setView(layout);
                this.settingsDialog = builder.create();
                View labelView = layout.findViewById(R.id.txtAdditional);
                labelView.setVisibility(View.GONE);
                this.labelCheckBox = (LabelWithCheckBox) layout.findViewById(R.id.chkRetry);
                this.detailsLabel = (TextView) layout.findViewById(R.id.lblCount);
                this.modeGroup = (RadioGroup) layout.findViewById(2131363169);
                RadioButton radioPause = (RadioButton) layout.findViewById(2131363171);
                RadioButton radioHide = (RadioButton) layout.findViewById(2131363170);
                // bindLabel starts the checkbox from settings.active, and the listener with index
                // 9 handles later toggles.
                this.labelCheckBox.bindLabel(null, AppUtils.getString(R.string.add_blind_spots), this.settings.active, true);
                this.labelCheckBox.setResultListener(new GameSettingsListener(CustomLevelDialog.this, 9));
                this.refreshSettings();
                // The count row starts at settings.count, and its watcher is given the hidden
                // txtAdditional view.
                this.detailsLabel.setText(String.valueOf(this.settings.count));
                this.detailsLabel.addTextChangedListener(new MultiTextWatcher(labelView, 7, this));
                this.modeGroup.setOnCheckedChangeListener(new CheckedChangeListener(CustomLevelDialog.this, 1));
                // The radio choice mirrors settings.paused: pause when it is set, hide otherwise.
                if (this.settings.paused) {
                    radioPause.setChecked(true);
                } else {
                    radioHide.setChecked(true);
                }
                // Both buttons share DialogActionListener and are told apart by index, 4 for No
                // and 5 for Yes.
                layout.findViewById(R.id.btnNo).setOnClickListener(new DialogActionListener(CustomLevelDialog.this, 4));
                layout.findViewById(R.id.btnYes).setOnClickListener(new DialogActionListener(CustomLevelDialog.this, 5));
                this.settingsDialog.show();
                // Soft-input resize is set after the first show only; later calls just refresh the
                // settings and show the existing dialog.
                ViewHelper.setSoftInputAdjustResize(this.settingsDialog);
            } else {
                this.refreshSettings();
                this.settingsDialog.show();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
