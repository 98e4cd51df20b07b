/*
 * Routes callbacks from many listener interfaces into game, call, login and team code through one
 * object whose untyped target and int kind decide what each callback does. Each method casts
 * target to the type its kind implies, follows a chain of fields and forwards the call. Nearly all
 * of them catch any exception and report it through CrashReporter instead of passing it on. For
 * the multiplayer tile game, the send methods pack a HashMap with an action code under SyncManager
 * keys and hand it to sendPlayerState, and dispatchPlayerEvent unpacks received maps by the same
 * codes. fillStats writes a whole board into a map that parseGameState and parseGameSession read
 * back. A relay must be built with the target type its kind expects, or the first cast fails.
 */
package app.bubble;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.LoginActivity;
import com.mobile.eris.model.Member;
import com.mobile.eris.social.GoogleSignInClickListener;

import app.candy.CandyCellAnimator;
import app.live.overlay.ReactionOverlay;
import app.bubble2.ItemSource;
import app.bubble2.BoardController;
import app.bubble2.ParticleEffect;
import app.game.PageSource;
import app.media.EffectHolder;
import app.ui2.GalbeRioRenderer;
import app.call.StatsCollector;
import app.call.StreamStarter;
import app.call.PeerSession;
import app.call.ShutdownListener;
import app.callback.ActionCallback;
import video.CameraSession;
import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.ControllerHolder;
import app.game.GameLayout;
import app.game.BubbleType;
import app.capture.ActionRunnable;
import app.ui4.CallbackListener;
import app.ui4.LoadCallback;
import app.ui4.AppSession;
import app.ui4.SwipeListener;
import app.ui.PhotoTask;
import app.ui.PopupHolder;
import app.ui.MatchScreen;
import app.ui.ClickHandler2;
import game.board.BoardSnapshot;
import app.events.EventListener;
import app.ui3.CallbackHandler;
import app.ui3.BaseState;
import app.ui3.IndexUtils;
import app.ui3.OverlayCallback;
import app.ui3.BoardEffects;
import app.ui3.OverlayItem;
import app.ui3.QueueCallback;
import app.group.GroupInfo;
import app.group.RequestType;
import app.group.PendingRequest;
import app.broadcast.team.TeamPanel;
import app.effect.InviteCallback;
import app.live.PlayerTask;
import app.levels.SyncManager;
import app.levels.TurnCodec;
import app.game2.TileSwap;
import app.game2.MineSpawn;
import app.game2.WeaponType;
import app.levels.BoardLayout;
import app.game2.TileData;
import app.game2.Achievement;
import app.live.ui.LiveBroadcastController;
import app.game2.BoardState;
import app.game2.TileCell;
import app.game2.CellSelection;
import app.live.model.Popup;
import app.game2.HealingItem;
import R.ImageUploadCallback;
import app.game2.BoardCallback;
import app.crypto.SecureConfigReader;
import app.tiles.UiTaskRunnable;
import app.deviceinfo.SceneController;
import app.ui3.RoundTimer;
import app.effects.MatchStateCodec;
import app.effects.ScreenListener;
import app.effects.DispatchTask;
import app.effects.GameConstants;
import app.json.AppUtils2;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.util2.StringMathUtils;
import R.ResultCallback2;
import R.ResultListener;
import R.ImageLoadCallbackImpl;
import R.ShareTaskCallback;
import app.tasks.KillEvent;
import R.ChatOrDialogClickListener;
import app.live.ui.EngineHolder;
import app.text.TextCodec;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.gifts.MultiClickListener;
import app.broadcast.seats.SeatUpdateListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

/**
 * The same class serves every interface below, so what target must be depends on both the method
 * called and kind. For example, kind 7 means a ControllerHolder whose overlay side is used, and
 * kind 0 in fillStats and onDataReceived means a StorageKeys for the bubble game. Most other kinds
 * fall through to a default branch with its own target type.
 */
public final class EventRelay implements ItemSource, ShutdownListener, RTCStatsCollectorCallback, QueueCallback, ScreenListener, OverlayCallback, SwipeListener, EventListener, CredentialManagerCallback, CallbackListener, InviteCallback, MenuTarget {
    /**
     * Public and mutable. The one-argument constructor leaves it null, so such a relay needs
     * target assigned before any callback that casts it runs.
     */
    public Object target;
    /**
     * Selects the switch branch in the multi-role methods. A value with no matching case takes the
     * default branch, which casts target to that branch's type.
     */
    public final int kind;

    public EventRelay(int kind) {
        this.kind = kind;
    }

    public EventRelay(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds action 2 (item used) with the item's name. The five player stats (level, column, row,
     * size and index under KEY_SCORE, KEY_HEALTH, KEY_CAPTURES, KEY_KILLS and KEY_BONUS) are added
     * only for a non-null player. onItemUsed passes findLocalPlayer's result here.
     */
    public void sendPlayerEnd(TileCell player, HealingItem powerUp) {
        SyncManager controller = (SyncManager) this.target;
        HashMap hashMap = new HashMap();
        LiveBroadcastController game = controller.game;
        hashMap.put("id", game.boardState.id);
        hashMap.put(SyncManager.KEY_ACTION, Integer.valueOf(2));
        hashMap.put(SyncManager.ITEM_NAME, powerUp.name());
        if (player != null) {
            hashMap.put(SyncManager.KEY_SCORE, player.level);
            hashMap.put(SyncManager.KEY_HEALTH, player.column);
            hashMap.put(SyncManager.KEY_CAPTURES, player.row);
            hashMap.put(SyncManager.KEY_KILLS, player.size);
            hashMap.put(SyncManager.KEY_BONUS, player.index);
        }
        // The map goes out through the holder's options. sendMove, dropAt, sendChatMessage and
        // sendMatchEnd end the same way.
        game.holder.options.sendPlayerState(hashMap);
    }

    /**
     * Builds action 0 (progress). POSITION carries the player's cellIndex, or for a null player
     * the start health computed below. FROM and TO are passed through unchanged, and from == -1
     * may add a special tile.
     */
    public void sendMove(TileCell player, int from, int to) {
        SyncManager controller = (SyncManager) this.target;
        HashMap hashMap = new HashMap();
        LiveBroadcastController game = controller.game;
        hashMap.put("id", game.boardState.id);
        hashMap.put(SyncManager.KEY_ACTION, Integer.valueOf(0));
        int position;
        if (player == null) {
            // Without a player (a newcomer), its start health is the level's initialLife for the
            // share of the game time left.
            BoardState session = game.boardState;
            int initTime = session.initTime;
            int time = session.time;
            // Health is scaled only after more than 10 seconds have passed since the start. For
            // example, initTime 120, time 60 and initialLife 100 give round(0.5 × 100) = 50. Closer
            // to the start, the full initialLife is sent.
            if (initTime - time > 10) {
                position = Math.round((float) time / initTime * session.callback.initialLife);
                // Floors the scaled health at 1, so a newcomer near the end never starts at zero.
                // For example, initTime 120, time 0 and initialLife 100 give 0, which is raised to
                // 1.
                if (position < 1) {
                    position = 1;
                }
            } else {
                position = session.callback.initialLife;
            }
        } else {
            position = player.cellIndex;
        }
        hashMap.put(SyncManager.POSITION, Integer.valueOf(position));
        hashMap.put(SyncManager.FROM, Integer.valueOf(from));
        hashMap.put(SyncManager.TO, Integer.valueOf(to));
        if (player != null) {
            hashMap.put(SyncManager.KEY_SCORE, player.level);
            hashMap.put(SyncManager.KEY_HEALTH, player.column);
            hashMap.put(SyncManager.KEY_CAPTURES, player.row);
            hashMap.put(SyncManager.KEY_KILLS, player.size);
            hashMap.put(SyncManager.KEY_BONUS, player.index);
        }
        // An entry with from == -1 and special tiles enabled (thirdChecked) also carries tst, a
        // value from randomInRange(6, 10), and tsn, one of S1, S2 or S3 picked by a second random
        // choice. If that choice is none of 0, 1 or 2, tsn is left out and only tst is sent.
        if (from == -1 && game.boardState.callback.thirdChecked) {
            hashMap.put("tst", UiUtils.randomInRange(6, 10));
            int choice = UiUtils.randomInRange(0, 2);
            String specialTile = null;
            if (choice == 0) {
                specialTile = "S1";
            } else if (choice == 1) {
                specialTile = "S2";
            } else if (choice == 2) {
                specialTile = "S3";
            }
            if (specialTile != null) {
                hashMap.put("tsn", specialTile);
            }
        }
        game.holder.options.sendPlayerState(hashMap);
    }

