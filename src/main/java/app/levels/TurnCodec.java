/*
 * Converts turns between JSON and board objects and applies shots to the board. parsePlayer and
 * serializePlayer map a player piece to and from an object with short keys, and parseTurn builds a
 * TileData holding pieces, kills and mine spawns. createShot takes a weapon's damage off the
 * matching pieces and returns a ShotPlan listing them. applyShot then credits the shooter, records
 * kills and removes dead pieces, and, depending on the local user, broadcasts the kill and
 * schedules UI updates. The instance methods reach the board through the game field, so it must be
 * set first.
 */
package app.levels;

import app.bubble.EventRelay;
import app.bubble2.BoardController;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import com.mobile.eris.R;
import app.effects.DispatchTask;
import app.game2.Achievement;
import app.game2.CellSelection;
import app.game2.FireMode;
import app.game2.MineSpawn;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.TileSwap;
import app.game2.WeaponType;
import app.live.ui.EngineHolder;
import app.live.ui.LiveBroadcastController;
import app.roster.TeamJson;
import app.tiles.UiTaskRunnable;
import app.ui4.AppSession;

import com.mobile.eris.model.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TurnCodec {
    /**
     * Read for the streamer, the embedded flag, controls, publisher, holder, activity and
     * recorder.
     */
    public LiveBroadcastController game;

    /**
     * Maps pli to column, pki to row, pwo to size, pto to index and psc to level, and turns the
     * pbr object into a Member; values are cast to Integer, so they must be JSON integers.
     */
    public static TileCell parsePlayer(JSONObject object) throws JSONException {
        TileCell cell = new TileCell();
        cell.column = (Integer) object.get("pli");
        cell.row = (Integer) object.get("pki");
        cell.size = (Integer) object.get("pwo");
        cell.index = (Integer) object.get("pto");
        cell.level = (Integer) object.get("psc");
        JSONObject rosterJson = object.getJSONObject("pbr");

        Member model = new Member();
        // pid is required and fills joinedAt, which the other methods compare as the player's id;
        // phi and avi may be absent or null.
        model.setJoinedAt(rosterJson.getLong("pid"));
        if (!rosterJson.isNull("phi")) {
            model.setUpdatedAt(rosterJson.getLong("phi"));
        }
        if (!rosterJson.isNull("avi")) {
            model.setPoints(rosterJson.getLong("avi"));
        }
        model.setName(rosterJson.getString("nam"));
        model.setCity(rosterJson.getString("gen"));
        model.setBio(rosterJson.getString("cit"));
        model.setPhone(rosterJson.getString("cou"));
        model.setWebsite(rosterJson.getString("cco"));
        cell.model = model;

        return cell;
    }

    /**
     * Writes unquoted keys and single-quoted text, a form org.json's parser accepts, under the
     * same keys parsePlayer reads; each text value goes through TeamJson.stripQuotes before it is
     * wrapped in quotes.
     */
    public static String serializePlayer(TileCell tile) {
        StringBuilder s = new StringBuilder();
        s.append("{pli:").append(tile.column);
        s.append(",pki:").append(tile.row);
        s.append(",pwo:").append(tile.size);
        s.append(",pto:").append(tile.index);
        s.append(",psc:").append(tile.level);
        s.append(",pbr:");
        Member p = tile.model;
        String pid = String.valueOf(p.getJoinedAt());
        String phi = String.valueOf(p.getUpdatedAt());
        String avi = String.valueOf(p.getPoints());
        String nam = "'" + TeamJson.stripQuotes(p.getName()) + "'";
        String gen = "'" + TeamJson.stripQuotes(p.getCity()) + "'";
        String cit = "'" + TeamJson.stripQuotes(p.getBio()) + "'";
        String cou = "'" + TeamJson.stripQuotes(p.getPhone()) + "'";
        String cco = "'" + TeamJson.stripQuotes(p.getWebsite()) + "'";
        String pbr = "{pid:" + pid + ",phi:" + phi + ",avi:" + avi + ",nam:" + nam +
                ",gen:" + gen + ",cit:" + cit + ",cou:" + cou + ",cco:" + cco + "}";
        s.append(pbr);
        s.append("}");
        return s.toString();
    }

    public void applyShot(ShotPlan shot) {
        if (shot == null || shot.payload == null || ((ArrayList) shot.payload).isEmpty()) {
            return;
        }

        // Goes on only when the shooter's id is -1 or isTargeted is false for it, so a shooter for
        // whom isTargeted holds makes the whole shot do nothing.
        boolean ignoreUser = shot.player.model.getJoinedAt().equals(-1L) || !game.streamer.isTargeted(shot.player.model.getJoinedAt());
        if (!ignoreUser) {
            return;
        }

        // This local shadows the game field within the method, so the controller is reached
        // through this.game.
        TileData game = (TileData) shot.origin;
        // The local user's id is taken from currentUser.getLastSeen throughout this method.
        boolean isOwnSpectator = shot.player.model.getJoinedAt().equals(AppSession.instance.currentUser.getLastSeen());

        boolean isOwnAction = isOwnSpectator;
        boolean updateRenderer = false;
        Iterator iterator = ((ArrayList) shot.payload).iterator();
        while (iterator.hasNext()) {
            TileCell cell = (TileCell) iterator.next();

            if (this.game.streamer.isTargeted(cell.model.getJoinedAt())) {
                continue;
            }

            boolean isOwnTarget = cell.model.getJoinedAt().equals(AppSession.instance.currentUser.getLastSeen());
            if (isOwnTarget) {
                isOwnAction = true;
            }

            // The shooter gains 1 size and the damage in index for each target, except when the
            // local user hit themselves; for example, two hits with damage 5 add 2 to size and 10
            // to index.
            if (!isOwnSpectator || !isOwnTarget) {
                shot.player.size = shot.player.size + 1;
                shot.player.index = shot.player.index + shot.damage;
            }

            updateRenderer = true;

            // createShot has already lowered column, so zero or less means this target died from
            // the shot.
            if (cell.column <= 0) {
                // record the kill
                TileSwap tileSwap = new TileSwap();
                tileSwap.from = cell;
                tileSwap.duration = System.currentTimeMillis();
                tileSwap.to = shot.player;
                tileSwap.active = false;

                this.game.streamer.removePieceById(cell.model.getJoinedAt());

                if (game.children == null) {
                    game.children = new ArrayList();
                }
                game.children.add(tileSwap);

                // The shooter's row counts kills, and the dead cell links to its killer through
                // next.
                shot.player.row = shot.player.row + 1;
                cell.next = shot.player;

                // When not embedded, the kill is recorded and the piece removed, but no UI or
                // network step follows for this cell.
                if (!this.game.embedded) {
                    continue;
                }

                // If the local user died, UI task 14 is posted to run on the activity handler one
                // second later.
                if (cell.model.getJoinedAt().equals(AppSession.instance.currentUser.getLastSeen())) {
                    EngineHolder engineHolder = this.game.controls;
                    engineHolder.owner.activity.getHandler().postDelayed(new UiTaskRunnable(engineHolder, cell, 14), 1000L);
                }

                // notify the other clients about the kill
                if (shot.player.model.getJoinedAt().equals(-1L) && AppSession.instance.currentUser.getLastSeen().equals(cell.model.getJoinedAt()) || shot.player.model.getJoinedAt().equals(AppSession.instance.currentUser.getLastSeen())) {
                    EventRelay actionTask = this.game.publisher;
                    Long id = shot.player.model.getJoinedAt();
                    // The publisher's target is cast to SyncManager to reach its game and message
                    // keys.
                    SyncManager matchEventManager = (SyncManager) actionTask.target;
                    HashMap broadcastToAll = new HashMap();
                    // The message carries the board id, code 6 under PARAM_KEY, the shooter id
                    // under FRAME_KEY and the victim id under TOUCH_DOWN_KEY.
                    broadcastToAll.put("id", matchEventManager.game.boardState.id);
                    broadcastToAll.put(SyncManager.PARAM_KEY, 6);
                    broadcastToAll.put(SyncManager.FRAME_KEY, id);
                    broadcastToAll.put(SyncManager.TOUCH_DOWN_KEY, cell.model.getJoinedAt());

                    if (-1L != id.longValue()) {
                        // add the shooter's state when it is known
                        TileCell startBlock = matchEventManager.game.streamer.getTile(id);
                        if (startBlock != null) {
                            broadcastToAll.put(SyncManager.SCORE_KEY, startBlock.level);
                            broadcastToAll.put(SyncManager.LINE_KEY, startBlock.column);
                            broadcastToAll.put(SyncManager.KIND_KEY, startBlock.row);
                            broadcastToAll.put(SyncManager.WORLD_KEY, startBlock.size);
                            broadcastToAll.put(SyncManager.LIFETIME_KEY, startBlock.index);
                        }
                    }

                    // send to all end points
                    matchEventManager.game.holder.options.sendPlayerState(broadcastToAll);
                }
            }
        }

        // Runs once after the loop, whether or not any target was counted.
        this.game.streamer.layoutItem(shot.player);

        // Embedded: transition 15 runs only if the local user shot or was hit; otherwise, for a
        // shooter with an id and at least one counted target, the member list entry is updated and
        // the list is redrawn with task 20 on the UI thread.
        if (this.game.embedded) {
            if (isOwnAction) {
                DispatchTask transition = new DispatchTask(this, 15);
                this.game.activity.runOnUiThread(transition);
            }
        } else if (updateRenderer && !shot.player.model.getJoinedAt().equals(-1L)) {
            UiTaskRunnable changeBoard;

            CellSelection member = new CellSelection();
            member.model = shot.player.model;
            member.level = shot.player.level;
            member.cell = shot.player;
            this.game.holder.client.screen.memberList.update(member, false);

            changeBoard = new UiTaskRunnable(this.game.streamer, ((LiveBroadcastController) this.game.streamer.context).holder.client.screen.memberList.items, 20);
            ((LiveBroadcastController) this.game.streamer.context).activity.runOnUiThread(changeBoard);
        }
        // Reached on every path that gets past the early returns.
        this.game.recorder.markFinished();
    }

    /**
     * Returns null for an empty board or when BoardController.isBlockingPiece holds; if no piece
     * matches, the plan's payload stays null, which applyShot treats as nothing to do.
     */
    public ShotPlan createShot(TileData board, TileCell owner, WeaponType weapon, Long ownerId, boolean teamMode) {
        if (board.cells == null || board.cells.isEmpty()) {
            return null;
        } else if (BoardController.isBlockingPiece(board, weapon)) {
            return null;
        }

        ShotPlan projectile = new ShotPlan();
        // In this plan, horizontalSign sums the damage dealt, verticalSign counts kills and
        // ownerId lists the killed pieces, each created on first use.
        projectile.damage = weapon.damage;
        projectile.player = owner;
        projectile.origin = board;

        Iterator iterator = board.cells.iterator();
        while (iterator.hasNext()) {
            TileCell piece = (TileCell) iterator.next();

            if (this.game.streamer.isTargeted(piece.model.getJoinedAt())) {
                continue;
            }
            // in team mode the owner is not hit
            if (teamMode && owner.model.getJoinedAt().equals(piece.model.getJoinedAt())) {
                continue;
            } else if (piece.column <= 0) {
                continue;
            }

            // -1 hits every piece, otherwise only the piece with that id
            if (ownerId.longValue() == -1L || ownerId.equals(piece.model.getJoinedAt())) {

                if (projectile.payload == null) {
                    projectile.payload = new ArrayList();
                }
                ((ArrayList) projectile.payload).add(piece);

                //
                // simulate damage for each member
                //
                projectile.horizontalSign = projectile.horizontalSign + projectile.damage;
                // Life is lowered here, before applyShot runs: a piece at 8 hit for 10 drops to -2
                // and is counted as a kill.
                piece.column = piece.column - projectile.damage;
                if (piece.column <= 0) {
                    // count the players killed by the current shot
                    projectile.verticalSign = projectile.verticalSign + 1;
                    if (projectile.ownerId == null) {
                        projectile.ownerId = new ArrayList();
                    }
                    ((ArrayList) projectile.ownerId).add(piece);
                }
            }
        }
        return projectile;
    }

    /**
     * Only tpo is required, and each other section is read only when its key is present and not
     * null.
     */
    public TileData parseTurn(JSONObject event) throws JSONException {
        TileData game = new TileData();
        game.index = (Integer) event.get("tpo");

        if (!event.isNull("tsn")) {
            Achievement sequence = new Achievement((String) event.get("tsn"), (Integer) event.get("tst"));
            // trs is in seconds, so the time is set that far before now; for example, trs 5 puts
            // it 5000 ms back.
            sequence.time = System.currentTimeMillis() - ((Integer) event.get("trs")).intValue() * 1000;

            // fall back to the turn position when no end value is given
            if (!event.isNull("tsf")) {
                sequence.count = event.getInt("tsf");
            } else {
                sequence.count = game.index;
            }
            game.achievement = sequence;
        }

        // parse the board pieces
        if (!event.isNull("tpe")) {
            JSONArray boardPieces = event.getJSONArray("tpe");
            game.cells = new ArrayList();
            for (int i = 0; i < boardPieces.length(); i++) {
                JSONObject pieceObj = boardPieces.getJSONObject(i);
                TileCell arsenal = this.parsePlayer(pieceObj);

                game.cells.add(arsenal);
            }
        }

        // parse the kills
        if (!event.isNull("tde")) {
            JSONArray emojiSequencesArray = event.getJSONArray("tde");

            game.children = new ArrayList();
            // Entries without tki are skipped; an entry with tkl gets that killer and active true,
            // otherwise to and active stay as the new TileSwap holds them.
            for (int i = 0; i < emojiSequencesArray.length(); i++) {
                JSONObject emojiSequenceJson = emojiSequencesArray.getJSONObject(i);

                if (!emojiSequenceJson.isNull("tki")) {
                    TileSwap emojiSequence = new TileSwap();
                    emojiSequence.from = parsePlayer(emojiSequenceJson.getJSONObject("tki"));
                    // Parsed kills are stamped with the time of parsing, not a time carried in the
                    // event.
                    emojiSequence.duration = System.currentTimeMillis();

                    if (!emojiSequenceJson.isNull("tkl")) {
                        emojiSequence.to = parsePlayer(emojiSequenceJson.getJSONObject("tkl"));
                        emojiSequence.active = true;
                    }

                    game.children.add(emojiSequence);
                }
            }
        }

        if (!event.isNull("tme")) {
            game.text = event.getString("tme");
        }

        // parse the mine spawns, one weapon key per entry
        if (!event.isNull("tmw")) {
            JSONArray propertyMineModelsArray = event.getJSONArray("tmw");
            game.links = new ArrayList();

            for (int i = 0; i < propertyMineModelsArray.length(); i++) {
                JSONObject propertyMineModelJson = propertyMineModelsArray.getJSONObject(i);
                MineSpawn spawn = null;
                try {
                    // The order of WeaponType.values decides: the first type whose key is present
                    // wins, and its array gives the mine position, then the target position.
                    for (WeaponType type : WeaponType.values()) {
                        if (!propertyMineModelJson.isNull(type.key)) {
                            JSONArray arr = propertyMineModelJson.getJSONArray(type.key);

                            long minePosition = arr.getLong(0);
                            long targetPosition = arr.getLong(1);
                            // BONUS_KEY is optional, and when absent the spawn gets a null fire
                            // mode.
                            FireMode mode = propertyMineModelJson.isNull(SyncManager.BONUS_KEY) ? null : FireMode.fromCode(propertyMineModelJson.getInt(SyncManager.BONUS_KEY));
                            spawn = new MineSpawn(minePosition, targetPosition, type, mode);
                            break;
                        }
                    }
                } catch (Exception exc) {
                    CrashReporter.instance.report(exc, true);
                }
                // When no key matches or reading fails, spawn is still null and a null entry is
                // added.
                game.links.add(spawn);
            }

            // Sorted only after every spawn has been added.
            BoardController.sortEvents(game);
        }
        return game;
    }

    /**
     * Tells the local player that player has acted on them (reason 4: a kill sent by another
     * client): a second later their round ends with that reason and player featured, as applyShot
     * does for a kill it applies itself.
     */
    public void showNotice(int reason, TileCell player) {
        try {
            EngineHolder engineHolder = this.game.controls;
            // The round is ended on the activity handler one second later, through
            // finishRoundWith.
            engineHolder.owner.activity.getHandler().postDelayed(() -> engineHolder.finishRoundWith(reason, player), 1000L);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /** Tells the local player by a toast that player has just joined the game. */
    public void onPlayerJoined(TileCell player) {
        try {
            // The joined player's name fills the placeholder of the game_player_joined string.
            this.game.activity.showToast(AppUtils.getString(R.string.game_player_joined, player.model.getName()));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
