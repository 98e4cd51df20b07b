/*
 * Applies board sync payloads to the local board and holds the message keys. applySync parses the
 * JSON under SAVE_DATA_KEY, drops messages whose id is not newer than the last one, moves each
 * listed piece onto its tile, and rebuilds tile dependencies (TileSwap lists) through
 * applyDependency. While parsing it collects the listed piece ids in seenIds and the dependency
 * sources in knownIds. Afterwards, when the board's swap or cell counts disagree with those lists,
 * reconcileRemoved and reconcileAdded bring the board into line with them. parseItem and
 * applyAttributes copy a player's numeric attributes from a flat parameter map into that player's
 * TileCell.
 */
package app.levels;

import app.bubble2.BoardController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.game2.CellSelection;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.TileSwap;
import app.live.ui.LiveBroadcastController;
import app.ui4.AppSession;
import app.util2.StringMathUtils;

import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SyncManager {

	/**
	 * Each key is built by StringMathUtils.concatPair from the "sv_" prefix and a two-letter code;
	 * changing a code changes it for every reader and writer of that key.
	 */
	public static final String TIME_KEY = StringMathUtils.concatPair("sv_", "tm");
	public static final String SESSION_KEY = StringMathUtils.concatPair("sv_", "se");
	public static final String ITEM_ID_KEY = StringMathUtils.concatPair("sv_", "ie");
	public static final String WIDTH_KEY = StringMathUtils.concatPair("sv_", "wp");
	public static final String MODE_KEY = StringMathUtils.concatPair("sv_", "md");
    public static final String ITEM_LIST_KEY = StringMathUtils.concatPair("sv_", "il");
    public static final String CONTENT_KEY = StringMathUtils.concatPair("sv_", "co");
    public static final String BACKGROUND_KEY = StringMathUtils.concatPair("sv_", "bc");
    public static final String BITMAP_KEY = StringMathUtils.concatPair("sv_", "bi");
    public static final String FLIP_KEY = StringMathUtils.concatPair("sv_", "fp");
    public static final String TYPE_KEY =  StringMathUtils.concatPair("sv_", "tp");
    public static final String TEMP_KEY = StringMathUtils.concatPair("sv_", "te");
    public static final String LINE_KEY = StringMathUtils.concatPair("sv_", "li");
    public static final String SCORE_KEY = StringMathUtils.concatPair("sv_", "sc");
    public static final String KIND_KEY =  StringMathUtils.concatPair("sv_", "ki");
    public static final String WORLD_KEY = StringMathUtils.concatPair("sv_", "wo");
    public static final String LIFETIME_KEY = StringMathUtils.concatPair("sv_", "lt");
    public static final String WIDTH_VALUE_KEY = StringMathUtils.concatPair("sv_", "wi");
    public static final String PARAM_KEY =  StringMathUtils.concatPair("sv_", "pa");
    public static final String WINDOW_KEY = StringMathUtils.concatPair("sv_", "wn");
    public static final String MIN_KEY = StringMathUtils.concatPair("sv_", "mn");
    public static final String TITLE_KEY =  StringMathUtils.concatPair("sv_", "ti");
    public static final String TILE_KEY = StringMathUtils.concatPair("sv_", "tl");
    public static final String UNCOVER_KEY = StringMathUtils.concatPair("sv_", "uc");
    public static final String COUNT_KEY =  StringMathUtils.concatPair("sv_", "ct");
    public static final String CAPTURE_KEY = StringMathUtils.concatPair("sv_", "ca");
	public static final String LOAD_KEY = StringMathUtils.concatPair("sv_", "lf");
	public static final String FRAME_KEY =  StringMathUtils.concatPair("sv_", "fr");
	public static final String TOUCH_DOWN_KEY = StringMathUtils.concatPair("sv_", "td");
	public static final String BONUS_KEY = StringMathUtils.concatPair("sv_", "bn");
	public static final String IVE_KEY =  StringMathUtils.concatPair("sv_", "iv");

    // Keys of the survivor game's turn and setup messages. Where the same key is read under
    // two names, the second name stands for the first, so sender and receiver agree: the relay
    // sends FROM/TO, ITEM_NAME, RESULT and the purchase keys that the board and screen read as
    // KEY_PREVIOUS_CELL/KEY_CELL, KEY_ITEM (KEY_HEALING_ITEM), KEY_FLAG, KEY_ITEM_TYPE, KEY_PRICE,
    // KEY_COUNT and KEY_WEAPON; a player's score, health (a newcomer's estimated one under POSITION),
    // captures, kills and bonus go under the keys applyAttributes reads (SCORE_KEY to LIFETIME_KEY);
    // the event type, a kill's shooter and its victim go under TurnCodec's PARAM_KEY, FRAME_KEY and
    // TOUCH_DOWN_KEY (KEY_ACTION, KEY_SOURCE_ID, KEY_TARGET_ID).
    public static final String EVENT_TYPE = StringMathUtils.concatPair("sv_", "et");
    public static final String KEY_CELL = StringMathUtils.concatPair("sv_", "cc");
    public static final String POSITION = LINE_KEY;
    public static final String SPEED = StringMathUtils.concatPair("sv_", "ss");
    public static final String SLOT = StringMathUtils.concatPair("sv_", "sl");
    public static final String SHIELD = StringMathUtils.concatPair("sv_", "sh");
    public static final String KEY_HEALTH = LINE_KEY;
    public static final String KEY_FIRE_MODE = StringMathUtils.concatPair("sv_", "fm");
    public static final String CODE = StringMathUtils.concatPair("sv_", "cd");
    public static final String AMMO = StringMathUtils.concatPair("sv_", "aa");
    public static final String TIME = TIME_KEY;
    public static final String KEY_WEAPON = StringMathUtils.concatPair("sv_", "ww");
    /**
     * KEY_SCORE and SCORE both resolve to SCORE_KEY, which applyAttributes stores in a cell's
     * level and parseItem falls back to for a selection's level.
     */
    public static final String KEY_SCORE = SCORE_KEY;
    public static final String KEY_KILLS = WORLD_KEY;
    public static final String KEY_CAPTURES = KIND_KEY;
    public static final String KEY_BONUS = LIFETIME_KEY;
    public static final String WEAPONS = StringMathUtils.concatPair("sv_", "we");
    public static final String TO = StringMathUtils.concatPair("sv_", "cc");
    public static final String TIMER_ENABLED = StringMathUtils.concatPair("sv_", "tr");
    public static final String TILES = StringMathUtils.concatPair("sv_", "ts");
    public static final String SPECIAL_TILES_ENABLED = StringMathUtils.concatPair("sv_", "st");
    public static final String SHIELD_COUNT = StringMathUtils.concatPair("sv_", "si");
    public static final String SHAPES = StringMathUtils.concatPair("sv_", "sa");
    public static final String SCORE = SCORE_KEY;
    public static final String POWER_UPS = StringMathUtils.concatPair("sv_", "pu");
    public static final String MOVE_LIMIT = StringMathUtils.concatPair("sv_", "ml");
    public static final String MOVES = StringMathUtils.concatPair("sv_", "mm");
    public static final String MINE_FLAG = StringMathUtils.concatPair("sv_", "mf");
    public static final String LIFE_COUNT = StringMathUtils.concatPair("sv_", "lc");
    public static final String KEY_TARGET_ID = TOUCH_DOWN_KEY;
    public static final String KEY_SHOT_ID = StringMathUtils.concatPair("sv_", "so");
    public static final String KEY_PREVIOUS_CELL = StringMathUtils.concatPair("sv_", "pc");
    public static final String KEY_MINE_ID = StringMathUtils.concatPair("sv_", "mi");
    public static final String KEY_ACTION = PARAM_KEY;
    public static final String ITEM_NAME = StringMathUtils.concatPair("sv_", "im");
    public static final String ITEMS_ENABLED = StringMathUtils.concatPair("sv_", "ii");
    public static final String FROM = StringMathUtils.concatPair("sv_", "pc");
    public static final String CELLS = StringMathUtils.concatPair("sv_", "ce");
    public static final String BOARD_SIZE = StringMathUtils.concatPair("sv_", "bs");
    public static final String WEAPON_NAME = StringMathUtils.concatPair("sv_", "ww");
    public static final String RESULT = StringMathUtils.concatPair("sv_", "fl");
    public static final String PURCHASE_TYPE = StringMathUtils.concatPair("sv_", "it");
    public static final String KEY_USER_ID = StringMathUtils.concatPair("sv_", "ui");
    public static final String KEY_STATE = StringMathUtils.concatPair("sv_", "at");
    public static final String KEY_SOURCE_ID = FRAME_KEY;
    public static final String KEY_PRICE = StringMathUtils.concatPair("sv_", "pr");
    public static final String KEY_ITEM_TYPE = StringMathUtils.concatPair("sv_", "it");
    public static final String KEY_ITEM = StringMathUtils.concatPair("sv_", "im");
    public static final String KEY_HEALING_ITEM = StringMathUtils.concatPair("sv_", "im");
    public static final String KEY_FLAG = StringMathUtils.concatPair("sv_", "fl");
    public static final String KEY_COUNT = StringMathUtils.concatPair("sv_", "cu");
    public static final String COST = StringMathUtils.concatPair("sv_", "pr");
    public static final String COLUMNS = StringMathUtils.concatPair("sv_", "cl");
    public static final String AMOUNT = StringMathUtils.concatPair("sv_", "cu");
	/**
	 * Unlike the other keys, this one is joined with plain string concatenation; its value is the
	 * JSON text applySync parses.
	 */
	public static final String SAVE_DATA_KEY = "sv_" + "sdata";

    /**
     * Piece ids listed under "pe" in the latest accepted payload, including ids skipped as the
     * member's own; cleared when a payload with entries is accepted.
     */
    public final ArrayList seenIds = new ArrayList();
    /**
     * Source ids ("d") of the dependencies in the latest accepted payload; filled by
     * applyDependency and cleared together with seenIds.
     */
    public final ArrayList knownIds = new ArrayList();
    public final Object lock = new Object();
    public final LiveBroadcastController game;
	/**
	 * Created in the constructor and given the same game; only held here.
	 */
	public final TurnCodec store;
    public long lastSyncTime;
    /**
     * Highest "mid" applied so far. It starts at 0, so a payload must carry a larger id to be
     * applied, and a repeated or older one is dropped.
     */
    public long lastMessageId;

    public SyncManager(LiveBroadcastController game) {
        this.game = game;
		TurnCodec turnCodec = new TurnCodec();
		turnCodec.game = game;
		this.store = turnCodec;
	}

    /**
     * Makes tile dependencies match knownIds in two passes. First, each active swap whose source
     * is not listed is removed from its tile; when the streamer has no tile cell for that source,
     * the source cell is put back among the tile's cells. Then each listed id with no pending
     * target, whose piece sits on a tile and has a cell, is taken off the board and wrapped in a
     * new active swap whose target is a placeholder with id -1.
     */
    public final void reconcileRemoved() {
        Iterator tileIterator = this.game.boardState.cells.iterator();

        while(tileIterator.hasNext()) {
            TileData tile = (TileData)tileIterator.next();
            if(tile.children != null) {
                Iterator swapIterator = tile.children.iterator();

                nextSwap:
                while(swapIterator.hasNext()) {
                    TileSwap swap = (TileSwap)swapIterator.next();
                    // Inactive swaps are left in place and never checked.
                    if(!swap.active) {
                        continue;
                    }

                    if(this.knownIds != null) {
                        Iterator idIterator = this.knownIds.iterator();

                        while(idIterator.hasNext()) {
                            Long id = (Long)idIterator.next();
                            if(swap.from != null && swap.from.model.getJoinedAt().equals(id)) {
                                // A listed source keeps its swap; the labelled continue moves on
                                // to the next swap.
                                continue nextSwap;
                            }
                        }
                    }

                    if(swap.from != null && this.game.streamer.getTile(swap.from.model.getJoinedAt()) == null) {
                        if(tile.cells == null) {
                            tile.cells = new ArrayList();
                        }

                        tile.cells.add(swap.from);
                    }

                    // Reached for every active swap with an unlisted source, whether or not it had
                    // a from cell.
                    swapIterator.remove();
                    this.game.streamer.updateBlockerCounts();
                }
            }
        }

        if(this.knownIds != null) {
            Iterator idIterator = this.knownIds.iterator();

            while(idIterator.hasNext()) {
                Long id = (Long)idIterator.next();
                if(this.game.streamer.findPendingTarget(id) == null) {
                    TileData tile = this.game.streamer.findNodeByPieceId(id);
                    if(tile != null) {
                        TileCell cell = this.game.streamer.getTile(id);
                        if(cell != null) {
                            this.game.streamer.removePieceById(id);
                            if(tile.children == null) {
                                tile.children = new ArrayList();
                            }

                            TileSwap swap = new TileSwap();
                            swap.duration = System.currentTimeMillis();
                            swap.active = true;
                            // The piece's column is reset to 0 before it is parked in the swap.
                            cell.column = 0;
                            swap.from = cell;
                            TileCell placeholder = new TileCell();
                            placeholder.model = new Member();
                            // This is the same -1 placeholder target that applyDependency creates
                            // when "k" is -1.
                            placeholder.model.setJoinedAt(-1L);
                            swap.to = placeholder;
                            tile.children.add(swap);
                            this.game.streamer.updateBlockerCounts();
                        }
                    }
                }
            }
        }

    }

    /**
     * Makes tile cells match seenIds in two passes. First, a cell whose id is not listed is
     * removed from its tile only when the streamer reports it as actively targeted; unlisted cells
     * that are not targeted stay. Then each listed id that has no tile cell in the streamer but is
     * actively targeted has its targets removed. Its item cell is then added to the tile that held
     * the target, provided both the tile and the cell are found.
     */
    public final void reconcileAdded() {
        Iterator tileIterator = this.game.boardState.cells.iterator();

        while(tileIterator.hasNext()) {
            TileData tile = (TileData)tileIterator.next();
            ArrayList cells;
            if((cells = tile.cells) != null) {
                Iterator cellIterator = cells.iterator();

                nextCell:
                while(cellIterator.hasNext()) {
                    TileCell cell = (TileCell)cellIterator.next();
					Iterator idIterator = this.seenIds.iterator();

                    while(idIterator.hasNext()) {
                        Long id = (Long)idIterator.next();
                        if(cell.model.getJoinedAt().equals(id)) {
                            // Listed cells are kept without further checks.
                            continue nextCell;
                        }
                    }

                    if(this.game.streamer.isActivelyTargeted(cell.model.getJoinedAt())) {
                        cellIterator.remove();
                        this.game.streamer.updateBlockerCounts();
                    }
                }
            }
        }

        if(this.seenIds != null) {
            Iterator idIterator = this.seenIds.iterator();

            while(idIterator.hasNext()) {
                Long id = (Long)idIterator.next();
                if(this.game.streamer.getTile(id) == null && this.game.streamer.isActivelyTargeted(id)) {
                    TileData targetTile = this.game.streamer.findNodeWithTarget(id);
                    TileCell cell = this.game.streamer.findItemById(id);
                    if(targetTile != null && cell != null) {
                        this.game.streamer.removeTargetsFor(id);
                        if(targetTile.cells == null) {
                            targetTile.cells = new ArrayList();
                        }

                        targetTile.cells.add(cell);
                        this.game.streamer.updateBlockerCounts();
                    }
                }
            }
        }

    }

    /**
     * Applies one dependency object, where "d" is the source piece id and "k" its target id; both
     * must be present or nothing happens. The source's swap is moved here from another tile,
     * reused if it is already here, or built new from the source's tile cell (or, failing that,
     * its item cell). Its target is then replaced only when missing or different. Example: {"k":
     * -1, "d": 42} on a tile with no swap for 42 appends a new active swap from 42 to a -1
     * placeholder, and 42 joins knownIds.
     */
    public final void applyDependency(TileData tileData, JSONObject jsonObject) throws JSONException {
        if(!jsonObject.isNull("k")) {
            if(!jsonObject.isNull("d")) {
                Long targetId = jsonObject.getLong("k");
                Long sourceId = jsonObject.getLong("d");
                // Recorded before any lookup, so the source counts as known even when no cell for
                // it is found.
                this.knownIds.add(sourceId);
                TileData ownerTile = this.game.streamer.findNodeWithTarget(sourceId);
                TileSwap swap = this.game.streamer.findPendingTarget(sourceId);
                // A swap already owned by this very tile is reused in place and not added again.
                if(ownerTile == null || ownerTile.index != tileData.index) {
                    if(ownerTile != null) {
                        // The swap found by findPendingTarget is detached from its old tile here
                        // and appended to this tile below.
                        this.game.streamer.removeTargetsFor(sourceId);
                    } else {
                        swap = new TileSwap();
                        TileCell found = this.game.streamer.getTile(sourceId);
                        TileCell source;
                        if(found != null) {
                            source = found;
                        } else {
                            source = this.game.streamer.findItemById(sourceId);
                        }

                        swap.from = source;
                        swap.duration = System.currentTimeMillis();
                        swap.active = true;
                    }

                    // applySync creates the children list before calling this method, and this
                    // line depends on that order.
                    tileData.children.add(swap);
                }

                if(swap.to == null || !targetId.equals(swap.to.model.getJoinedAt())) {
                    TileCell target;
                    // -1 marks a target without a real piece, so a member placeholder carries the
                    // id instead of a board lookup.
                    if(-1L == targetId) {
                        target = new TileCell();
                        target.model = new Member();
                        target.model.setJoinedAt(targetId);
                    } else {
                        target = this.game.streamer.getTile(targetId);
                    }

                    // An unknown target id leaves the previous target, possibly null, in place.
                    if(target != null) {
                        swap.to = target;
                    }
                }
            }
        }
    }

    /**
     * Builds a selection for a member from a flat map of string values. A FRAME_KEY of -1 returns
     * an empty selection with no member, index or level. Otherwise TEMP_KEY gives the index, and
     * the level comes from the member's cell after applyAttributes has updated it, or straight
     * from SCORE_KEY when the member has no cell. A non-numeric value makes parseInt throw out of
     * this method.
     */
    public final CellSelection parseItem(Member member, HashMap params) {
        CellSelection selection;
        parse: {
            selection = new CellSelection();
            if(params.containsKey(FRAME_KEY)) {
                // String.valueOf accepts a value of any type here, while the other keys must hold
                // Strings for their casts.
                if(-1L == Long.parseLong(String.valueOf(params.get(FRAME_KEY)))) {
                    break parse;
                }
            }

            selection.model = member;
            if(params.containsKey(TEMP_KEY)) {
                selection.index = Integer.parseInt((String)params.get(TEMP_KEY));
            }

            TileCell cell = this.applyAttributes(member, params);
            if(cell != null) {
                selection.level = cell.level;
                selection.cell = cell;
            } else if(params.containsKey(SCORE_KEY)) {
                selection.level = Integer.parseInt((String)params.get(SCORE_KEY));
            }
        }

        return selection;
    }

    /**
     * Mode 0 leaves the member's own pieces where they are, and mode 5 skips the reconciliation
     * passes; any other mode does both. Each check below returns early without touching the board:
     * no save data, no "mid", a "mid" that is not newer than the last, no "da" array, or an empty
     * one.
     */
    public final void applySync(int mode, Member member, HashMap params) {
        try {
            String saveData = (String)params.get(SAVE_DATA_KEY);
            if(AppUtils.isNullOrEmpty(saveData)) return;

            boolean skipOwn = mode == 0;
            boolean skipReconcile = mode == 5;

            JSONObject root = new JSONObject(saveData);
            if (root.isNull("mid")) return;

            long messageId = root.getLong("mid");
            if (this.lastMessageId >= messageId) return;

            // Stored before the entries are read, so a payload that fails part-way still counts as
            // applied and its id will not be taken again.
            this.lastMessageId = messageId;
            if (root.isNull("da")) return;

            JSONArray entries = root.getJSONArray("da");
            if (entries.length() <= 0) return;

            // Cleared only once a payload with entries is accepted, so the previous lists survive
            // every early return above.
            this.seenIds.clear();
            this.knownIds.clear();

            for (int entryIndex = 0; entryIndex < entries.length(); ++entryIndex) {
                JSONObject entry = entries.getJSONObject(entryIndex);
                if (!entry.isNull("po")) {
                    int position = entry.getInt("po");
                    TileData tile;
                    // An out-of-range "po" throws and ends this payload; the catch below logs it.
                    if ((tile = (TileData) this.game.boardState.cells.get(position)) != null) {
                        if (!entry.isNull("pe")) {
                            JSONArray pieces = entry.getJSONArray("pe");
                            if (pieces.length() > 0) {
                                if (tile.cells == null) {
                                    tile.cells = new ArrayList();
                                }

                                for (int pieceIndex = 0; pieceIndex < pieces.length(); ++pieceIndex) {
                                    Long pieceId = pieces.getLong(pieceIndex);
                                    // Own pieces in mode 0 are not moved, but they are still
                                    // recorded in seenIds below.
                                    if (!skipOwn || !pieceId.equals(member.getJoinedAt())) {
                                        BoardController streamer = this.game.streamer;
                                        TileData previousTile;
                                        // A piece already on this tile is left alone; otherwise it
                                        // is taken off its previous tile, if any, given this
                                        // tile's index as its type, and added here.
                                        if ((previousTile = streamer.findNodeByPieceId(pieceId)) == null || previousTile.index != tile.index) {
                                            TileCell cell = streamer.getTile(pieceId);
                                            if (cell != null) {
                                                if (previousTile != null && previousTile.cells != null) {
                                                    streamer.removePieceById(pieceId);
                                                }

                                                cell.type = tile.index;
                                                tile.cells.add(cell);
                                            }
                                        }
                                    }

                                    // Every listed id is recorded, even when no cell was found or
                                    // the piece was not moved.
                                    this.seenIds.add(pieceId);
                                }
                            }
                        }

                        if (!entry.isNull("de")) {
                            JSONArray dependencies = entry.getJSONArray("de");
                            if (dependencies.length() > 0) {
                                if (tile.children == null) {
                                    tile.children = new ArrayList();
                                }

                                for (int dependencyIndex = 0; dependencyIndex < dependencies.length(); ++dependencyIndex) {
                                    this.applyDependency(tile, dependencies.getJSONObject(dependencyIndex));
                                }
                            }
                        }
                    }
                }
            }

            if (!skipReconcile) {
                int swapCount = 0;

                // Counts every swap on the board. The check compares counts, not ids:
                // reconcileRemoved runs only when the total differs from the size of knownIds.
                for (Iterator tileIterator = ((LiveBroadcastController) this.game.streamer.context).boardState.cells.iterator(); tileIterator.hasNext(); ) {
                    TileData tile = (TileData) tileIterator.next();
                    if (tile.children != null) {
                        swapCount += tile.children.size();
                    }
                }

                if (this.knownIds == null && swapCount > 0 || this.knownIds != null && this.knownIds.size() != swapCount) {
                    this.reconcileRemoved();
                }

                // Counted after reconcileRemoved, which may have returned swap sources to tile
                // cells. Example: a payload listing 3 pieces while the tiles hold 4 cells in total
                // runs reconcileAdded.
                int seenCount = this.seenIds.size();
                int cellCount = 0;

                for (Iterator tileIterator = ((LiveBroadcastController) this.game.streamer.context).boardState.cells.iterator(); tileIterator.hasNext(); ) {
                    TileData tile = (TileData) tileIterator.next();
                    if (tile.cells != null) {
                        cellCount += tile.cells.size();
                    }
                }

                if (seenCount != cellCount) {
                    this.reconcileAdded();
                }
            }
        } catch (Exception exception) {
            // Any parse or lookup failure abandons the rest of the payload and is logged with
            // true.
            CrashReporter.instance.logError(exception, true);
        }
    }

    /**
     * Looks up the member's cell by joinedAt and copies whichever values are present: SCORE_KEY to
     * level, LINE_KEY to column, KIND_KEY to row, WORLD_KEY to size, and LIFETIME_KEY to index.
     * Absent keys leave fields unchanged. A member with no cell gets null back, and nothing is
     * parsed.
     */
    public final TileCell applyAttributes(Member member, HashMap params) {
        TileCell cell;
        if((cell = this.game.streamer.getTile(member.getJoinedAt())) != null) {
            // In embedded mode the current user's own cell is returned without being updated.
            if(!AppSession.instance.currentUser.getUserId().equals(member.getJoinedAt()) || !this.game.embedded) {
                if(params.containsKey(SCORE_KEY)) {
                    cell.level = Integer.parseInt((String)params.get(SCORE_KEY));
                }

                if(params.containsKey(LINE_KEY)) {
                    cell.column = Integer.parseInt((String)params.get(LINE_KEY));
                }

                if(params.containsKey(KIND_KEY)) {
                    cell.row = Integer.parseInt((String)params.get(KIND_KEY));
                }

                if(params.containsKey(WORLD_KEY)) {
                    cell.size = Integer.parseInt((String)params.get(WORLD_KEY));
                }

                if(params.containsKey(LIFETIME_KEY)) {
                    cell.index = Integer.parseInt((String)params.get(LIFETIME_KEY));
                }
            }
        }

        return cell;
    }
}