    /**
     * Event type 1 for the bubble game. onDataReceived reads KEY_POSITION (score) as required and
     * KEY_TITLE (time) as optional.
     */
    public void sendPlayerState() {
        StorageKeys controller = (StorageKeys) this.target;
        HashMap gameEvent = new HashMap();
        BroadcastController game = controller.context;
        gameEvent.put("id", game.stateHolder.id);
        // KEY_PAUSE carries the event type, which onDataReceived's kind 0 branch reads as its
        // switch value. There, 1 means a score update.
        gameEvent.put(StorageKeys.KEY_PAUSE, Integer.valueOf(1));
        // Score comes from the screen's turn state and time from the state holder. These match the
        // keys onDataReceived parses into GameLayout.position and points.
        gameEvent.put(StorageKeys.KEY_POSITION, game.screen.turnState.points);
        gameEvent.put(StorageKeys.KEY_TITLE, game.stateHolder.time);
        game.owner.options.sendPlayerState(gameEvent);
    }

    /**
     * player must be non-null; unlike sendMove, this method has no fallback.
     */
    public void dropAt(TileCell player, int from, int to) {
        // Builds action 3 (round result) with the player's stats, FROM, TO and the board's current
        // time.
        SyncManager controller = (SyncManager) this.target;
        HashMap hashMap = new HashMap();
        LiveBroadcastController game = controller.game;
        hashMap.put("id", game.boardState.id);
        hashMap.put(SyncManager.KEY_ACTION, Integer.valueOf(3));
        hashMap.put(SyncManager.KEY_SCORE, player.level);
        hashMap.put(SyncManager.KEY_HEALTH, player.column);
        hashMap.put(SyncManager.KEY_CAPTURES, player.row);
        hashMap.put(SyncManager.KEY_KILLS, player.size);
        hashMap.put(SyncManager.KEY_BONUS, player.index);
        hashMap.put(SyncManager.FROM, Integer.valueOf(from));
        hashMap.put(SyncManager.TO, Integer.valueOf(to));
        hashMap.put(SyncManager.TIME, game.boardState.time);
        game.holder.options.sendPlayerState(hashMap);
        // After the send, the controls' current selection, if there is one, is marked highlighted.
        // With no selection, only the message goes out.
        CellSelection action = game.controls.selection;
        if (action != null) {
            action.highlighted = true;
        }
    }

    /**
     * Builds action 4 (purchase). The name goes under ITEM_NAME for type "M" and WEAPON_NAME for
     * type "W"; any other type sends no name. cost is the total, which onCancel computes as unit
     * amount times quantity.
     */
    public void sendChatMessage(int amount, int cost, String type, String name) {
        SyncManager controller = (SyncManager) this.target;
        HashMap hashMap = new HashMap();
        LiveBroadcastController game = controller.game;
        hashMap.put("id", game.boardState.id);
        hashMap.put(SyncManager.KEY_ACTION, Integer.valueOf(4));
        hashMap.put(SyncManager.PURCHASE_TYPE, type);
        if ("M".equals(type)) {
            hashMap.put(SyncManager.ITEM_NAME, name);
        } else if ("W".equals(type)) {
            hashMap.put(SyncManager.WEAPON_NAME, name);
        }
        hashMap.put(SyncManager.COST, Integer.valueOf(cost));
        hashMap.put(SyncManager.AMOUNT, Integer.valueOf(amount));
        game.holder.options.sendPlayerState(hashMap);
    }

