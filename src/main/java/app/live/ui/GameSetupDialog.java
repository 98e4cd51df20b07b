/*
 * Builds and drives the game setup dialog for a live broadcast. bindView fills the dialog's
 * numeric fields, tile preview, weapon and item rows and three option checkboxes from a
 * BoardCallback. validateInputs checks the fields and, if they pass, closes the dialog and calls
 * onConfirm. onConfirm picks a mode through selectMode, which calls createGame to build a fresh
 * BoardState from the fields and store it in the controller's boardState. Then either submitGame
 * hands that board to the team panel or fetchSettings starts the "SV" settings request, so
 * createGame must run before either of them reads boardState.
 */
package app.live.ui;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.broadcast.team.TeamPanel;

import app.broadcast.ui.ControllerHolder;
import app.broadcast.ui.InputWatcher;
import app.broadcast.ui.TagTouchListener;

import app.bubble.EventRelay;
import app.bubble2.BoardController;

import app.ui.MatchScreen;
import app.ui3.CallbackHandler;
import app.ui3.TaskHandler;

import app.game.PhaseFlags;

import app.game2.BoardCallback;
import app.game2.BoardState;
import app.game2.FireMode;
import app.game2.HealingItem;
import app.game2.MineSpawn;
import app.game2.TileData;
import app.game2.WeaponType;

import app.levels.BitmapCache;
import app.levels.LevelEntry;
import app.levels.LevelPicker;

import app.live.overlay.ReactionOverlay;

import app.callback.ImageLoader;

import app.dialog.ClickHandler;

import app.gifts.MultiClickListener;

import R.AppCallbacks;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.custom.LabelWithCheckBox;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.profile.UpdateUserFragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the dialog's views and the values that outlive one binding. bindView fills the public
 * fields, and the validation and game-building methods read them.
 */
public final class GameSetupDialog {

    public LiveBroadcastController controller;
    public TextView errorView;
    public AlertDialog dialog;
    /**
     * Game time copied into the new board's time and initTime. bindView resets it to the level's
     * time unless it is nonzero and the length field carries the "clicked" tag.
     */
    public int amount;
    public View panel;
    public ReactionOverlay adapter;
    public AppCompatEditText lengthField;
    public AppCompatEditText limitField;
    public AppCompatEditText sizeField;
    public AppCompatEditText percentField;
    /**
     * Coin value. bindView shows it in the coin field and the tile price text, and createGame
     * copies it to the new board's coins without parsing the coin field again.
     */
    public int level;
    public LevelPicker holder;
    public AppCompatEditText coinField;
    public CheckBox firstBox;
    public CheckBox secondBox;
    public RadioGroup radioGroup;
    public LabelWithCheckBox toggle;
    public TextView toggleLabel;
    /**
     * Remembered choice for the first option. It stays null until a setter is called with
     * updateField true, and when non-null it wins over the config value on the next bindView.
     */
    public Boolean firstChecked;
    public Boolean secondChecked;
    public AlertDialog confirmDialog;
    public CheckBox thirdBox;
    public PhaseFlags settings;
    public Boolean thirdChecked;
    /**
     * Counter for mine spawn ids. createGame increments it before each spawn, so ids keep rising
     * across games built by the same dialog; from the default 0 the first spawn gets 1.
     */
    public long nextId;
    public boolean flag;