    /**
     * Applies a received player event to the SyncManager's game. Only the "player" event name is
     * handled; any other returns without effect. A missing or non-numeric KEY_ACTION throws
     * NumberFormatException, which the catch reports.
     */
    public void dispatchPlayerEvent(Member user, String eventName, HashMap data, boolean shouldRecord) {
        SyncManager controller = (SyncManager) this.target;
        try {
            if ("player".equals(eventName)) {
                int intValue = Integer.parseInt(String.valueOf(data.get(SyncManager.KEY_ACTION)));
                // applySync runs only when shouldRecord is true, and it runs under controller.lock
                // so it does not interleave with other code holding that lock. The streamer
                // updates below run regardless of the flag and outside the lock. The default
                // branch of onDataReceived passes true only when no result popup is open.
                if (shouldRecord) {
                    synchronized (controller.lock) {
                        controller.applySync(intValue, user, data);
                    }
                }
                // Event type codes shared with the send methods: 0 progress (sendMove), 1
                // joined, 2 item used (sendPlayerEnd), 3 round result (dropAt), 4
                // purchase (sendChatMessage), 5 tile action, 6 left, 7 updated, 8 match end
                // (sendMatchEnd). Changing a number on one side breaks the other.
                if (intValue == 0) {
                    // Codes 0, 2, 7 and 1 go through applyAttributes first, and the streamer uses
                    // its result along with the raw map. Codes 6, 5, 8 and 3 resolve a
                    // CellSelection with parseItem instead.
                    controller.game.streamer.applyPlacement(controller.applyAttributes(user, data), user, data);
                } else if (intValue == 2) {
                    controller.game.streamer.applyItemUpdate(controller.applyAttributes(user, data), user, data);
                } else if (intValue == 7) {
                    controller.game.streamer.applyFireModeUpdate(controller.applyAttributes(user, data), user, data);
                } else if (intValue == 1) {
                    controller.game.streamer.applyEventUpdate(controller.applyAttributes(user, data), user, data);
                } else if (intValue == 6) {
                    // Code 6 calls parseItem but does not use its result; the link update works
                    // from the user and the map alone.
                    controller.parseItem(user, data);
                    controller.game.streamer.applyLinkUpdate(user, data);
                } else if (intValue == 5) {
                    CellSelection action = controller.parseItem(user, data);
                    controller.game.streamer.applyRemoveUpdate(action, data);
                } else if (intValue == 8) {
                    CellSelection action = controller.parseItem(user, data);
                    controller.game.streamer.applyPropertyUpdate(action, data);
                } else if (intValue == 3) {
                    CellSelection action = controller.parseItem(user, data);
                    // The round result edit is given an ActionCallback of kind 22 over the
                    // controller and the parsed selection.
                    controller.game.streamer.applyEdit(action, user, data, new ActionCallback(controller, action, 22));
                } else if (intValue == 4 && controller.game.embedded && AppSession.instance.currentUser.getUserId().equals(user.getId())) {
                    controller.game.controls.completePurchase(data);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Spends one unit of a power-up from its row view. The dialog is dismissed first, whether or
     * not the item is available. An available item is announced with sendPlayerEnd before the
     * local stock drops, and the row's count text is then set to the new stock. Once the item runs
     * out, the row's other view is made visible (0 is View.VISIBLE); for example, stock 1 becomes
     * 0 and the view shows. layoutItemRows(true) then redraws the rows.
     */
    public void onItemUsed(HealingItem powerUp, View view) {
        EngineHolder screen = (EngineHolder) this.target;
        try {
            screen.taskHandler.dismissDialog();
            if (powerUp.isAvailable()) {
                LiveBroadcastController game = screen.owner;
                game.publisher.sendPlayerEnd(game.streamer.findLocalPlayer(), powerUp);
                powerUp.stock--;
                ((TextView) view.findViewById(2131364772)).setText(String.valueOf(powerUp.stock));
                if (!powerUp.isAvailable()) {
                    view.findViewById(2131364767).setVisibility(0);
                }
                screen.layoutItemRows(true);
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * As a board item source (GalbeRioRenderer.buildFaceGroups hands the batch's end to execute),
     * the relay goes on as onFinished does for its kind (1: the skull's ring, 2: the marble load).
     */
    @Override
    public void execute() {
        onFinished();
    }

    @Override
    public void onFinished() {
        // Kind chooses which completion this is, and each case casts target to its own type. Kinds
        // with no case go to default. Every branch returns, so no case runs into the next.
        switch (kind) {
            // The skull's ring has played (ReactionOverlay kind 9): the effect's glowing trail is
            // built from the skull batch and played through the same renderer.
            case 1: {
                ReactionOverlay args = (ReactionOverlay) this.target;
                try {
                    ArrayList list = ((ParticleEffect) args.target).createGlowing((PageSource) args.state);
                    ((GalbeRioRenderer) ((EffectHolder) args.store).renderer).buildFaceGroups(list, null);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // The marble load (ActionRunnable 19) has played: the next marble is drawn before the
            // load's timer ends, so the loaded one can be shot at once.
            case 2: {
                GalbeRioRenderer presenter = (GalbeRioRenderer) ((app.ui3.ActionRunnable) this.target).subject;
                try {
                    ((BroadcastController) presenter.primary).pendingActions.spawnRandomBlock();
                    app.game.ComboTimer clock = ((BroadcastController) presenter.primary).stateHolder.comboTimer;
                    clock.active = false;
                    clock.since = System.currentTimeMillis();
                    ((BroadcastController) presenter.primary).stateHolder.comboTimer.hasFirst = true;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // Clears the moving flag (stateFlag), then replays the pending move once and drops it. The inner try lets a
            // failed animation still clear pendingMove and reschedule.
            case 6: {
                BroadcastOverlayController overlay = (BroadcastOverlayController) this.target;
                try {
                    overlay.stateFlag = false;
                    androidx.credentials.playservices.b pendingMove = overlay.playServicesHelper;
                    if (pendingMove != null) {
                        View movedView = (View) pendingMove.b;
                        Point from = (Point) pendingMove.c;
                        Point to = (Point) pendingMove.d;
                        CandyCellAnimator animator = (CandyCellAnimator) pendingMove.a;
                        try {
                            animator.slideOutView(movedView, from, to);
                        } catch (Exception e) {
                            CrashReporter.instance.report(e, true);
                        }
                        overlay.playServicesHelper = null;
                    }
                    // The new kind 5 relay wraps this one. accept() for kind 5 reaches the overlay
                    // through this relay's target. The send is tried even when no move was
                    // pending.
                    overlay.overlayHost.options.panel.mediaCache.trySend(0, true, 24000, new EventRelay(this, 5));
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // MatchScreen's swap-back: each piece of a swap without a match calls once it is back in
            // place. Only the call that brings the cascade count to exactly 2 ends the move. Later
            // calls do nothing.
            case 10:
                try {
                    MatchScreen screen = (MatchScreen) this.target;
                    GameConstants round = (GameConstants) screen.frame;
                    // The move ends once both pieces are back.
                    if (++round.cascadeCount == 2) {
                        round.game.board.bindMove((BoardController) screen.root);
                        round.game.animator.setRunning(false);
                        // Once the game is over, busy is left unchanged; otherwise the processor
                        // takes the next swipe (swapTiles set busy on the host).
                        synchronized (round.stateLock) {
                            BaseState state = round.game.dialog;
                            if (state == null || !state.over) {
                                round.busy = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            // Moves pending achievement effects from changedCells onto the live board cells.
            // Nothing happens when the game is over or when either changedCells or the cell list
            // is empty. An index at or past the cell count is skipped: with 5 cells, a pending
            // entry at index 2 is applied while one at index 9 stays untouched. changedCells
            // itself is not cleared here; only the moved effects are nulled.
            case 23: {
                BoardLayout transfer = (BoardLayout) this.target;
                try {
                    if (!transfer.game.boardState.over && !transfer.changedCells.isEmpty() && !transfer.game.boardState.cells.isEmpty()) {
                        for (Integer index : (Set<Integer>) transfer.changedCells.keySet()) {
                            int position = index;
                            if (position < transfer.game.boardState.cells.size()) {
                                TileData tile = (TileData) transfer.game.boardState.cells.get(position);
                                TileData pending = (TileData) transfer.changedCells.get(index);
                                Achievement effect = pending.achievement;
                                // The pending effect is cleared after it is moved, so a later run
                                // does not apply it again. markFinished() runs even if nothing moved.
                                if (effect != null) {
                                    tile.achievement = effect;
                                    pending.achievement = null;
                                }
                            }
                        }
                        transfer.markFinished();
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // Finishes a delayed weapon placement. The request holds the board controller (host),
            // player (suffix), weapon (value), target tile (source), key and mine (subject). The
            // overlay holds the placement target (host) and the two points (target and state),
            // which reach dispatchPlacement as returned by copyPoint, with false as the last
            // argument.
            case 24: {
                ReactionOverlay args = (ReactionOverlay) this.target;
                try {
                    ImageUploadCallback request = (ImageUploadCallback) args.store;
                    BoardController board = (BoardController) request.host;
                    BoardEffects placementTarget = (BoardEffects) args.host;
                    TileCell player = (TileCell) request.suffix;
                    WeaponType weapon = (WeaponType) request.value;
                    Point from = AppUtils2.copyPoint((Point) args.target);
                    Point to = AppUtils2.copyPoint((Point) args.state);
                    board.dispatchPlacement(placementTarget, player, weapon, from, to, (TileData) request.source, (Long) request.key, false);
                    // The mine is removed only after dispatchPlacement returns, and the sound plays
                    // last.
                    ArrayList mines = ((TileData) request.source).links;
                    // The null and empty checks guard the removal. ArrayList.remove(Object) leaves
                    // the list unchanged when the mine is not in it.
                    if (mines != null && !mines.isEmpty()) {
                        ((TileData) request.source).links.remove((MineSpawn) request.subject);
                    }
                    SceneController sounds = ((LiveBroadcastController) ((BoardController) request.host).context).audioManager;
                    sounds.playWeaponSounds((TileData) request.source, (WeaponType) request.value);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            case 25: {
                // The casts of the event and its parts run before the try, so a wrong target or
                // event type throws out of onFinished instead of being reported.
                KillEvent event = (KillEvent) ((GameCallback) this.target).event;
                Player victim = (Player) event.victim;
                Player killer = (Player) event.killer;
                Tile tile = (Tile) event.tile;
                LiveBoard board = (LiveBoard) event.board;
                LiveBroadcastController game = (LiveBroadcastController) board.game;
                try {
                    // The victim takes the board size as its position, is marked not alive, and
                    // records the tile's position as tilePosition.
                    victim.position = game.session.settings.boardSize;
                    victim.setAlive(false);
                    victim.tilePosition = tile.position;
                    // The killer loses one ammo, floored at 0. Ammo 3 becomes 2; ammo 0 becomes -1
                    // and is reset to 0.
                    if (--killer.ammo < 0) {
                        killer.ammo = 0;
                    }
                    board.refreshPlayer(killer);
                    // The victim is removed from the tile's kills by a PlayerPredicate of kind 1,
                    // then added to the tile's players, whose list is created on first use.
                    // pendingTarget is cleared afterwards.
                    Collection kills = tile.kills;
                    if (kills != null) {
                        kills.removeIf(new PlayerPredicate(victim, 1));
                    }
                    if (tile.players == null) {
                        tile.players = new ArrayList<>();
                    }
                    tile.players.add(victim);
                    victim.pendingTarget = null;
                    // Feedback runs only in an interactive game. The two user checks are
                    // independent, so a user who is both killer and victim gets both PlayerTask
                    // kinds, 0 then 1, and the toast names the killer. game.overlay.refresh() runs
                    // whether or not the game is interactive.
                    if (game.interactive) {
                        boolean killedByMe = killer.user.getId().equals(AppSession.instance.currentUser.getUserId());
                        LiveVideoBroadcastActivity activity = game.activity;
                        if (killedByMe) {
                            activity.runOnUiThread(new PlayerTask(board, killer, 0));
                        }
                        if (victim.user.getId().equals(AppSession.instance.currentUser.getUserId())) {
                            activity.runOnUiThread(new PlayerTask(board, victim, 1));
                            activity.showToast(AppUtils.getString(2131952150, killer.user.getName()));
                        }
                    }
                    game.overlay.refresh();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // Posts DispatchTask kind 17 to the activity's UI thread with no further check. The
            // target chain runs from the TaskHandler to its ImageLoadCallbackImpl context, then to
            // that callback's BoardController owner and the controller's LiveBroadcastController.
            case 26:
                try {
                    ((LiveBroadcastController) ((BoardController) ((ImageLoadCallbackImpl) ((app.streaming.mux.TaskHandler) this.target).context).owner).context).activity.runOnUiThread(new DispatchTask(this, 17));
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            // Posts DispatchTask kind 18 only when the game is embedded and the event's socket
            // cell belongs to the signed-in user. Otherwise nothing happens.
            case 27: {
                app.streaming.mux.TaskHandler task = (app.streaming.mux.TaskHandler) this.target;
                try {
                    ShareTaskCallback event = (ShareTaskCallback) task.context;
                    if (((LiveBroadcastController) ((BoardController) event.source).context).embedded && ((TileCell) event.socket).model.getId().equals(AppSession.instance.currentUser.getUserId())) {
                        ((LiveBroadcastController) ((BoardController) ((ShareTaskCallback) task.context).source).context).activity.runOnUiThread(new DispatchTask(this, 18));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // Kinds with no case here take a ResultListener target. The UI task is posted only when
            // its cell is the signed-in user's.
            default: {
                ResultListener event = (ResultListener) this.target;
                BoardController board = (BoardController) event.host;
                try {
                    if (((LiveBroadcastController) board.context).embedded && ((TileCell) event.target).model.getId().equals(AppSession.instance.currentUser.getUserId())) {
                        ((LiveBroadcastController) board.context).activity.runOnUiThread(new DispatchTask(this, 20));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }

    @Override
    public void onSwipeRight(MotionEvent motionevent) {
        // Forwards a right swipe to the board as direction 2; left, up and down send 1, 3 and 4,
        // and onSwipe must read the same codes. The field chain is read before the try, so a null
        // host or itemList throws to the gesture caller.
        BoardController input = ((GameDialogController) this.target).host.itemList;
        try {
            input.onSwipe(motionevent, 2);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void onSwipeLeft(MotionEvent motionevent) {
        BoardController input = ((GameDialogController) this.target).host.itemList;
        try {
            input.onSwipe(motionevent, 1);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void setPaused(boolean paused) {
        switch (kind) {
            // Ends the overlay's match, then sends the preview dialog event 2 when its time has
            // run out (time <= 0) and event 4 otherwise. For example, time 0 gives 2 and time 15
            // gives 4. The inner try keeps a dialog failure from being treated as an end-game
            // failure. ready is set after both trys, so it becomes true even when ending failed.
            case 7: {
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    holder.getOverlay().matchScreen.endGame();
                    GameDialogController dialog = holder.getPreviewOverlay().gameDialog;
                    try {
                        BaseState state = dialog.host.dialog;
                        if (state != null) {
                            dialog.onGameEvent(state.time <= 0 ? 2 : 4);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                holder.ready = true;
                return;
            }
            // Finishes the preview round with code 2 when paused and 5 otherwise, then ends the
            // session navigator's game with the same flag. ready is set true on every path.
            default: {
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    holder.getPreviewSession().controls.finishRound(paused ? 2 : 5);
                    holder.getSession().navigator.endGame(paused);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                holder.ready = true;
                return;
            }
        }
    }

    @Override
    public void onStop() {
        switch (kind) {
            // Kind 3 starts a call: createPeerConnection runs before createOffer on the same
            // session. An exception in either is reported, and nothing is retried.
            case 3: {
                StreamStarter callScreen = (StreamStarter) this.target;
                try {
                    PeerSession session = callScreen.peer;
                    session.createPeerConnection();
                    callScreen.peer.createOffer();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // Any other kind treats the target as a CameraSession and resets it.
            default: {
                CameraSession camera = (CameraSession) this.target;
                try {
                    camera.reset();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }

    @Override
    public void showView(View view, LoadCallback content) {
        try {
            ControllerHolder holder = (ControllerHolder) this.target;
            switch (kind) {
                case 7:
                    holder.previewView = view;
                    MatchScreen bridge = holder.getOverlay().matchScreen;
                    bridge.root = view;
                    view.post(new app.ui3.ActionRunnable3(bridge, 14, view, content));
                    holder.getPreviewOverlay().gameDialog.refreshDialog(false, true);
                    break;
                default:
                    holder.previewView = view;
                    app.gifts.GameHandler renderer = holder.getSession().navigator;
                    renderer.secondary = view;
                    view.post(new app.ui3.ActionRunnable3(renderer, 20, view, content));
                    holder.getPreviewSession().controls.refreshGame(true);
                    break;
            }
            holder.ready = true;
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void onSwipeUp(MotionEvent motionevent) {
        BoardController input = ((GameDialogController) this.target).host.itemList;
        try {
            input.onSwipe(motionevent, 3);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        switch (kind) {
            case 7:
                try {
                    ((ControllerHolder) this.target).getOverlay().audioController.enabled = !muted;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            default:
                try {
                    ((ControllerHolder) this.target).getSession().audioManager.enabled = !muted;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
        }
    }

    @Override
    public void refresh() {
        switch (kind) {
            case 7:
                try {
                    ((ControllerHolder) this.target).getOverlay().audioController.play("game_winner");
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            default:
                try {
                    ((ControllerHolder) this.target).getSession().audioManager.playSoundEffect("game_winner");
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
        }
    }

    @Override
    public void onSwipeDown(MotionEvent motionevent) {
        BoardController input = ((GameDialogController) this.target).host.itemList;
        try {
            input.onSwipe(motionevent, 4);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void onConfirm() {
        try {
            ((EngineHolder) ((ChatOrDialogClickListener) this.target).owner).quantityDialog.dismiss();
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Draws the whole bitmap (a null source rect) scaled into rectf on the target Canvas. A
     * recycled bitmap is skipped because Canvas.drawBitmap throws on one.
     */
    public void drawBitmapSafe(Bitmap bitmap, RectF rectf, Paint paint) {
        if (!bitmap.isRecycled()) {
            ((Canvas) this.target).drawBitmap(bitmap, null, rectf, paint);
        }
    }

    @Override
    public void fillStats(HashMap stats) {
        // Fills the stats map that parseGameState (kind 0) and parseGameSession (other kinds) read
        // back, so the keys and formats on both sides must change together.
        switch (kind) {
            // Bubble game snapshot. KEY_COLLISION is the column count of the grid's first row, so
            // the grid needs at least one row. The same first-row length is used for every row
            // below, so all rows must be that long.
            case 0: {
                StorageKeys controller = (StorageKeys) this.target;
                app.game.BoardState state = controller.context.stateHolder;
                stats.put("id", state.id);
                stats.put("time", state.time);
                stats.put("inittime", state.initTime);
                stats.put("isover", state.over);
                stats.put("isfailed", state.failed);
                PhotoTask board = state.config;
                String code = state.label;
                stats.put(StorageKeys.KEY_CODE, code);
                stats.put(StorageKeys.KEY_COLLISION, Integer.valueOf(((String[][]) board.extra)[0].length));
                stats.put(StorageKeys.KEY_MOVES, board.width);
                BubbleAnimator codec = controller.animator;
                // Shapes become {shd:[code-count,...]} with the trailing comma deleted; two shapes
                // A and B with counts 3 and 2 give {shd:[A-3,B-2]}. The values are unquoted, and
                // parseGameState reads the decoded text with Gson, whose fromJson parses
                // leniently.
                StringBuilder builder = new StringBuilder();
                builder.append("{shd:[");
                BroadcastController game = codec.gameContext;
                Map shapes = (HashMap) game.stateHolder.config.target;
                for (BubbleType shape : (Set<BubbleType>) shapes.keySet()) {
                    builder.append(shape.code);
                    builder.append("-");
                    builder.append(shapes.get(shape));
                    builder.append(",");
                }
                String encodedShapes = TextCodec.encode(builder.deleteCharAt(builder.length() - 1).append("]").append("}").toString());
                stats.put(StorageKeys.KEY_SHAPES, encodedShapes);
                // The grid becomes {mrd:[[...],[...]]} row by row, with each row's trailing comma
                // removed before its closing bracket; a 2 by 2 grid of a, b, c, d gives
                // {mrd:[[a,b],[c,d]]}. Both strings pass through TextCodec.encode, and
                // parseGameState decodes them with TextCodec.decode.
                StringBuilder cellsBuilder = new StringBuilder();
                cellsBuilder.append("{mrd:[");
                String[][] cells = (String[][]) game.stateHolder.config.extra;
                for (int row = 0; row < cells.length; row++) {
                    cellsBuilder.append("[");
                    for (int column = 0; column < cells[0].length; column++) {
                        cellsBuilder.append(cells[row][column]);
                        cellsBuilder.append(",");
                    }
                    cellsBuilder = cellsBuilder.deleteCharAt(cellsBuilder.length() - 1);
                    cellsBuilder.append("]");
                    cellsBuilder.append(",");
                }
                String encodedCells = TextCodec.encode(cellsBuilder.deleteCharAt(cellsBuilder.length() - 1).append("]").append("}").toString());
                stats.put(StorageKeys.KEY_CELLS, encodedCells);
                return;
            }
            default: {
                // Tile game snapshot. Besides the common fields, it stores the three option flags,
                // the board code, the weapon and power-up lists, the level numbers and every tile.
                SyncManager controller = (SyncManager) this.target;
                BoardState session = controller.game.boardState;
                stats.put("id", session.id);
                stats.put("time", session.time);
                stats.put("inittime", session.initTime);
                stats.put("isover", session.over);
                stats.put("isfailed", session.failed);
                BoardCallback settings = session.callback;
                stats.put(SyncManager.TIMER_ENABLED, settings.firstChecked);
                stats.put(SyncManager.SPECIAL_TILES_ENABLED, settings.thirdChecked);
                stats.put(SyncManager.ITEMS_ENABLED, settings.secondChecked);
                stats.put(SyncManager.CODE, session.label);
                // Each weapon becomes {code:[price,remaining]}, and the entries are joined with ^
                // by deleting the last one; two weapons give {a:[5,2]}^{b:[8,1]}. The key is
                // written only when at least one weapon exists, and parseGameSession splits on ^
                // to read it back. Power-ups follow the same pattern, with uses in place of
                // remaining.
                StringBuilder weaponsBuilder = new StringBuilder();
                for (WeaponType weapon : (ArrayList<WeaponType>) settings.weapons) {
                    String entry = "{" + weapon.code + ":[" + weapon.price + "," + weapon.remaining + "]}";
                    weaponsBuilder.append(entry + "^");
                }
                if (weaponsBuilder.length() > 0) {
                    weaponsBuilder.deleteCharAt(weaponsBuilder.length() - 1);
                    stats.put(SyncManager.WEAPONS, weaponsBuilder);
                }
                StringBuilder powerUpsBuilder = new StringBuilder();
                for (HealingItem powerUp : (ArrayList<HealingItem>) settings.items) {
                    String entry = "{" + powerUp.code + ":[" + powerUp.price + "," + powerUp.uses + "]}";
                    powerUpsBuilder.append(entry + "^");
                }
                if (powerUpsBuilder.length() > 0) {
                    powerUpsBuilder.deleteCharAt(powerUpsBuilder.length() - 1);
                    stats.put(SyncManager.POWER_UPS, powerUpsBuilder);
                }
                // parseGameSession restores these four numbers into a new BoardCallback: cols,
                // limit, initialLife and percent.
                stats.put(SyncManager.BOARD_SIZE, settings.cols);
                stats.put(SyncManager.MOVE_LIMIT, settings.limit);
                stats.put(SyncManager.LIFE_COUNT, settings.initialLife);
                stats.put(SyncManager.SHIELD_COUNT, settings.percent);
                TurnCodec codec = controller.store;
                StringBuilder tilesBuilder = new StringBuilder();
                // Each tile becomes one object in {tli:[...]}, starting with tpo, its index. The
                // other parts are written only when present: tsn, tst, trs and tsf for an
                // achievement, tpe for players, tde for kill pairs, tme for text and tmw for
                // mines. parseGameSession hands each object to TurnCodec.parseTurn.
                tilesBuilder.append("{tli:[");
                for (TileData tile : (ArrayList<TileData>) codec.game.boardState.cells) {
                    StringBuilder tileBuilder = StringMathUtils.newBuilder("{tpo:");
                    tileBuilder.append(tile.index);
                    if (tile.achievement != null) {
                        tileBuilder.append(",tsn:");
                        tileBuilder.append(tile.achievement.name);
                        tileBuilder.append(",tst:");
                        tileBuilder.append(tile.achievement.level);
                        // trs adds 300 ms before the whole-second division, so 1700 ms elapsed
                        // gives 2 and 1600 ms gives 1.
                        tileBuilder.append(",trs:");
                        // Seconds since the effect started, rounded.
                        tileBuilder.append((System.currentTimeMillis() - tile.achievement.time + 300L) / 1000L);
                        tileBuilder.append(",tsf:");
                        tileBuilder.append(tile.achievement.count);
                    }
                    ArrayList players = tile.cells;
                    if (players != null && !players.isEmpty()) {
                        tileBuilder.append(",tpe:[");
                        for (TileCell player : (ArrayList<TileCell>) tile.cells) {
                            tileBuilder.append(TurnCodec.serializePlayer(player));
                            tileBuilder.append(",");
                        }
                        tileBuilder.deleteCharAt(tileBuilder.length() - 1);
                        tileBuilder.append("]");
                    }
                    List kills = tile.children;
                    if (kills != null && !kills.isEmpty()) {
                        androidx.constraintlayout.motion.widget.a_2.A(tileBuilder, ",", "tde", ":", "[");
                        // Each kill pair is written as {tki:from,tkl:to}, and each side is
                        // serialized the same way as a player in tpe.
                        for (TileSwap kill : (ArrayList<TileSwap>) tile.children) {
                            tileBuilder.append("{");
                            tileBuilder.append("tki");
                            tileBuilder.append(":");
                            tileBuilder.append(TurnCodec.serializePlayer(kill.from));
                            tileBuilder.append(",");
                            tileBuilder.append("tkl");
                            tileBuilder.append(":");
                            tileBuilder.append(TurnCodec.serializePlayer(kill.to));
                            tileBuilder.append("}");
                            tileBuilder.append(",");
                        }
                        tileBuilder.deleteCharAt(tileBuilder.length() - 1);
                        tileBuilder.append("]");
                    }
                    if (!AppUtils.isEmpty(tile.text)) {
                        tileBuilder.append(",");
                        tileBuilder.append("tme");
                        tileBuilder.append(":");
                        tileBuilder.append(tile.text);
                    }
                    ArrayList mines = tile.links;
                    if (mines != null && !mines.isEmpty()) {
                        androidx.constraintlayout.motion.widget.a_2.A(tileBuilder, ",", "tmw", ":", "[");
                        for (MineSpawn mine : (ArrayList<MineSpawn>) tile.links) {
                            Long end = mine.endKey;
                            Long start = mine.startKey;
                            WeaponType weapon = mine.kind;
                            // Armed mines get SyncManager.BONUS_KEY with ":1}" (fire mode code 1) after their time
                            // range. Unarmed mines carry only the weapon name with start and end.
                            tileBuilder.append(mine.mode != null
                                    ? StringMathUtils.appendTwoStrings(new StringBuilder("{").append(weapon.key).append(":[").append(start)
                                    .append(",").append(end).append("],"), SyncManager.BONUS_KEY, ":1}")
                                    : "{" + weapon.key + ":[" + start + "," + end + "]}");
                            tileBuilder.append(",");
                        }
                        tileBuilder.deleteCharAt(tileBuilder.length() - 1);
                        tileBuilder.append("]");
                    }
                    tilesBuilder.append(tileBuilder.append("}").toString());
                    tilesBuilder.append(",");
                }
                tilesBuilder.deleteCharAt(tilesBuilder.length() - 1);
                String tilesJson = tilesBuilder.append("]").append("}").toString();
                stats.put(SyncManager.TILES, tilesJson);
                return;
            }
        }
    }

    @Override
    public void onDataReceived(Member user, String event, HashMap data) {
        switch (kind) {
            // Bubble game. Events other than "player" are ignored. Type 0 hands the map to
            // submitResult. Type 1 plays the reply sound and posts a GameLayout with the sender,
            // score and optional time to the UI thread as ActionRunnable kind 24. Any other type
            // is ignored.
            case 0: {
                StorageKeys controller = (StorageKeys) this.target;
                try {
                    if (!"player".equals(event)) {
                        return;
                    }
                    int eventType = Integer.parseInt(String.valueOf(data.get(StorageKeys.KEY_PAUSE)));
                    BroadcastController game = controller.context;
                    if (eventType == 0) {
                        game.streamBinding.submitResult(user, data);
                        return;
                    }
                    if (eventType == 1) {
                        game.audioController.playSound(0, "asset:///game/candy/sounds/new_reply.ogg");
                        GameLayout update = new GameLayout();
                        update.host = user;
                        // KEY_POSITION is required. If it is missing, toString throws after the
                        // sound has already played; the catch reports it and no update is posted.
                        update.position = Integer.parseInt(data.get(StorageKeys.KEY_POSITION).toString());
                        String timeKey = StorageKeys.KEY_TITLE;
                        // The time is optional, and update.points keeps its default when it is absent.
                        if (data.get(timeKey) != null) {
                            update.points = Integer.parseInt(data.get(timeKey).toString());
                        }
                        game.activity.runOnUiThread(new ActionRunnable(controller, update, 24));
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            // The overlay kind passes every event, player or not, to its match state.
            case 7:
                try {
                    ((ControllerHolder) this.target).getOverlay().matchState.onMessage(user, event, data);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            default: {
                boolean isPlayer = "player".equals(event);
                boolean bothIdle = false;
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    // bothIdle is true only for a "player" event when neither side's popup is
                    // open. A side with no popup counts as closed.
                    if (isPlayer) {
                        PopupHolder primaryPopup = holder.getPreviewSession().overlay.popup;
                        if (primaryPopup != null ? !((Popup) primaryPopup.content).isOpen() : true) {
                            PopupHolder secondaryPopup = holder.getSession().overlay.popup;
                            bothIdle = secondaryPopup != null ? !((Popup) secondaryPopup.content).isOpen() : true;
                        } else {
                            bothIdle = false;
                        }
                        if (bothIdle) {
                            // Whichever side already shows its result dialog is paused first. The
                            // session order given to applyStateChanges swaps to match.
                            Dialog resultDialog = holder.getPreviewSession().controls.dialog;
                            if (resultDialog != null && resultDialog.isShowing()) {
                                holder.getPreviewSession().presenter.pauseGame();
                                holder.getPreviewSession().controls.applyStateChanges(false, holder.getPreviewSession().boardState, holder.getSession().boardState);
                            } else {
                                holder.getSession().presenter.pauseGame();
                                holder.getPreviewSession().controls.applyStateChanges(false, holder.getSession().boardState, holder.getPreviewSession().boardState);
                            }
                        }
                    }
                    // The session publisher always receives the event, with bothIdle as its record
                    // flag, so applySync runs only when both popups were closed. The preview
                    // publisher also gets the event when the preview controls report the map as a
                    // pending purchase.
                    holder.getSession().publisher.dispatchPlayerEvent(user, event, data, bothIdle);
                    if (holder.getPreviewSession().controls.isPendingPurchase(data)) {
                        holder.getPreviewSession().publisher.dispatchPlayerEvent(user, event, data, bothIdle);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }

    @Override
    public BaseState getPanel() {
        switch (kind) {
            case 7: {
                BoardSnapshot state;
                try {
                    state = ((ControllerHolder) this.target).getOverlay().dialog;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    state = null;
                }
                return state;
            }
            default: {
                BoardState session;
                try {
                    session = ((ControllerHolder) this.target).getSession().boardState;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                    session = null;
                }
                return session;
            }
        }
    }

    @Override
    public void onError(Object target) {
        // Shows the credential error's localized message as a toast. The casts and the toast run
        // outside any try.
        GetCredentialException e = (GetCredentialException) target;
        ((GoogleSignInClickListener) this.target).loginActivity.showToast(e.getLocalizedMessage());
    }

    @Override
    public void onResult(Object target) {
        GetCredentialResponse result = (GetCredentialResponse) target;
        SecureConfigReader login = ((GoogleSignInClickListener) this.target).loginHandler;
        try {
            if (result != null) {
                Credential credential = result.getCredential();
                if (credential instanceof CustomCredential) {
                    if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                        GoogleIdTokenCredential googleIdToken;
                        try {
                            googleIdToken = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
                        } catch (Exception e) {
                            ((LoginActivity) login.host).showToast("Received an invalid google id token response " + e.getMessage());
                            googleIdToken = null;
                        }
                        if (googleIdToken != null) {
                            ((LoginActivity) login.host).runOnUiThread(new UiTaskRunnable(login, googleIdToken, 7));
                        }
                    }
                } else {
                    ((LoginActivity) login.host).showToast("Google login account data error");
                }
            } else {
                ((LoginActivity) login.host).showToast("Google login access error");
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    @Override
    public void onStatsDelivered(RTCStatsReport stats) {
        // Turns WebRTC stats into a silent or sounding state. Only audio entries of type
        // media-source or inbound-rtp with a non-blank totalAudioEnergy count. That value
        // accumulates, so the difference from the last reading measures new audio.
        StatsCollector monitor = (StatsCollector) this.target;
        try {
            for (RTCStats stat : stats.getStatsMap().values()) {
                if ("media-source".equals(stat.getType()) || "inbound-rtp".equals(stat.getType())) {
                    if ("audio".equals(stat.getMembers().get("kind"))) {
                        Object energy = stat.getMembers().get("totalAudioEnergy");
                        if (!AppUtils.isBlank(energy)) {
                            float totalEnergy = Float.parseFloat(energy.toString());
                            float delta = totalEnergy - monitor.lastAudioEnergy;
                            // No growth in the accumulated audio energy means silence.
                            boolean silent = AppUtils2.roundTo(delta, 3) <= 0.0F;
                            // The reading is saved even when no change is reported. Every matching
                            // entry in one report updates this same field, in the map's iteration
                            // order.
                            monitor.lastAudioEnergy = totalEnergy;
                            // The listener is told only when silent differs from microphoneOn,
                            // through a ResultCallback2 of kind 1 carrying this relay and the new
                            // state. microphoneOn is not changed here.
                            if (monitor.microphoneOn != silent) {
                                SeatUpdateListener listener = monitor.listener;
                                if (listener != null) {
                                    listener.onSeatUpdate(silent, new ResultCallback2(1, this, silent));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Reported with false as the second argument, unlike the other catches. statsPending
            // is cleared in finally, so it is reset on every path, including a failed parse.
            CrashReporter.instance.report(e, false);
        } finally {
            monitor.statsPending = false;
        }
    }

    public app.game.BoardState parseGameState(app.game.BoardState currentBoard, HashMap map) {
        // Reads back the map that fillStats writes for kind 0, into the given state or a new one.
        // id and KEY_MOVES are parsed outside any try, so a missing or non-numeric value throws to
        // the caller. The grid and the shapes each have their own try, so a failure leaves that
        // part null while the rest still loads.
        StorageKeys controller = (StorageKeys) this.target;
        if (currentBoard == null) {
            currentBoard = new app.game.BoardState();
        }
        currentBoard.id = Long.parseLong(String.valueOf(map.get("id")));
        currentBoard.time = IndexUtils.getMapInt("time", map);
        currentBoard.initTime = IndexUtils.getMapInt("inittime", map);
        currentBoard.setOver(Boolean.valueOf(String.valueOf(map.get("isover"))));
        currentBoard.failed = Boolean.valueOf(String.valueOf(map.get("isfailed")));
        currentBoard.label = (String) map.get(StorageKeys.KEY_CODE);
        PhotoTask board = new PhotoTask(0);
        currentBoard.config = board;
        // The column count written as KEY_COLLISION is not read back here; the grid below carries
        // the row lengths.
        board.width = Integer.parseInt((String) map.get(StorageKeys.KEY_MOVES));
        String cellsJson = TextCodec.decode((String) map.get(StorageKeys.KEY_CELLS));
        HashMap shapes = null;
        String[][] cells;
        try {
            // Gson's fromJson is lenient, so the unquoted cell values written by fillStats parse.
            // Each row keeps its own length.
            JsonArray asJsonArray = new Gson().fromJson(cellsJson, JsonObject.class).getAsJsonArray("mrd");
            cells = new String[asJsonArray.size()][];
            for (int i = 0; i < asJsonArray.size(); i++) {
                JsonArray rowArray = asJsonArray.get(i).getAsJsonArray();
                cells[i] = new String[rowArray.size()];
                for (int j = 0; j < rowArray.size(); j++) {
                    cells[i][j] = rowArray.get(j).getAsString();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
            cells = null;
        }
        board.extra = cells;
        String shapesJson = TextCodec.decode((String) map.get(StorageKeys.KEY_SHAPES));
        try {
            HashMap parsed = new HashMap<>();
            JsonArray asJsonArray = new Gson().fromJson(shapesJson, JsonObject.class).getAsJsonArray("shd");
            for (int i = 0; i < asJsonArray.size(); i++) {
                String entry = asJsonArray.get(i).getAsString();
                // Each entry is split at its first hyphen, so "x-12" gives code x and count 12. An
                // entry with no hyphen makes indexOf return -1, substring then throws, and the
                // catch drops the whole shape map.
                String shapeCode = entry.substring(0, entry.indexOf("-"));
                String count = entry.substring(entry.indexOf("-") + 1);
                parsed.put(BubbleType.fromCode(shapeCode), Integer.parseInt(count));
            }
            shapes = parsed;
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
        // The shooter counts stay null when the shapes payload fails to parse.
        board.target = shapes;
        // The parsed state is loaded into the running game before it is returned. A passed-in
        // state is overwritten in place and gets a new level config each time.
        controller.context.pendingActions.fillBlockList(currentBoard);
        return currentBoard;
    }

    @Override
    public void onCancel() {
        // Closes the quantity dialog and sends the purchase through the game's publisher relay,
        // whose target must be the SyncManager that sendChatMessage casts. The type comes from the
        // request's item and the name from extra. quantity is screen.level, and cost is unit
        // amount times quantity; for example, amount 50 and quantity 3 send cost 150. The dialog
        // is dismissed before the send, so it stays closed if the send fails.
        ChatOrDialogClickListener request = (ChatOrDialogClickListener) this.target;
        EngineHolder screen = (EngineHolder) request.owner;
        try {
            screen.quantityDialog.dismiss();
            EventRelay relay = screen.owner.publisher;
            String type = (String) request.item;
            String itemName = (String) request.extra;
            int quantity = screen.level;
            relay.sendChatMessage(quantity, request.amount * quantity, type, itemName);
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
        }
    }

    /**
     * Kind 5 only hops to the UI thread, and that call is not wrapped in a try. Other kinds (12, the
     * candy codec's queued member update) play the update on the match screen directly.
     */
    @Override
    public void accept(OverlayItem update) {
        switch (kind) {
            case 5:
                ((BroadcastOverlayController) ((EventRelay) this.target).target).activity.runOnUiThread(new UiTaskRunnable(this, update, 1));
                return;
            default:
                try {
                    ((MatchStateCodec) this.target).app.matchScreen.startAnimation(update.model, update.extras);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
        }
    }

    @Override
    public void hide() {
        switch (kind) {
            case 7:
                try {
                    ((ControllerHolder) this.target).getOverlay().audioController.play("game_failure");
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            default:
                try {
                    ((ControllerHolder) this.target).getSession().audioManager.playSoundEffect("game_failure");
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
        }
    }

    @Override
    public void reset() {
        switch (kind) {
            case 7: {
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    holder.getOverlay().matchScreen.restart();
                    holder.getPreviewOverlay().gameDialog.refreshDialog(false, false);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            default: {
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    holder.getSession().navigator.refreshGame();
                    holder.getPreviewSession().controls.refreshGame(false);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }

    @Override
    public void setFlags(boolean local, boolean remote) {
        // Ends a game. When detachViews is set and remote is true, the preview view and both
        // dialog root views are first removed from their parents; null views and views without a
        // parent are skipped. The match is then ended, and the dialog gets event 5 (finishRound(6)
        // in the default branch). For remote, its dialog is also dismissed. A dialog failure is
        // caught separately, so ready is still cleared after it.
        switch (kind) {
            case 7: {
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    if (holder.options.detachViews && remote) {
                        View primaryView = holder.getPreviewOverlay().gameDialog.rootView;
                        View secondaryView = holder.getOverlay().gameDialog.rootView;
                        View gameView = holder.previewView;
                        if (gameView != null && gameView.getParent() != null) {
                            ((ViewGroup) gameView.getParent()).removeView(gameView);
                        }
                        if (primaryView != null && primaryView.getParent() != null) {
                            ((ViewGroup) primaryView.getParent()).removeView(primaryView);
                        }
                        if (secondaryView != null && secondaryView.getParent() != null) {
                            ((ViewGroup) secondaryView.getParent()).removeView(secondaryView);
                        }
                    }
                    // The session ends only when remote is true. active is cleared only when
                    // endM() returned without throwing.
                    holder.getOverlay().matchScreen.endM(local, remote);
                    GameDialogController dialog = holder.getPreviewOverlay().gameDialog;
                    try {
                        dialog.onGameEvent(5);
                        if (remote) {
                            dialog.dialog.dismiss();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                    }
                    holder.ready = false;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
            default: {
                ControllerHolder holder = (ControllerHolder) this.target;
                try {
                    if (holder.options.detachViews && remote) {
                        View primaryView = holder.getPreviewSession().controls.getRootView();
                        View secondaryView = holder.getSession().controls.getRootView();
                        View gameView = holder.previewView;
                        if (gameView != null && gameView.getParent() != null) {
                            ((ViewGroup) gameView.getParent()).removeView(gameView);
                        }
                        if (primaryView != null && primaryView.getParent() != null) {
                            ((ViewGroup) primaryView.getParent()).removeView(primaryView);
                        }
                        if (secondaryView != null && secondaryView.getParent() != null) {
                            ((ViewGroup) secondaryView.getParent()).removeView(secondaryView);
                        }
                    }
                    holder.getSession().navigator.stopGame(local, remote);
                    EngineHolder screen = holder.getPreviewSession().controls;
                    try {
                        screen.finishRound(6);
                        if (remote) {
                            screen.dialog.dismiss();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                    }
                    holder.ready = false;
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }

    @Override
    public void onSuccess(int cost) {
        // Every kind, whether 9, 16 or any other, passes the cost to the target CallbackHandler's
        // onSuccesfull in the same way.
        switch (kind) {
            case 9:
                try {
                    ((CallbackHandler) this.target).onSuccesfull(cost);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            case 16:
                try {
                    ((CallbackHandler) this.target).onSuccesfull(cost);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            default:
                try {
                    ((CallbackHandler) this.target).onSuccesfull(cost);
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
        }
    }

    public BoardState parseGameSession(BoardState currentBoard, HashMap map) {
        // Reads back the map that the default fillStats branch writes, into the given state or a
        // new one, always with a new BoardCallback. id, MOVE_LIMIT, BOARD_SIZE, LIFE_COUNT and
        // SHIELD_COUNT are parsed outside any try, so a missing one throws to the caller. Unlike
        // parseGameState, the result is returned without being loaded into the running game.
        SyncManager controller = (SyncManager) this.target;
        if (currentBoard == null) {
            currentBoard = new BoardState();
        }
        currentBoard.id = Long.parseLong(String.valueOf(map.get("id")));
        currentBoard.time = IndexUtils.getMapInt("time", map);
        currentBoard.initTime = IndexUtils.getMapInt("inittime", map);
        currentBoard.setOver(Boolean.valueOf(String.valueOf(map.get("isover"))));
        currentBoard.failed = Boolean.valueOf(String.valueOf(map.get("isfailed")));
        currentBoard.label = (String) map.get(SyncManager.CODE);
        BoardCallback settings = new BoardCallback();
        currentBoard.callback = settings;
        settings.limit = Integer.parseInt((String) map.get(SyncManager.MOVE_LIMIT));
        settings.cols = Integer.parseInt((String) map.get(SyncManager.BOARD_SIZE));
        settings.initialLife = Integer.parseInt((String) map.get(SyncManager.LIFE_COUNT));
        settings.percent = Integer.parseInt((String) map.get(SyncManager.SHIELD_COUNT));
        // The timer flag has no presence check. A missing TIMER_ENABLED becomes "null", which
        // Boolean.valueOf reads as false.
        settings.firstChecked = Boolean.valueOf(String.valueOf(map.get(SyncManager.TIMER_ENABLED)));
        String key = SyncManager.SPECIAL_TILES_ENABLED;
        // When these keys are absent, the defaults of a fresh BoardCallback stay in place.
        if (map.containsKey(key)) {
            settings.thirdChecked = Boolean.valueOf(String.valueOf(map.get(key)));
        }
        key = SyncManager.ITEMS_ENABLED;
        if (map.containsKey(key)) {
            settings.secondChecked = Boolean.valueOf(String.valueOf(map.get(key)));
        }
        // Weapons and items always start as new empty lists, so a passed-in state loses its old
        // ones even when the map has no entries.
        settings.weapons = new ArrayList<>();
        settings.items = new ArrayList<>();
        key = SyncManager.WEAPONS;
        if (map.containsKey(key)) {
            // The string is split on ^, the separator fillStats puts between entries, and each
            // entry is parsed by WeaponType.parse with true.
            for (String entry : ((String) map.get(key)).split("\\^")) {
                settings.weapons.add(WeaponType.parse(entry, true));
            }
        }
        key = SyncManager.POWER_UPS;
        if (map.containsKey(key)) {
            String powerUps = (String) map.get(key);
            // An empty POWER_UPS string is skipped, so no item is parsed from it.
            if (!AppUtils.isEmpty(powerUps)) {
                for (String entry : powerUps.split("\\^")) {
                    settings.items.add(HealingItem.fromJson(entry, true));
                }
            }
        }
        String tilesJson = (String) map.get(SyncManager.TILES);
        TurnCodec codec = controller.store;
        ArrayList list;
        try {
            list = new ArrayList<>();
            // org.json's tokener accepts the unquoted keys and values that fillStats writes. If
            // any tile fails to parse, or TILES is missing, the cells become null instead of
            // keeping the tiles parsed so far.
            JSONArray jsonArray = new JSONObject(tilesJson).getJSONArray("tli");
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(codec.parseTurn(jsonArray.getJSONObject(i)));
            }
        } catch (Exception e) {
            CrashReporter.instance.report(e, true);
            list = null;
        }
        currentBoard.cells = list;
        return currentBoard;
    }

    @Override
    public void update() {
        // Opens the game dialog: the preview overlay's dialog for kind 7, or the preview controls'
        // dialog otherwise.
        switch (kind) {
            case 7:
                try {
                    ((ControllerHolder) this.target).getPreviewOverlay().gameDialog.showDialog();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            default:
                try {
                    ((ControllerHolder) this.target).getPreviewSession().controls.openGameDialog();
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
        }
    }

    @Override
    public void onItemClick(int viewId) {
        switch (kind) {
            // Team row clicks. One view id removes the row from its container and its GroupInfo
            // (the view's tag) from the team list, then redraws the teams. Three other ids send
            // join, leave or cancel requests for the row's group, with no pending request. Any
            // other id does nothing.
            case 15: {
                ClickHandler2 row = (ClickHandler2) this.target;
                TeamPanel panel = (TeamPanel) row.owner;
                if (viewId == 2131363629) {
                    try {
                        View rowView = (View) row.anchor;
                        ((LinearLayout) row.container).removeView(rowView);
                        ((ArrayList) panel.model.teamState.host).remove((GroupInfo) rowView.getTag());
                        panel.refreshTeams();
                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                    }
                } else {
                    try {
                        GroupInfo group = (GroupInfo) row.host;
                        if (viewId == 2131363626) {
                            panel.model.teamState.sendTeamUpdate(group, RequestType.REQ_JOIN, null);
                        } else if (viewId == 2131363627) {
                            panel.model.teamState.sendTeamUpdate(group, RequestType.REQ_LEAVE, null);
                        } else if (viewId == 2131363625) {
                            panel.model.teamState.sendTeamUpdate(group, RequestType.REQ_CANCEL, null);
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.report(e, true);
                    }
                }
                return;
            }
            // Member row clicks. One id sends REM_USER and another sends REQ_LEAVE, each with the
            // row's group and PendingRequest. Other ids do nothing.
            default: {
                MultiClickListener row = (MultiClickListener) this.target;
                try {
                    if (viewId == 2131363628) {
                        ((TeamPanel) row.owner).model.teamState.sendTeamUpdate((GroupInfo) row.context, RequestType.REM_USER, (PendingRequest) row.argument);
                    } else if (viewId == 2131363627) {
                        ((TeamPanel) row.owner).model.teamState.sendTeamUpdate((GroupInfo) row.context, RequestType.REQ_LEAVE, (PendingRequest) row.argument);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.report(e, true);
                }
                return;
            }
        }
    }

    /**
     * Builds action 8 (match end) with the player's stats and RESULT as a Boolean. player must be
     * non-null, since there is no fallback as in sendMove.
     */
    public void sendMatchEnd(TileCell player, boolean result) {
        SyncManager controller = (SyncManager) this.target;
        HashMap hashMap = new HashMap();
        LiveBroadcastController game = controller.game;
        hashMap.put("id", game.boardState.id);
        hashMap.put(SyncManager.KEY_ACTION, Integer.valueOf(8));
        hashMap.put(SyncManager.KEY_SCORE, player.level);
        hashMap.put(SyncManager.KEY_HEALTH, player.column);
        hashMap.put(SyncManager.KEY_CAPTURES, player.row);
        hashMap.put(SyncManager.KEY_KILLS, player.size);
        hashMap.put(SyncManager.KEY_BONUS, player.index);
        hashMap.put(SyncManager.RESULT, Boolean.valueOf(result));
        game.holder.options.sendPlayerState(hashMap);
    }
}