    /**
     * Fills the dialog from cfg and the remembered values. Each numeric field gets its validation
     * through setupValidatedField before its text is set, so the text watcher also sees the
     * initial text. The weapon and item containers are emptied before they are filled.
     */
    public static void bindView(GameSetupDialog setup, View rootView, BoardCallback cfg) {


        setup.errorView = rootView.findViewById(R.id.tv_err);
        final TextView priceText = rootView.findViewById(R.id.tv_price);
        setup.coinField = rootView.findViewById(R.id.et_coins);




        // The coin field accepts 50 up to Integer.MAX_VALUE, and its message states only the lower
        // bound.
        String errorMsg = AppUtils.getString(R.string.error_coin_field, String.valueOf(50));
        setup.setupValidatedField(setup.coinField, errorMsg, 50, Integer.MAX_VALUE, new TaskHandler(setup, 25, priceText, false));


        setup.coinField.setText(String.valueOf(setup.level));
        priceText.setText(AppUtils.getString(R.string.game_setup_tile_price, setup.level));

        
        setup.lengthField = rootView.findViewById(R.id.et_min_len);

        String rangeMsg = AppUtils.getString(R.string.error_coin_range, 30, 300);
        setup.setupValidatedField(setup.lengthField, rangeMsg, 30, 300, new DialogCallbacks(setup));

        // A length the user typed (the field tagged "clicked") is kept; otherwise the level's time.
        if (setup.amount == 0 || !"clicked".equals(setup.lengthField.getTag())) {
            setup.amount = cfg.time;
        }
        setup.lengthField.setText(String.valueOf(setup.amount));
        
        setup.limitField = rootView.findViewById(R.id.et_max_teams);

        String limitMsg = AppUtils.getString(R.string.error_invalid_interval, String.valueOf(1), String.valueOf(2000));
        setup.setupValidatedField(setup.limitField, limitMsg, 1, 2000, new AppCallbacks(28));

        // The limit, size and percentage fields start from cfg, and createGame writes the parsed
        // values back into cfg.
        setup.limitField.setText(String.valueOf(cfg.limit));
        
        setup.sizeField = rootView.findViewById(R.id.et_team_per_game);
        String valueMsg = AppUtils.getString(R.string.error_invalid_value, String.valueOf(4), String.valueOf(8));
        setup.setupValidatedField(setup.sizeField, valueMsg, 4, 8, new AppCallbacks(29));

        setup.sizeField.setText(String.valueOf(cfg.cols));
        
        setup.percentField = rootView.findViewById(R.id.et_players);
        String rangeMsg2 = AppUtils.getString(R.string.error_1_to_other, "0", String.valueOf(400));
        // A percentage of 0 means no mine spawns. Values above 100 are accepted here and give more
        // spawns than tiles in createGame.
        setup.setupValidatedField(setup.percentField, rangeMsg2, 0, 400, new InviteHelper(0));
        
        setup.percentField.setText(String.valueOf(cfg.percent));
        
        ImageView mineIcon = rootView.findViewById(R.id.iv_fst_times);
        LiveBroadcastController ctrl = setup.controller;
        // The mine icon comes from the controller's bitmap cache, keyed by weapon type.
        mineIcon.setImageBitmap(ctrl.audioMixer.getWeaponIcon(WeaponType.MINE));
        
        CardView colorCard = rootView.findViewById(R.id.cv_team);
        colorCard.setOnClickListener(new ClickHandler(setup, 27, cfg, colorCard));
        colorCard.setCardBackgroundColor(cfg.color);
        
        ImageView tileImg = rootView.findViewById(R.id.iv_map);
        int tileId = cfg.tile;
        BitmapCache mixer = ctrl.audioMixer;
        Bitmap tileBitmap = mixer.getTileBitmap(tileId);
        ImageLoader loader = ImageLoader.getInstance();
        LiveVideoBroadcastActivity act = ctrl.activity;
        // The tile preview shows the bitmap for cfg.tile with rounded corners of radius 20.
        Drawable roundedDrawable = loader.roundedDrawable(act, tileBitmap, 20.0F);
        tileImg.setImageDrawable(roundedDrawable);
        tileImg.setOnClickListener(new ClickHandler(28, setup, tileImg, cfg, false));
        
        ViewGroup weaponContainer = rootView.findViewById(R.id.layout_weapons);
        weaponContainer.removeAllViews();
        int wpCount = cfg.weapons.size();
        EngineHolder engHolder = ctrl.controls;
        // The engine holder renders the weapons over the whole cfg.weapons range, from 0 to its
        // size.
        engHolder.populateItems(weaponContainer, cfg, true, true, 0, wpCount);
        weaponContainer.setVisibility(View.VISIBLE);
        
        ViewGroup itemContainer = rootView.findViewById(R.id.layout_items);
        itemContainer.removeAllViews();

        ArrayList<HealingItem> cfgItems = (ArrayList<HealingItem>) cfg.items;
        Iterator<HealingItem> it = cfgItems.iterator();

        while (it.hasNext()) {
            HealingItem item = it.next();
            // Each item's stock is overwritten with its uses before display, so every bind starts
            // from full stock whatever counts were left from before.
            item.stock = item.uses;
        }

        // sort and populate items
        int rightMarginDp = AppUtils.dpToPx(4);
        // Two passes form a stable partition: available items first, then unavailable ones, each
        // group keeping cfg order. For A (available), B (locked), C (available) the shown order is
        // A, C, B.
        ArrayList<HealingItem> sortedItems = new ArrayList<>();

        Iterator<HealingItem> it2 = cfgItems.iterator();

        while (it2.hasNext()) {
            HealingItem item = it2.next();
            if (item.isAvailable()) {
                sortedItems.add(item);
            }
        }

        Iterator<HealingItem> it3 = cfgItems.iterator();

        while (it3.hasNext()) {
            HealingItem item = it3.next();
            if (!item.isAvailable()) {
                sortedItems.add(item);
            }
        }

        Iterator<HealingItem> it4 = sortedItems.iterator();

        while (it4.hasNext()) {
            HealingItem item = it4.next();
            LiveBroadcastController engCtrl = engHolder.owner;
            LiveVideoBroadcastActivity engAct = engCtrl.activity;
            // Each item gets a view newly inflated from view_item, and the lock icon is made
            // visible only for unavailable items.
            View itemView = engAct.getViewFromLayout(R.layout.view_item, null);
            ImageView itemIcon = itemView.findViewById(R.id.iv_item);
            TextView uses = itemView.findViewById(R.id.tv_uses);
            TextView price = itemView.findViewById(R.id.tv_item_price);
            ImageView lock = itemView.findViewById(R.id.iv_lock);

            // check if item is locked
            if (!item.isAvailable()) {
                lock.setVisibility(View.VISIBLE);
            }

            String iconName = item.name();

            itemIcon.setImageBitmap(engCtrl.audioMixer.getIcon(iconName, false));
            itemIcon.setTag(item);
            uses.setText(String.valueOf(item.stock));
            price.setText("+" + item.price);

            LiveVideoBroadcastActivity engAct2 = engCtrl.activity;
            price.setTextColor(engAct2.getColor(R.color.teal_200));

            MultiClickListener clickListener = new MultiClickListener(
                engHolder, item, uses, price, 18);
            itemView.setOnClickListener(clickListener);

            // The icon is 40dp square, and each item cell is 75 by 55dp with a 4dp gap on its
            // right.
            itemIcon.getLayoutParams().width = AppUtils.dpToPx(40);
            itemIcon.getLayoutParams().height = AppUtils.dpToPx(40);
            itemIcon.setLayoutParams(itemIcon.getLayoutParams());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    AppUtils.dpToPx(engAct2, 75), AppUtils.dpToPx(engAct2, 55));
            layoutParams.rightMargin = rightMarginDp;
            itemView.setLayoutParams(layoutParams);
            // add item view to container
            ViewHelper.addViewQuietly(itemContainer, itemView);
        }
        itemContainer.setVisibility(View.VISIBLE);


        setup.firstBox = rootView.findViewById(R.id.cb_fst_times);
        // Each checkbox and its parent row get their own OptionClickListener code: 0/1, 2/3 and
        // 4/5 for the three options.
        setup.firstBox.setOnClickListener(new OptionClickListener(setup, cfg, 0));
        

        ((View)setup.firstBox.getParent()).setOnClickListener(new OptionClickListener(setup, cfg, 1));
        
        // A remembered value wins over cfg. The setter is called with updateField false, so
        // binding writes the value into the checkbox and cfg but never changes the remembered
        // field.
        Boolean fc = setup.firstChecked;
        if (fc != null) {
            setup.setFirstChecked(cfg, fc, false);
        } else {
            setup.setFirstChecked(cfg, cfg.firstChecked, false);
        }
        
        setup.secondBox = rootView.findViewById(R.id.cb_scnd_times);
        setup.secondBox.setOnClickListener(new OptionClickListener(setup, cfg, 2));
        ((View)setup.secondBox.getParent()).setOnClickListener(new OptionClickListener(setup, cfg, 3));
        
        Boolean sc = setup.secondChecked;
        if (sc != null) {
            setup.setSecondChecked(cfg, sc, false);
        } else {
            setup.setSecondChecked(cfg, cfg.secondChecked, false);
        }
        
        setup.thirdBox = rootView.findViewById(R.id.cb_thrd_times);
        ((ImageView)rootView.findViewById(R.id.iv_thrd_times)).setImageBitmap(mixer.getBitmap("game/survivor/img/bubbles/S3.png"));
        setup.thirdBox.setOnClickListener(new OptionClickListener(setup, cfg, 4));
        ((View)setup.thirdBox.getParent()).setOnClickListener(new OptionClickListener(setup, cfg, 5));
        
        Boolean tc = setup.thirdChecked;
        if (tc != null) {
            setup.setThirdChecked(cfg, tc, false);
        } else {
            setup.setThirdChecked(cfg, cfg.thirdChecked, false);
        }
    }

    /**
     * Checks the fields in a fixed order and shows only the first failure: coin minimum, coin
     * balance, length 30..300, limit 1..2000, size 4..8, percentage 0..400. Emptiness is tested
     * first and || short-circuits, so empty text is never parsed. Non-numeric text makes
     * parseIntField throw; the exception is logged and the dialog stays open with the error view
     * unchanged.
     */
    public static void validateInputs(GameSetupDialog setup) {
        try {
            String error = null;
            String hint = setup.coinField.getText().toString();

            if (!AppUtils.isNotEmpty(hint) || GameSetupDialog.parseIntField(setup.coinField) < 50) {
                error = AppUtils.getString(R.string.error_coin_field, String.valueOf(50));
            } else if (UpdateUserFragment.getInstance().getCoinAmount() < GameSetupDialog.parseIntField(setup.coinField)) {
                error = AppUtils.getString(R.string.error_insufficient_coins_min,50);
            } else if (!AppUtils.isNotEmpty(setup.lengthField.getText().toString()) || GameSetupDialog.parseIntField(setup.lengthField) < 30 || GameSetupDialog.parseIntField(setup.lengthField) > 300) {
                error = AppUtils.getString(R.string.error_coin_range, 30, 300);
            } else if (!AppUtils.isNotEmpty(setup.limitField.getText().toString()) || GameSetupDialog.parseIntField(setup.limitField) < 1 || GameSetupDialog.parseIntField(setup.limitField) > 2000) {
                error = AppUtils.getString(R.string.error_invalid_interval, String.valueOf(1), String.valueOf(2000));
            } else if (!AppUtils.isNotEmpty(setup.sizeField.getText().toString()) || GameSetupDialog.parseIntField(setup.sizeField) < 4 || GameSetupDialog.parseIntField(setup.sizeField) > 8) {
                error = AppUtils.getString(R.string.error_invalid_value, String.valueOf(4), String.valueOf(8));
            } else if (!AppUtils.isNotEmpty(setup.percentField.getText().toString()) || GameSetupDialog.parseIntField(setup.percentField) < 0 || GameSetupDialog.parseIntField(setup.percentField) > 400) {
                error = AppUtils.getString(R.string.error_1_to_other, "0", String.valueOf(400));
            }

            if (error == null) {
                setup.errorView.setVisibility(View.GONE);
                // The dialog is dismissed before onConfirm, so the game is built after the dialog
                // closes.
                setup.dialog.dismiss();
                setup.onConfirm();
                return;
            }

            setup.errorView.setText(error);
            setup.errorView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Lists the tile indexes 1..22 except cfg.tile, three per row. The loop variable is advanced
     * inside the body, and each step skips cfg.tile. For cfg.tile 5 the rows are 1-2-3, 4-6-7,
     * 8-9-10 and so on up to 20-21-22, seven rows in all. A tile outside 1..22 gives all 22 icons,
     * with a last row holding only 22.
     */
    public static void showIconPicker(GameSetupDialog setup, ImageView tileImg, BoardCallback cfg) {
        LiveBroadcastController ctrl = setup.controller;
        LiveVideoBroadcastActivity act = ctrl.activity;
        View pickerView = act.getViewFromLayout(R.layout.view_map_picker, null);
        Context pickerCtx = pickerView.getContext();
        ViewDialog pickerDialog = new ViewDialog(pickerCtx, R.style.CustomViewDialogTheme);
        pickerDialog.setContentView(pickerView);
        ViewGroup iconGroup = pickerView.findViewById(R.id.layout_icons);
        int margin = AppUtils.dpToPx(6);
        LinearLayout iconRow = null;

        for (int i = 1; i <= 22; i++) {
            // skip current tile
            if (i == cfg.tile) {
                continue;
            }

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            iconRow = new LinearLayout(ctrl.activity);
            iconRow.setOrientation(LinearLayout.HORIZONTAL);
            iconRow.setLayoutParams(rowParams);
            iconRow.setGravity(Gravity.CENTER);

            View iconView = setup.createIconView(tileImg, pickerDialog, cfg, i);
            ViewHelper.addViewQuietly(iconRow, iconView);

            // add second icon in row
            int nextIdx = i + 1 == cfg.tile ? i + 2 : i + 1;
            if (nextIdx <= 22) {
                i = nextIdx;
                iconView = setup.createIconView(tileImg, pickerDialog, cfg, nextIdx);
                // The cast holds because createIconView gives every icon
                // LinearLayout.LayoutParams. Only the second and third icons in a row get the left
                // margin.
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                iconParams.leftMargin = margin;
                ViewHelper.addViewQuietly(iconRow, iconView);
            }

            // add third icon in row
            nextIdx = i + 1 == cfg.tile ? i + 2 : i + 1;
            if (nextIdx <= 22) {
                i = nextIdx;
                iconView = setup.createIconView(tileImg, pickerDialog, cfg, nextIdx);
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
                iconParams.leftMargin = margin;
                ViewHelper.addViewQuietly(iconRow, iconView);
            }

            ViewHelper.addViewQuietly(iconGroup, iconRow);
        }
        pickerDialog.show();
    }

    /**
     * Trims surrounding whitespace, then parses. Empty or non-numeric text throws
     * NumberFormatException: validateInputs guards against it and catches it, while createGame
     * lets it propagate.
     */
    public static int parseIntField(AppCompatEditText editText) {
        return Integer.parseInt(editText.getText().toString().trim());
    }

    /**
     * endTurn true selects mode 1. Otherwise the mode is 3 when options.mode is "SV" and 4 for
     * anything else. The game is then rebuilt, which replaces ctrl.boardState.
     */
    public final void selectMode(boolean hasPendingGame, boolean endTurn) {
        LiveBroadcastController ctrl = this.controller;
        int mode;
        if (endTurn) {
            mode = 1;
        } else {    
            mode = "SV".equals(ctrl.holder.options.modeCode) ? 3 : 4;
        }

        // The options object receives the mode and the pending flag before the new board replaces
        // boardState.
        ctrl.holder.options.applyModeChange(mode, hasPendingGame);

        // Called with false, false, so the board built here is always marked started and the team
        // check in createGame is skipped.
        createGame(false, false);
    }

    /**
     * Resets the options, then takes one of two paths. Team mode (cfg.firstChecked) with a panel
     * that lacks multiple teams uses mode 1 and hands the new board to the team panel. Every other
     * case uses mode 3 or 4 and starts the settings fetch.
     */
    public final void onConfirm() {
        LiveBroadcastController ctrl = this.controller;

        ctrl.holder.options.reset();

        // holder.level must be a BoardCallback; the cast throws otherwise.
        BoardCallback cfg = (BoardCallback) holder.level;

        if (cfg.firstChecked) {
            TeamPanel teamPanel = (TeamPanel) ctrl.holder.options.teamState.worker;
            if (!teamPanel.hasMultipleTeams()) {
                boolean endTurn = false;
                // The old sheet has to be read here, before selectMode, because createGame
                // replaces ctrl.boardState. The game counts as pending only if the old sheet has cells
                // and is not finished.
                BoardState sheet = ctrl.boardState;

                if (sheet != null) {
                    ArrayList<TileData> cells = sheet.cells;

                    if (!cells.isEmpty() && !ctrl.boardState.finished) {
                        endTurn = true;
                    }
                }

                selectMode(endTurn, true);
                this.submitGame();
                return;
            }
        }

        selectMode(false, false);
        // fetchSettings relies on the ctrl.boardState that selectMode has just created.
        this.fetchSettings();
    }

    /**
     * Builds a new BoardState from the dialog fields and stores it in ctrl.boardState. The fields are
     * parsed again here, so invalid text throws.
     */
    public final void createGame(boolean noTurn, boolean firstCheckedOnly) {
        BoardState state = new BoardState();
        // Coins and time come from the level and amount fields, not from parsing the coin and
        // length text again.
        state.coins = this.level;
        LevelPicker holder = this.holder;
        BoardCallback cfg = (BoardCallback) holder.level;
        LiveBroadcastController ctrl = this.controller;

        // Only when firstCheckedOnly is set, team mode is switched off in cfg if the panel lacks
        // multiple teams. That change stays in cfg after this call.
        if (firstCheckedOnly && cfg.firstChecked) {
            // check teams
            boolean b = ((TeamPanel)ctrl.holder.options.teamState.worker).hasMultipleTeams();
            if (!b) {
                cfg.firstChecked = false;
            }
        }

        state.time = this.amount;
        state.initTime = this.amount;

        int limit = GameSetupDialog.parseIntField(this.limitField);

        cfg.limit = limit;
        cfg.cols = GameSetupDialog.parseIntField(this.sizeField);
        cfg.percent = GameSetupDialog.parseIntField(this.percentField);

        // teamMode is read after that check, so it reflects any reset.
        boolean options = cfg.firstChecked;

        state.teamMode = options;
        state.callback = cfg;

        ArrayList<LevelEntry> items = (ArrayList<LevelEntry>) holder.levels;
        int index = holder.selectedIndex;
        LevelEntry entry = items.get(index);

        StringBuilder sb = new StringBuilder();
        // The label is a prefix plus the 1-based entry number. A built-in entry with number 0
        // becomes "CL-1", and any other entry with number 4 becomes "SL-5".
        String prefix = entry.builtIn ? "CL" : "SL";
        sb.append(prefix).append("-").append(entry.number + 1);

        String label = sb.toString();
        state.label = label;
        // generate game grid
        ArrayList<TileData> tiles = new ArrayList<>();

        // cols*cols tiles with indexes from 0; with cols limited to 4..8 that is 16 to 64 tiles.
        for (int i = 0; i < cfg.cols * cfg.cols; i++) {
            TileData tile = new TileData();
            tile.index = i;
            tiles.add(tile);
        }

        // check if mine weapon is enabled
        boolean hasMine = false;
        Iterator<WeaponType> weapons = cfg.weapons.iterator();

        while (weapons.hasNext()) {
            WeaponType weapon = weapons.next();

            if (weapon == WeaponType.MINE) {
                hasMine = true;
            }
        }

        // When cfg has no mine weapon, MINE's ammo is set to 10 on the enum constant itself, which
        // every user of WeaponType.MINE shares. When it has one, ammo is left as it is.
        if (!hasMine) {
            WeaponType.MINE.ammo = 10;
        }

        // generate weapon tiles
        int percentage = cfg.percent;

        // The spawn count is tiles*percent/100 with integer truncation: 36 tiles at 50 give 18, 16
        // tiles at 10 give 1, and 0 skips both spawning and sorting. Tiles are drawn with
        // replacement, so one tile can hold several spawns, and percentages above 100 give more
        // spawns than tiles.
        if (percentage > 0) {
            int mineCount = tiles.size() * percentage / 100;

            for (int i = 0; i < mineCount; i++) {
                FireMode mode = null;
                // A first draw of 0 picks a random FireMode, and any other draw leaves the mode
                // null.
                int rnd = UiUtils.randomInRange(0, 1);

                if (rnd == 0) {
                    FireMode[] modes = FireMode.values();
                    rnd = UiUtils.randomInRange(0, modes.length - 1);
                    mode = FireMode.values()[rnd];
                }

                long id = this.nextId + 1L;
                this.nextId = id;
                // create mine spawn
                MineSpawn spawn = new MineSpawn(id, -1L, WeaponType.MINE, mode);

                int tileIdx = UiUtils.randomInRange(0, tiles.size() - 1);
                TileData tile = tiles.get(tileIdx);

                // The links list is created only when needed, so tiles without spawns keep null
                // links.
                if (tile.links == null) {
                    tile.links = new ArrayList<>();
                }

                tile.links.add(spawn);
            }

            // sort events
            Iterator<TileData> tileIter = tiles.iterator();

            while (tileIter.hasNext()) {
                TileData tile = tileIter.next();
                // Each tile's events are sorted only after all spawns are placed.
                BoardController.sortEvents(tile);
            }
        }

        // set tiles and start game
        state.cells = tiles;

        // The board is marked started unless noTurn or firstCheckedOnly is set.
        boolean common = noTurn || firstCheckedOnly;
        if (!common) {
            state.started = true;
        }

        // The board is stored last, so a parse failure above leaves the previous boardState in
        // place.
        ctrl.boardState = state;
    }

    /**
     * Wires a field for range validation: a TagTouchListener handles touches, and an InputWatcher
     * holding the bounds, error message and per-field listener handles text changes.
     */
    public final void setupValidatedField(AppCompatEditText editText, String errorMsg, int min, int max, ValueChangeListener listener) {
        editText.setOnTouchListener(new TagTouchListener(editText, 2));
        editText.addTextChangedListener(new InputWatcher(this, editText, min, max, listener, errorMsg, 2));
    }

    /**
     * The overlay adapter is created once and then reused. The container is emptied before the
     * panel is added, and errors are logged, not thrown.
     */
    public final void showList(View rootView) {
        try {
            if (this.adapter == null) {
                this.adapter = new ReactionOverlay(this.controller.activity);
            }

            ViewGroup container = rootView.findViewById(R.id.vgClPracticeList);
            container.removeAllViews();

            // create panel view
            DialogCallbacks clickListener = new DialogCallbacks(this);
            View panelView = this.adapter.createPanelView(clickListener);
            ViewHelper.addViewQuietly(container, panelView);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Hands the current ctrl.boardState to the team panel, so it must run after createGame has stored
     * the sheet.
     */
    public final void submitGame() {
        LiveBroadcastController ctrl = this.controller;
        MatchScreen screen = ctrl.holder.options.teamState;
        BoardState sheet = ctrl.boardState;
        DialogCallbacks dialog = new DialogCallbacks(this);

        TeamPanel panel = (TeamPanel) screen.worker;
        panel.setup(sheet, dialog);
    }

    /**
     * Keeps the checkbox and the cfg flag in step. With updateField true the choice is also
     * remembered, so the next bindView restores it over cfg.
     */
    public final void setSecondChecked(BoardCallback cfg, boolean checked, boolean updateField) {
        this.secondBox.setChecked(checked);
        cfg.secondChecked = checked;

        if (updateField) {
            this.secondChecked = checked;
        }
    }

    /**
     * Same pattern as setSecondChecked, for the third option.
     */
    public final void setThirdChecked(BoardCallback cfg, boolean checked, boolean updateField) {
        this.thirdBox.setChecked(checked);
        cfg.thirdChecked = checked;

        if (updateField) {
            this.thirdChecked = checked;
        }
    }

    /**
     * Same pattern as setSecondChecked, for the first option, whose cfg flag selects team mode in
     * onConfirm and createGame.
     */
    public final void setFirstChecked(BoardCallback cfg, boolean checked, boolean updateField) {
        this.firstBox.setChecked(checked);
        cfg.firstChecked = checked;

        if (updateField) {
            this.firstChecked = checked;
        }
    }

    /**
     * Mirrors settings.active on the toggle and shows the label's parent row and the radio group
     * only while it is active. settings must be set before the call.
     */
    public final void updateToggle() {
        PhaseFlags flags = this.settings;
        // The size is 14sp.
        this.toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);

        this.toggle.setChecked(flags.active);

        boolean active = flags.active;
        if (active) {
            ((ViewGroup)this.toggleLabel.getParent()).setVisibility(View.VISIBLE);
            this.radioGroup.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup)this.toggleLabel.getParent()).setVisibility(View.GONE);
            this.radioGroup.setVisibility(View.GONE);
        }
    }

    public final void fetchSettings() {
        LiveBroadcastController ctrl = this.controller;
        BoardState sheet = ctrl.boardState;
        // The new sheet is marked unfinished before the "SV" settings are fetched. ctrl.boardState must
        // be non-null here.
        sheet.finished = false;

        ControllerHolder holder = ctrl.holder;
        // The request uses the code "SV", the same code selectMode compares options.modeCode
        // against.
        holder.options.begin("SV", new EventRelay(holder, 18), new CallbackHandler(this, 21));
    }

    /**
     * Each icon is 70dp square with a 6dp bottom margin. Its click listener gets the preview
     * image, the bitmap, cfg, the index and the picker dialog.
     */
    public final ImageView createIconView(ImageView tileImg, ViewDialog pickerDialog, BoardCallback cfg, int tileIdx) {
        int size = AppUtils.dpToPx(70);
        int margin = AppUtils.dpToPx(6);
        LiveBroadcastController ctrl = this.controller;
        Bitmap bitmap = ctrl.audioMixer.getTileBitmap(tileIdx);

        ImageView iconView = new ImageView(ctrl.activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.bottomMargin = margin;

        iconView.setLayoutParams(params);
        iconView.setImageBitmap(bitmap);
        iconView.setOnClickListener(new ImageOptionClickListener(tileImg, bitmap, cfg, tileIdx, pickerDialog));

        return iconView;
    }
}
