/*
 * Resolves one turn of an 8-by-8 match board and builds the timed frames that animate it, keeping
 * the pass's state in instance fields that every step shares. trySwap describes the swap in a
 * BoardController and enqueues a BatchRunnable with it. swapTiles animates the exchange, and
 * processMatches activates matched and special tiles through activateSpecialTile and setTileState
 * before resolveTileChanges works out the falling, spawned and upgraded pieces. scheduleAnimations
 * stamps the frames with absolute start times and hands them, with a follow-up runnable, to the
 * session's render thread. applyChanges writes the computed pieces into the board, and
 * advanceState then either starts another cascade or ends the turn through a ResultCallback. The
 * host stores each cascade's new pieces under moveIndex in the level state, and guests look them
 * up in the sheet's maps under the same index.
 */
package app.effects;

import app.ui.MatchScreen;

import app.bubble.EventRelay;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.os.VibrationEffect;
import android.widget.RelativeLayout;

import app.bubble2.BoardController;
import app.bubble2.DrawTask;
import app.bubble2.ParticleEffect2;
import app.bubble2.RecordComparator;
import app.callback.ImageLoader;
import app.callback.ResultCallback;
import app.customgame.BroadcastOverlayController;
import app.customgame.GameDialogController;
import app.customgame.OverlayTask;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.json.AppUtils2;
import app.tiles.UiTaskRunnable;
import app.ui3.GameOverlayController;
import app.ui3.IndexUtils;
import app.ui3.TaskHandler;
import app.ui4.LottieLoader;
import app.ui4.ViewConfig;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import game.board.BoardSnapshot;
import game.board.LevelState;
import game.board.MarkerType;
import game.board.Piece;
import game.board.PieceKind;
import game.board.Tile;
import game.board.TooltipOverlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class GameConstants {
    public static final long DELAY_C = 18;
    public static final long DELAY_D = 18;
    /**
     * Duration stamped on every frame of createStripeEffect's falling animation;
     * scheduleAnimations later uses it as the spacing between slots before overwriting it.
     */
    public static final long DELAY_A = 18;
    /**
     * One potential move chosen at random by refreshBoard, held as a list of SlotState cells; it
     * is replaced and cleared only while threadLock is held.
     */
    public List pendingMatches;
    public static final long DELAY_F = 18;
    /**
     * Named runnables queued during a pass under keys such as "playOnMatch,"; putting the same key
     * again replaces the earlier runnable, so each key runs at most once per runPendingActions
     * call.
     */
    public HashMap pendingActions;
    /**
     * Cascade counter that advanceState raises before each further pass; the host stores the
     * pieces spawned and upgraded in that pass under it, and guests look them up under it.
     */
    public int moveIndex;
    public int cascadeCount;
    public Random random;
    /**
     * Set by the host when a swap animation starts; reset(true) clears it while holding stateLock.
     */
    public boolean busy;
    // Set when the running move sequence is to be cancelled; cleared when a new one starts.
    public boolean cancelRequested;
    public Object stateLock;
    /**
     * Maps a board index to the new piece that drops into that cell from above the board;
     * resolveTileChanges fills it and applyChanges writes it into the board.
     */
    public HashMap spawnedTiles;
    /**
     * Number of reshuffles refreshBoard has made without finding a move; it returns to 0 once a
     * move is found, and at 64 refreshBoard stops shuffling and shows a failure message.
     */
    public int shuffleAttempts;
    /**
     * Columns already swept by a vertical striped tile in the current pass, so a second striped
     * tile in the same column records its combo without sweeping again; processMatches empties it.
     */
    public ArrayList stripedColumns;
    /**
     * Thread running AnimationTask kind 3, started by refreshBoard only when none exists;
     * stopThread interrupts it and sets the field back to null under threadLock.
     */
    public Thread animationThread;
    public BroadcastOverlayController game;
    /**
     * Maps a destination index to the existing piece that falls into it, built by
     * resolveTileChanges; applyChanges writes these before the spawned pieces.
     */
    public HashMap replacedTiles;
    /**
     * Cell passed to registerCombo when the third distinct combo kind of the pass is added;
     * applyChanges builds combo frames there only while it is set.
     */
    public SlotState lastCombo;
    public static final long DELAY_E = 18;
    public long lastMoveTime;
    /**
     * Maps a cleared index to the special piece created there; applyChanges writes these last, so
     * at an index that also received a falling or spawned piece the upgraded piece is the one
     * kept.
     */
    public HashMap upgradedTiles;
    /**
     * Distinct ComboType values of the current pass in first-seen order; registerCombo creates it
     * lazily and processMatches empties it.
     */
    public ArrayList comboKinds;
    public static final long DELAY_G = 18;
    public static final long DELAY_H = 18;
    /**
     * Waveform built on first use by vibrate and reused afterwards.
     */
    public VibrationEffect vibrationEffect;
    /**
     * Board view whose surface state is marked dirty, under that state's own lock, when a swap or
     * a pass starts.
     */
    public CanvasTarget callback;
    public ClearFlagTask clearFlagTask;
    /**
     * Guests store the session handler's width here at the start of each processMatches pass.
     */
    public int savedValue;
    public boolean received;
    public static final long DELAY_B = 18;
    /**
     * Set when a special tile activates or a match unit has four or more cells; only reset clears
     * it.
     */
    public boolean specialCreated;
    public static final int NO_VALUE = 0;
    // The key effect frames keep their loaded size (SpriteFrameLoader.loadCandySuccessKeyFrames).
    public static final int KEY_FRAME_SCALE = 1;
    /**
     * Chooses advanceState's end-of-turn branch: while false a missing key is spawned, while true
     * a missing key ends the turn with TRUE. reset sets it back to false.
     */
    public boolean locked;
    public ArrayList stripedRows;

    /**
     * Frames built by the current step; each step clears it before adding and hands it to
     * scheduleAnimations, which queues the frame objects themselves.
     */
    public ArrayList animations;
    /**
     * Guards pendingMatches and animationThread.
     */
    public Object threadLock;

    /**
     * Commits one pass to the board and plays the effects of what it created. Replaced pieces are
     * written before spawned ones and upgraded ones last, and the combo and upgrade frames share
     * one base time. When frames were scheduled the method returns without calling advanceState,
     * leaving an ActionRunnable queued alongside them; when nothing could be scheduled, or there
     * was nothing to show, advanceState runs at once. Any exception is logged and ends the pass
     * here.
     */
    public static void applyChanges(GameConstants constants, EventRelay imageLoaderHolder) {
        try {
            BroadcastOverlayController boardController = constants.game;
            final HashMap replaced = constants.replacedTiles;
            for (final Integer idx : (Set<Integer>) replaced.keySet()) {
                boardController.dialog.tiles.set(idx, (Piece) replaced.get(idx));
            }

            final HashMap spawned = constants.spawnedTiles;
            for (final Integer idx : (Set<Integer>) spawned.keySet()) {
                boardController.dialog.tiles.set(idx, (Piece) spawned.get(idx));
            }

            final long baseTime = DateUtils.generateId();

            ArrayList anims = constants.animations;
            anims.clear();
            // Combo frames need lastCombo, which registerCombo sets only once three distinct kinds
            // were seen; only the first kind's frames and action are added, and the action is
            // stored under that kind's own key.
            if (constants.lastCombo != null && constants.comboKinds != null && !constants.comboKinds.isEmpty()) {
                ComboType firstCombo = (ComboType) constants.comboKinds.get(0);
                anims.addAll(boardController.paintStyles.buildComboItems(constants.lastCombo, baseTime, firstCombo));
                constants.pendingActions.put(firstCombo.actionKey, new UiTaskRunnable(constants, firstCombo, 4));
            }

            final HashMap upgraded = constants.upgradedTiles;

            if (upgraded.size() > 0 || !anims.isEmpty()) {
                // Each upgraded piece replaces the board piece and plays a creation sound chosen
                // by its kind; kinds other than color bomb, striped and wrapped play none.
                if (upgraded.size() > 0) {
                    for (final Integer idx : (Set<Integer>) upgraded.keySet()) {
                        Piece piece = (Piece) upgraded.get(idx);
                        boardController.dialog.tiles.set(idx, piece);
                        if (PieceKind.COLOR_BOMB.equals(piece.pieceType.pieceKind)) {
                            boardController.audioController.play("multicolor_created");
                        } else if (PieceKind.STRIPED_HORIZONTAL.equals(piece.pieceType.pieceKind) || PieceKind.STRIPED_VERTICAL.equals(piece.pieceType.pieceKind)) {
                            boardController.audioController.play("stride_created");
                        } else if (PieceKind.WRAPPED.equals(piece.pieceType.pieceKind)) {
                            boardController.audioController.play("wrapped_created");
                        }
                    }
                    anims.addAll(boardController.paintStyles.buildItemsForMap(upgraded, baseTime));
                }
                // scheduleAnimations queues nothing for an empty list (no frames were built), and
                // then the next step runs at once.
                if (!constants.scheduleAnimations(anims, new ActionRunnable(constants, imageLoaderHolder, 1))) {
                    constants.advanceState(imageLoaderHolder);
                }
                return;
            }
            constants.advanceState(imageLoaderHolder);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Rebuilds the level state from a swap: the recorded spawn and upgrade maps and the pending
     * list are emptied, the swap's two board indices are stored as targetScore and score, and a
     * copyTile copy of every board piece is appended to pendingBoosts in board order.
     */
    public static void restoreState(GameConstants constants, BoardController swap) {
        BroadcastOverlayController game = constants.game;
        GameDialogController router = game.gameDialog;
        LevelState gameState = router.gameState;
        if (gameState != null) {
            gameState.scoreByType.clear();
            router.gameState.counts.clear();
            router.gameState.pendingBoosts.clear();
        }

        GameDialogController router2 = game.gameDialog;
        LevelState state = router2.gameState;
        state.targetScore = swap.touchX;
        state.score = swap.touchY;
        state.pendingBoosts.clear();
        for (final Piece tile : (ArrayList<Piece>) game.dialog.tiles) {
            router2.gameState.pendingBoosts.add(copyTile(tile));
        }
    }

    /**
     * Starts a move from the two board indices held in the overlay's sheet as targetScore and
     * score. The BoardController built here carries the two pieces in context and lock and their
     * indices in touchX and touchY, which swapTiles reads back. When swapPieces or the session
     * handler's drain returns false, imageLoaderHolder is notified and nothing is queued.
     */
    public static void trySwap(GameConstants constants, EventRelay imageLoaderHolder) {
        BroadcastOverlayController overlay = constants.game;
        Piece first = (Piece) overlay.dialog.tiles.get(overlay.sheet.targetScore);
        Piece second = (Piece) overlay.dialog.tiles.get(overlay.sheet.score);
        LevelState sheet = overlay.sheet;
        int firstIndex = sheet.targetScore;
        int secondIndex = sheet.score;
        BoardController board = overlay.itemList;

        final BoardController swap = new BoardController();
        swap.context = first;
        swap.lock = second;
        swap.touchX = firstIndex;
        swap.touchY = secondIndex;
        // The matches are collected from this swap description before swapPieces is called, and
        // travel with it to the BatchRunnable.
        final ArrayList combos = board.collectSwapMatches(swap);
        if (!board.swapPieces(swap)) {
            constants.notifyDone(imageLoaderHolder);
            return;
        }
        SurfaceRenderer msgs = overlay.sessionHandler;
        if (!msgs.drain(false)) {
            constants.notifyDone(imageLoaderHolder);
            return;
        }
        msgs.enqueue(new BatchRunnable(constants, swap, combos, imageLoaderHolder));
    }

    /**
     * Copies only scale, power and pieceType; bounds, bitmap and the flags are not copied.
     */
    public static Piece copyTile(Piece old) {
        Piece copy = new Piece();
        copy.scale = old.scale;
        copy.power = old.power;
        copy.pieceType = old.pieceType;
        return copy;
    }

    /**
     * Runs every queued action once and removes it; with {@code flag} the queue is cleared afterwards.
     */
    public final void runPendingActions(boolean flag) {
        // Keys that ran are removed after the loop, because removing entries from a HashMap while
        // iterating its key set would make the iteration fail with
        // ConcurrentModificationException.
        ArrayList ranKeys = new ArrayList<>();
        HashMap actions = pendingActions;
        for (final String key : (Set<String>) actions.keySet()) {
            if (!ranKeys.contains(key)) {
                ((Runnable) actions.get(key)).run();
                ranKeys.add(key);
            }
        }
        for (final String key : (ArrayList<String>) ranKeys) {
            actions.remove(key);
        }
        ranKeys.clear();
        if (flag) {
            actions.clear();
        }
    }

    /**
     * Returns false only for an empty list and then queues nothing; otherwise it returns true even
     * when no render thread exists and nothing was queued. The frames are sorted with
     * RecordComparator(1), each run of consecutive frames sharing a startTime gets one slot, and a
     * frame starts at now plus (slot - 1) times its own duration. The queue's animating and shown
     * flags are cleared before frames are appended, and animating is set again only after the last
     * frame and the follow-up runnable are in, each change made under the thread's lock.
     */
    public final boolean scheduleAnimations(final ArrayList list, AnimatedRowLayout slideAnimation) {
        if (list.isEmpty()) {
            return false;
        }
        Collections.sort(list, new RecordComparator(1));
        final long now = System.currentTimeMillis();
        long lastStart = -1;
        int slot = 0;
        // tiles sharing a start time share the same slot offset
        for (final Tile tile : (ArrayList<Tile>) list) {
            if (tile.startTime != lastStart) {
                ++slot;
                lastStart = tile.startTime;
            }
            // Worked: startTimes 5, 5, 9 with duration 18 give slots 1, 1, 2, so the first two
            // start at now and the third at now + 18; a startTime that recurs after a different
            // one opens a new slot.
            final long startAt = (slot - 1) * tile.duration + now;
            // From here duration holds the absolute start moment rather than a length.
            tile.duration = startAt;
        }
        final RenderThread rThread = game.sessionHandler.renderThread;
        if (rThread != null) {
            synchronized (rThread.lock) {
                final TooltipOverlay queues = rThread.queues;
                queues.animating = false;
                queues.shown = false;
            }
        }
        for (final Tile tile2 : (ArrayList<Tile>) list) {
            final RenderThread renderThread2 = game.sessionHandler.renderThread;
            if (renderThread2 != null) {
                synchronized (renderThread2.lock) {
                    ((ArrayList) renderThread2.queues.anchorView).add(tile2);
                }
            }
        }
        final RenderThread renderThread3 = game.sessionHandler.renderThread;
        if (renderThread3 != null) {
            synchronized (renderThread3.lock) {
                final TooltipOverlay queues = renderThread3.queues;
                queues.animating = true;
                if (slideAnimation != null) {
                    ((ArrayList) queues.animation).add(slideAnimation);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Animates the swap that trySwap described: context is the piece at touchX and lock the piece
     * at touchY. The host vibrates, sets busy and marks the view dirty; on every device earlier
     * frames and pending render work are then cleared and cascadeCount is reset. Each piece slides
     * from its own rect to the other's, both from the same base time, and the MatchScreen given to
     * the arrival frames carries the swap, the matches and both rects. Null pieces, or nothing
     * scheduled, notify imageLoaderHolder at once.
     */
    public final synchronized void swapTiles(BoardController boardController, ArrayList arrayList, final EventRelay imageLoaderHolder) {
        try {
            if ((Piece) boardController.context == null || (Piece) boardController.lock == null) {
                notifyDone(imageLoaderHolder);
                return;
            }
            if (game.isHost) {
                vibrate();
                busy = true;
                final CanvasTarget iGameBoardView = callback;
                if (iGameBoardView != null) {
                    synchronized (iGameBoardView.surface.state.lock) {
                        iGameBoardView.surface.state.dirty = true;
                    }
                }
            }
            animations.clear();
            lastMoveTime = System.currentTimeMillis();
            final RenderThread mainThread = game.sessionHandler.renderThread;
            if (mainThread != null) {
                mainThread.clearPending();
            }
            RenderThread cascadeTracker = game.sessionHandler.renderThread;
            if (cascadeTracker != null) {
                synchronized (cascadeTracker.lock) {
                    final TooltipOverlay queues = cascadeTracker.queues;
                    queues.animating = false;
                    queues.shown = false;
                }
            }
            // Both rects are taken before either animation is built, so each move aims at the
            // other piece's starting position.
            final RectF fromRect = AppUtils2.copyRect(((Piece) boardController.context).bounds);
            final RectF toRect = AppUtils2.copyRect(((Piece) boardController.lock).bounds);
            cascadeCount = 0;
            final MatchScreen matchScreen = new MatchScreen();
            // The swap's slots, as MatchScreen.onFinished reads them.
            matchScreen.frame = this;
            matchScreen.host = arrayList;
            matchScreen.root = boardController;
            matchScreen.content = imageLoaderHolder;
            matchScreen.label = toRect;
            matchScreen.worker = fromRect;
            final long uniqueId = DateUtils.generateId();
            // Both moves pass done as true, so their early frames may carry a highlight; lock, at
            // touchY, moves to context's rect, and context, at touchX, to lock's.
            animateTileMove(animations, uniqueId, (Piece) boardController.lock, toRect, fromRect, boardController.touchY, true, matchScreen, imageLoaderHolder);
            animateTileMove(animations, uniqueId, (Piece) boardController.context, fromRect, toRect, boardController.touchX, true, matchScreen, imageLoaderHolder);
            if (!this.scheduleAnimations(this.animations, null)) {
                this.notifyDone(imageLoaderHolder);
            }
            // The swap sound plays even when no frame was scheduled.
            game.audioController.play("switch");
            return;
        } catch (Exception ex) {
            notifyDone(imageLoaderHolder);
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * On API 29 and later plays the cached waveform; earlier versions pass a plain duration of 100
     * instead.
     */
    public final void vibrate() {
        if (Build.VERSION.SDK_INT >= 29) {
            if (vibrationEffect == null) {
                // Twelve segments of 16 ms make 192 ms in all; amplitude 108 at indices 1, 3 and 5
                // and 0 elsewhere gives three 16 ms pulses starting at 16, 48 and 80 ms with
                // silence in between, and a repeat index of -1 plays the waveform once.
                long[] timings = new long[12];
                for (int i = 0; i < timings.length; i++) {
                    timings[i] = 16;
                }

                int[] amplitudes = new int[12];
                for (int i = 0; i < 3; i++) {
                    amplitudes[2 * i + 1] = 108;
                }

                vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, -1);
            }
            game.activity.vibrate(vibrationEffect);
        } else {
            game.activity.vibrate(100);
        }
    }

    /**
     * Plays the removal of a blocker's last layer; setTileState and activateTile call it once they
     * set power to 7. The tile's render slot is cleared, a burst is built, and builder.index
     * particles then fly from the tile toward a spot above cell 4. A KEY piece also gets a centred
     * effect, a completed level on the host and a delayed AnimationTask kind 4. Failures while
     * building frames are logged, and the frames built before the failure are still added.
     */
    public final void createTileEffects(Piece tile, long duration) {
        BroadcastOverlayController overlay = this.game;
        overlay.sessionHandler.clearSlot(overlay.itemList.getPieceIndex(tile));

        ArrayList rList = this.animations;
        ParticleBuilder builder = overlay.paintStyles;
        ArrayList result = new ArrayList();

        try {
            ArrayList srcRects = new ArrayList();
            srcRects.add(tile);
            // Timing chains: the burst starts at staggerTime(18, duration), the flight
            // particleCount steps after the burst, and particle i a further i steps later.
            long groupStart = ParticleBuilder.staggerTime(18, duration);
            result.addAll(builder.buildGroupItems(srcRects, groupStart, null, true));

            // target area sits one and a half cells above cell 4
            RectF scoreRect = AppUtils2.copyRect(builder.host.itemList.getCellRect(4));
            float bottom = scoreRect.bottom;
            float top = scoreRect.top;
            float shift = (bottom - top) * 1.5F;
            scoreRect.top = top - shift;
            scoreRect.bottom = bottom - shift;

            long flyStart = ParticleBuilder.staggerTime(builder.particleCount, groupStart);

            for (int i = 0; i < builder.index; i++) {
                long t = ParticleBuilder.staggerTime(i, flyStart);
                RectF fromRect = AppUtils2.copyRect(tile.bounds);
                float dx = scoreRect.left - fromRect.left;
                float count = builder.index;
                // dx and dy are one step of the flight, the full distance divided by
                // builder.index; dy is positive when the tile lies below the target. Worked: tile
                // top 500, target top 100 and index 20 give dy 20.
                float dy = (fromRect.top - scoreRect.top) / count;

                SlideDrawer tween = new SlideDrawer(builder, i, fromRect, dx / count, dy, scoreRect, tile);
                result.add(ParticleBuilder.createItem(tween, tile.bounds, t, builder.endTime));
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
        rList.addAll(result);

        if (tile.pieceType.equals(MarkerType.KEY)) {
            ParticleBuilder fx = overlay.paintStyles;
            BroadcastOverlayController host = fx.host;
            ArrayList rArray = new ArrayList();
            try {
                int totalCount = fx.steps * 4;
                BitmapCache cache = fx.cache;
                BitmapCache skin = host.imageLoader;
                SurfaceRenderer surface = host.sessionHandler;
                cache.successFrames = skin.successKeyFrames();
                // The effect square is six cell gaps wide and centred on the surface. Worked:
                // width 1080, height 1920 and cellGap 100 give size 600, left 240 and top 660.
                int size = surface.cellGap * 6;
                RectF rect = new RectF();
                float left = rect.left = (surface.width - size) / 2;
                float top = rect.top = (surface.height - size) / 2;
                float side = size;
                rect.right = left + side;
                rect.bottom = top + side;
                long startTime = ParticleBuilder.staggerTime(36, duration);
                for (int idx = 0; idx < totalCount; idx++) {
                    long newStartTime = ParticleBuilder.staggerTime(idx, startTime);
                    rArray.add(ParticleBuilder.createItem(new DrawTask(fx, idx, totalCount, rect, 2), null, newStartTime, fx.lifetime));
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            rList.addAll(rArray);
            // Only the host marks the level completed and sends the sheet; guests play the effect
            // alone.
            if (overlay.isHost) {
                LevelState sheet = overlay.gameDialog.gameState;
                sheet.completed = true;
                overlay.matchState.sendUpdate(sheet, true, 1);
            }
            overlay.activity.getHandler().postDelayed(new AnimationTask(this, 4), 300L);
        }
        // The blocker action uses a fixed key, so several blockers cleared in one pass leave one
        // queued action.
        pendingActions.put("playOnBlockerAction,", new AnimationTask(this, 5));
    }

    /**
     * Appends one frame of a moving tile, preceded by an optional highlight frame made from the
     * skin bitmap scaled about the tile's centre. The tile frame reuses the tile's bitmap, a copy
     * of rect and the given index, and only the arrival frame carries listener in kind. A failure
     * while building the highlight is logged and the tile frame is still added.
     */
    public final void addEffectFrame(ArrayList arrayList, Piece tile, int index, RectF rect, long duration, float scale, boolean arrived, long moveTime, boolean withHighlight, ScreenListener listener) {
        Tile unitTile = null;
        // A highlight is built only for frames still flagged withHighlight, and never for the arrival
        // frame.
        if (withHighlight && !arrived) {
            RectF tileRect = AppUtils2.copyRect(tile.bounds);
            try {
                final float width = tileRect.right - tileRect.left;
                final float height = tileRect.bottom - tileRect.top;

                // the highlight is the tile rect scaled around its centre
                RectF resultRect = new RectF(tileRect.left, tileRect.top, tileRect.right, tileRect.bottom);
                float centerX = width / 2.0F + resultRect.left;
                float centerY = height / 2.0F + resultRect.top;
                // Worked: a 100 by 100 tile at 0,0 with scale 1.3 gives a 130 by 130 highlight
                // spanning -15 to 115 on each axis.
                float scaledWidth = width * scale;
                float left = resultRect.left = centerX - scaledWidth / 2.0F;
                float scaledHeight = scale * height;
                float top = resultRect.top = centerY - scaledHeight / 2.0F;
                resultRect.right = left + scaledWidth;
                resultRect.bottom = top + scaledHeight;

                BitmapCache imageLoader = game.imageLoader;
                Bitmap skinBitmap = imageLoader.loadBitmap(imageLoader.skin);
                Tile highlight = new Tile();
                highlight.bitmap = skinBitmap;
                highlight.bounds = resultRect;
                unitTile = highlight;
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
        // rect is copied because animateTileMove keeps moving the same rect for later frames.
        RectF copyRect = AppUtils2.copyRect(rect);
        if (unitTile != null) {
            unitTile.duration = duration;
            unitTile.startTime = moveTime;
            arrayList.add(unitTile);
        }
        Tile img = new Tile();
        img.bitmap = tile.bitmap;
        img.duration = duration;
        img.index = index;
        img.bounds = copyRect;
        img.startTime = moveTime;
        if (arrived) {
            img.kind = listener;
        }
        arrayList.add(img);
    }

    /**
     * Works out, column by column, where pieces fall after a pass and what fills the cells left
     * empty. Rows are scanned bottom up; a cell needs filling when its piece's power does not
     * match 1, or when its piece has already been claimed to fall lower. The nearest unclaimed
     * non-blocker above whose power matches 1 falls into it, and with none a new piece is spawned
     * above the board. Cleared cells listed in a match unit with a special kind also get an
     * upgraded piece, and all three maps are cleared first.
     */
    public final void resolveTileChanges(ArrayList combos, long t) {
        final HashMap spawned = spawnedTiles;
        spawned.clear();
        final HashMap replaced = replacedTiles;
        replaced.clear();
        HashMap upgraded = upgradedTiles;
        upgraded.clear();
        BroadcastOverlayController game = this.game;

        for (int col = 0; col < 8; col++) {
            CellInfo[] cellArray = new CellInfo[8];
            CellInfo[] free = new CellInfo[8];
            int freeCount = 0;
            TaskHandler cell = null;

            for (int row = 7; row >= 0; row--) {
                int cellIdx = row * 8 + col;
                if (IndexUtils.matches(((Piece) game.dialog.tiles.get(cellIdx)).power, 1)) {
                    // A piece whose power matches 1 needs filling only when cellArray marks it as
                    // already falling away; pieces that stay are skipped.
                    CellInfo info = cellArray[row];
                    if (info == null || info.sprite == null) {
                        continue;
                    }
                }
                // look upwards for a tile that can fall into this cell
                int source = row - 1;
                while (source >= 0) {
                    int sourceIdx = BoardController.toBoardIndex(source, col);
                    Piece above = (Piece) game.dialog.tiles.get(sourceIdx);
                    if (above.pieceType.isBlocker() || !IndexUtils.matches(above.power, 1) || cellArray[source] != null) {
                        source--;
                        continue;
                    }
                    // In a CellInfo, row is the source row, column the destination row, height the
                    // source index and width the destination index, so column - row is the fall
                    // distance in rows.
                    CellInfo infoUi = new CellInfo();
                    cellArray[source] = infoUi;
                    infoUi.row = source;
                    infoUi.column = row;
                    infoUi.height = sourceIdx;
                    infoUi.width = cellIdx;
                    infoUi.sprite = above;
                    if (cell == null) {
                        cell = new TaskHandler(16);
                    }
                    if ((CellInfo[]) cell.target == null) {
                        cell.target = cellArray;
                    }
                    break;
                }
                // Worked, one column with rows 6 and 7 cleared: rows 5 to 0 fall into rows 7 to 2,
                // each by 2; rows 1 and 0, now claimed, get spawns from rows -1 and -2, which also
                // fall 2 rows.
                if (source < 0) {
                    // nothing above: a new tile drops in from outside the board
                    CellInfo info = new CellInfo();
                    free[freeCount] = info;
                    freeCount++;
                    // Spawned pieces stack upward from row -1 in the order their cells are met, so
                    // the lowest empty cell gets the piece nearest the board.
                    info.row = -freeCount;
                    info.column = row;
                    info.width = cellIdx;
                    if (cell == null) {
                        cell = new TaskHandler(16);
                    }
                    if ((CellInfo[]) cell.holder == null) {
                        cell.holder = free;
                    }
                }
            }

            if (cell != null) {
                if ((CellInfo[]) cell.target != null) {
                    for (int m = 0; m < ((CellInfo[]) cell.target).length; m++) {
                        CellInfo fall = ((CellInfo[]) cell.target)[m];
                        if (fall == null) {
                            continue;
                        }
                        RenderThread renderThread = game.sessionHandler.renderThread;
                        if (renderThread != null) {
                            TooltipOverlay queues = renderThread.queues;
                            if (!queues.tiles.isEmpty()) {
                                queues.tiles.set(fall.height, new Tile());
                            }
                        }
                        // The fall moves the piece's own bounds, because createStripeEffect
                        // changes tile.bounds in place.
                        createStripeEffect(fall.sprite, fall.width, t, fall.column - fall.row);
                        replaced.put(fall.width, fall.sprite);
                    }
                }
                if ((CellInfo[]) cell.holder != null) {
                    for (int k = 0; k < ((CellInfo[]) cell.holder).length; k++) {
                        CellInfo spawn = ((CellInfo[]) cell.holder)[k];
                        if (spawn == null) {
                            continue;
                        }
                        Piece freeSprite;
                        if (!game.isHost) {
                            // guests reuse the tiles the host recorded for this move
                            try {
                                HashMap recorded = game.sheet.scoreByType;
                                if (recorded != null) {
                                    Map recordedMove = (Map) recorded.get(moveIndex);
                                    if (recordedMove != null) {
                                        freeSprite = (Piece) recordedMove.get(spawn.width);
                                    } else {
                                        freeSprite = null;
                                    }
                                } else {
                                    freeSprite = null;
                                }
                            } catch (Exception ex) {
                                CrashReporter.instance.logError(ex, true);
                                freeSprite = null;
                            }
                        } else {
                            freeSprite = null;
                        }
                        // On the host, and on a guest whose lookup finds nothing or fails, the
                        // piece comes from a fresh sprite.
                        if (freeSprite == null) {
                            freeSprite = game.imageLoader.createSprite(null, true);
                        }
                        final RectF rect = new RectF();
                        final SurfaceRenderer surface = game.sessionHandler;
                        int cellSize = surface.cellGap;
                        int margin = surface.margin;
                        int offset = cellSize + margin;
                        // Worked: cellGap 100 and margin 4 give a pitch of 104, so a spawn at row
                        // -2 in column 3 gets left 316 and top -204, above the board.
                        float left = rect.left = offset * col + margin;
                        float top = rect.top = offset * spawn.row + margin;
                        float side = cellSize;
                        rect.right = left + side;
                        rect.bottom = top + side;
                        freeSprite.bounds = rect;
                        spawned.put(spawn.width, freeSprite);
                        createStripeEffect(freeSprite, spawn.width, t, spawn.column - spawn.row);
                    }
                }

                for (int row = 7; row >= 0; row--) {
                    int cellIdx = row * 8 + col;
                    Piece oldTile = (Piece) game.dialog.tiles.get(cellIdx);
                    if (IndexUtils.matches(oldTile.power, 1)) {
                        continue;
                    }
                    BitmapCache imageLoader = game.imageLoader;
                    PieceKind newKind = null;
                    search:
                    for (List unit : (ArrayList<List>) combos) {
                        for (SlotState slot : (List<SlotState>) unit) {
                            if (slot.index == cellIdx) {
                                newKind = slot.special;
                                break search;
                            }
                        }
                    }
                    Piece newTile;
                    if (newKind != null) {
                        newTile = imageLoader.createSprite(null, false);
                        ArrayList others = new ArrayList();
                        // A MarkerType of that kind is chosen at random from every marker sharing
                        // it.
                        for (MarkerType marker : MarkerType.values()) {
                            if (marker.pieceKind.equals(newKind)) {
                                others.add(marker);
                            }
                        }
                        newTile.pieceType = (MarkerType) others.get(MarkerType.random.nextInt(others.size()));
                        newTile.bitmap = imageLoader.loadBitmap(newTile.pieceType.resourceKey);
                        newTile.matched = true;
                    } else {
                        newTile = null;
                    }

                    // The level's key cell is never upgraded.
                    if (newTile != null && newTile.matched && cellIdx != game.dialog.level.keyIndex) {
                        if (!game.isHost) {
                            try {
                                HashMap recorded = game.sheet.counts;
                                if (recorded != null) {
                                    newTile = (Piece) ((Map) recorded.get(moveIndex)).get(cellIdx);
                                }
                            } catch (Exception ex) {
                                CrashReporter.instance.logError(ex, true);
                            }
                        }
                        newTile.bounds = oldTile.bounds;
                        upgraded.put(cellIdx, newTile);
                    }
                }
            }
        }

        if (game.isHost) {
            // the host records the new tiles so guests can replay the same move
            HashMap spawnedMap = new HashMap();
            for (final Integer idx : (Set<Integer>) spawned.keySet()) {
                spawnedMap.put(idx, copyTile((Piece) spawned.get(idx)));
            }

            GameDialogController router = game.gameDialog;
            // Spawned pieces are stored even when none were spawned, as an empty map, while
            // upgrades are stored only when there are any; both go through copyTile, so bounds are
            // not stored.
            router.gameState.scoreByType.put(moveIndex, spawnedMap);
            if (upgraded.size() > 0) {
                HashMap upgradedMap = new HashMap();
                for (final Integer idx : (Set<Integer>) upgraded.keySet()) {
                    upgradedMap.put(idx, copyTile((Piece) upgraded.get(idx)));
                }
                router.gameState.counts.put(moveIndex, upgradedMap);
            }
        }
    }

    /**
     * Adds two animations to the gif_content layout: one as wide as the screen and 70% of its
     * height at scale 2.5, and a square 70% of the width wide placed 20% of the height from the
     * top. Worked: a 1080 by 1920 screen gives 1080 by 1344 and a 756 square with a 384 top
     * margin.
     */
    public final void showHolidayAnimations() {
        BroadcastOverlayController game = this.game;
        RelativeLayout parentLayout = (RelativeLayout) game.activity.findViewById(R.id.gif_content);
        Point point = AppUtils.getScreenSize(game.activity);
        ViewConfig cfg = ViewConfig.create();
        cfg.activity = game.activity;
        cfg.container = parentLayout;
        cfg.tag = "happy_holidays.zip";
        cfg.width = point.x;
        cfg.height = (int) Math.round(point.y * 0.7d);
        cfg.scale = 2.5f;
        LottieLoader displays = LottieLoader.instance;
        displays.createAnimation(cfg);
        int topMargin = (int) Math.round(point.y * 0.2d);
        int candySize = (int) Math.round(point.x * 0.7d);
        ViewConfig candyCfg = ViewConfig.create();
        candyCfg.activity = game.activity;
        candyCfg.container = parentLayout;
        candyCfg.tag = "candycrush.zip";
        candyCfg.topMargin = topMargin;
        candyCfg.width = candySize;
        candyCfg.height = candySize;
        candyCfg.scale = 1f;
        displays.createAnimation(candyCfg);
    }

    /**
     * Looks for a possible move on the host board; shuffles the board when none is found.
     */
    public final void refreshBoard() {
        if (!game.isHost) {
            return;
        }
        // The previous move is dropped under threadLock before any new search.
        if (pendingMatches != null) {
            synchronized (threadLock) {
                pendingMatches.clear();
                pendingMatches = null;
            }
        }

        BoardController boardController = game.itemList;
        ArrayList arrayList = new ArrayList();

        // For each value from IndexUtils.copyPrefix(7) that does not match 1, three scans collect
        // candidate moves into arrayList: horizontal runs, vertical runs, and cells whose
        // neighbours could line up.
        for (int idx : IndexUtils.copyPrefix(7)) {
            if (!IndexUtils.matches(1, idx)) {
                BroadcastOverlayController owner;
                // owner is assigned at the top of each turn of this loop, before the row check, so
                // it is also set for the column and neighbour scans below.
                for (int row = 0; ; row++) {
                    owner = (BroadcastOverlayController) boardController.context;
                    if (row >= 8) {
                        break;
                    }
                    ArrayList adjacent = new ArrayList();
                    int lastColumn = -1;
                    for (int column = 0; column < 8; column++) {
                        int cellIdx = row * 8 + column;
                        if (cellIdx < owner.dialog.tiles.size()) {
                            Piece tile = (Piece) owner.dialog.tiles.get(cellIdx);
                            if (IndexUtils.matches(idx, tile.pieceType.color) && IndexUtils.matches(tile.power, 1)) {
                                if (lastColumn == -1 || column == lastColumn + 1) {
                                    SlotState cell = new SlotState();
                                    cell.row = row;
                                    cell.col = column;
                                    cell.index = cellIdx;
                                    cell.piece = tile;
                                    cell.color = idx;
                                    adjacent.add(cell);
                                    lastColumn = column;
                                }
                            } else {
                                // A run of at least two same-kind tiles whose power matches 1 is
                                // checked only when a different tile ends it. Worked: A A B in
                                // columns 0 to 2 passes the two A cells to findSwapTarget, and a
                                // cell it returns completes the candidate.
                                if (adjacent.size() >= 2) {
                                    SlotState foundCell = boardController.findSwapTarget(adjacent, idx, true);
                                    if (foundCell != null) {
                                        adjacent.add(foundCell);
                                        arrayList.add(adjacent);
                                    }
                                }
                                adjacent = new ArrayList();
                                lastColumn = -1;
                            }
                        }
                    }
                }

                for (int column = 0; column < 8; column++) {
                    ArrayList adjacent = new ArrayList();
                    int lastRow = -1;
                    for (int row = 0; row < 8; row++) {
                        int cellIdx = row * 8 + column;
                        if (cellIdx < owner.dialog.tiles.size()) {
                            Piece tile = (Piece) owner.dialog.tiles.get(cellIdx);
                            if (IndexUtils.matches(idx, tile.pieceType.color) && IndexUtils.matches(tile.power, 1)) {
                                if (lastRow == -1 || row == lastRow + 1) {
                                    SlotState cell = new SlotState();
                                    cell.row = row;
                                    cell.col = column;
                                    cell.index = cellIdx;
                                    cell.piece = tile;
                                    cell.color = idx;
                                    adjacent.add(cell);
                                    lastRow = row;
                                }
                            } else {
                                if (adjacent.size() >= 2) {
                                    SlotState foundCell = boardController.findSwapTarget(adjacent, idx, false);
                                    if (foundCell != null) {
                                        adjacent.add(foundCell);
                                        arrayList.add(adjacent);
                                    }
                                }
                                adjacent = new ArrayList();
                                lastRow = -1;
                            }
                        }
                    }
                }

                for (int row = 0; row < 8; row++) {
                    new ArrayList<>();
                    for (int column = 0; column < 8; column++) {
                        int cellIdx = row * 8 + column;
                        // Each non-blocker cell tries its four neighbours in the four triples that
                        // each leave one side out.
                        if (cellIdx < owner.dialog.tiles.size() && !((Piece) owner.dialog.tiles.get(cellIdx)).pieceType.isBlocker()) {
                            Piece tile2 = boardController.getPieceAt(row, column - 1);
                            Piece tile3 = boardController.getPieceAt(row, column + 1);
                            Piece tile4 = boardController.getPieceAt(row - 1, column);
                            Piece tile5 = boardController.getPieceAt(row + 1, column);
                            boardController.collectLineMatch(tile2, tile4, tile3, idx, arrayList);
                            boardController.collectLineMatch(tile2, tile5, tile3, idx, arrayList);
                            boardController.collectLineMatch(tile2, tile4, tile5, idx, arrayList);
                            boardController.collectLineMatch(tile3, tile4, tile5, idx, arrayList);
                        }
                    }
                }
            }
        }

        // With no candidate, a special tile next to a non-blocker still counts as a move when it
        // is a color bomb or has a special neighbour; a message is shown and the board is left
        // unshuffled.
        if (arrayList.isEmpty()) {
            BoardController controller = game.itemList;
            for (int row = 0; row < 8; row++) {
                for (int column = 0; column < 8; column++) {
                    int idx = row * 8 + column;
                    BroadcastOverlayController owner = (BroadcastOverlayController) controller.context;
                    if (idx < owner.dialog.tiles.size()) {
                        Piece tile = (Piece) owner.dialog.tiles.get(idx);
                        // Here controller.lock is read as the list of special kinds.
                        ArrayList specialsArray = (ArrayList) controller.lock;
                        if (specialsArray.contains(tile.pieceType.pieceKind)) {
                            boolean multiple = tile.pieceType.pieceKind.equals(PieceKind.COLOR_BOMB);

                            Piece tile2 = controller.getPieceAt(row, column - 1);
                            Piece tile3 = controller.getPieceAt(row, column + 1);
                            Piece tile4 = controller.getPieceAt(row - 1, column);
                            Piece tile5 = controller.getPieceAt(row + 1, column);
                            PieceKind blocker = PieceKind.BLOCKER;

                            // a special tile next to another special or a free tile still gives a move
                            if ((tile2 != null && !tile2.pieceType.pieceKind.equals(blocker)
                                    || tile3 != null && !tile3.pieceType.pieceKind.equals(blocker)
                                    || tile4 != null && !tile4.pieceType.pieceKind.equals(blocker)
                                    || tile5 != null && !tile5.pieceType.pieceKind.equals(blocker))
                                    && (multiple
                                    || tile2 != null && specialsArray.contains(tile2.pieceType.pieceKind)
                                    || tile3 != null && specialsArray.contains(tile3.pieceType.pieceKind)
                                    || tile4 != null && specialsArray.contains(tile4.pieceType.pieceKind)
                                    || tile5 != null && specialsArray.contains(tile5.pieceType.pieceKind))) {
                                game.gameDialog.showMessage(2131951854, false);
                                game.sessionHandler.drain(false);
                                game.sessionHandler.enqueue(null);
                                return;
                            }
                        }
                    }
                }
            }

            // Only the first shuffle shows the shuffle message.
            if (shuffleAttempts == 0) {
                game.gameDialog.showMessage(2131951855, false);
            }
            int attempts = shuffleAttempts;
            if (attempts < 64) {
                BitmapCache loader = game.imageLoader;
                // after many failed attempts only special tiles are dealt
                boolean milestone = attempts > 32;

                BroadcastOverlayController overlay = loader.game;
                ArrayList targetSprites = overlay.dialog.tiles;
                for (int i = 0; i < targetSprites.size(); i++) {
                    Piece piece = (Piece) targetSprites.get(i);
                    if (piece.pieceType.isBlocker()) {
                        continue;
                    }
                    // redraw starts at 1, so every non-blocker tile is redrawn at least once. A
                    // redraw is kept only when findMatches returns nothing; after 480 failed draws
                    // the original piece is put back.
                    int redraw = 1;
                    int iteration = 0;
                    int iterMax = 480;
                    Piece freeSprite = null;
                    MarkerType type;
                    // redraw the tile until it no longer forms a ready match
                    while (iteration < iterMax && redraw != 0) {
                        if (milestone) {
                            ArrayList specials = new ArrayList();
                            for (MarkerType candidate : MarkerType.values()) {
                                if (PieceKind.WRAPPED.equals(candidate.pieceKind) || PieceKind.STRIPED_HORIZONTAL.equals(candidate.pieceKind)
                                        || PieceKind.STRIPED_VERTICAL.equals(candidate.pieceKind) || PieceKind.COLOR_BOMB.equals(candidate.pieceKind)) {
                                    specials.add(candidate);
                                }
                            }
                            type = (MarkerType) specials.get(MarkerType.random.nextInt(specials.size()));
                        } else {
                            type = null;
                        }
                        freeSprite = loader.createSprite(type, true);
                        targetSprites.set(i, freeSprite);
                        // Each redraw is checked against the whole board, so a tile is kept only
                        // once the board has no ready match.
                        redraw = overlay.itemList.findMatches().size() > 0 ? 1 : 0;
                        iteration++;
                    }
                    if (freeSprite != null) {
                        freeSprite.bounds = piece.bounds;
                    }
                    if (iteration == iterMax) {
                        targetSprites.set(i, piece);
                    }
                }

                ++shuffleAttempts;

                // Each shuffle re-enters refreshBoard, which scans again; shuffleAttempts limits
                // this to 64 shuffles before the failure message.
                refreshBoard();
                return;
            }
            game.sessionHandler.drain(false);
            game.sessionHandler.enqueue(null);
            GameDialogController router = game.gameDialog;
            Point result = new Point();
            // The failure text is centred horizontally, 36 dp below the top of the root view.
            result.x = router.rootView.getWidth() / 2;
            result.y = AppUtils.dpToPx(router.rootView.getContext(), 36);
            GameOverlayController gameSurface = (GameOverlayController) router.host.overlayHost.options.panel.layoutHost.extra;
            gameSurface.showMessageOnUiThread(router.rootView, "Shuffling failed. No potential move", result, 1002, 12);
            return;
        }

        // A move found after one or more shuffles drains the session handler and enqueues null, as
        // the exits above do.
        if (shuffleAttempts > 0) {
            game.sessionHandler.drain(false);
            game.sessionHandler.enqueue(null);
        }
        shuffleAttempts = 0;
        if (arrayList.size() > 0) {
            synchronized (threadLock) {
                // A random candidate becomes pendingMatches, and the animation thread is started
                // only when none exists.
                pendingMatches = (List) arrayList.get(this.random.nextInt(arrayList.size()));
                if (animationThread == null) {
                    animationThread = new Thread(new AnimationTask(this, 3));
                    animationThread.start();
                }
            }
        }
    }

    /**
     * Adds 36 particle frames over the bounds of the given pieces, each showing a number bitmap
     * built from arrayIndex at 22 dp; the callers pass a piece count. Frames go into a separate
     * list first, so a failure part way adds only those built before it.
     */
    public final void addScoreEffects(ArrayList arrayList, long baseTime, int arrayIndex) {
        ArrayList returnArray = this.animations;
        ParticleBuilder uiHelper = this.game.paintStyles;
        BroadcastOverlayController overlay = uiHelper.host;
        ArrayList itemsArray = new ArrayList();

        try {
            RectF itemRect = uiHelper.computeBounds(arrayList, false);

            ImageLoader imageLoader = ImageLoader.getInstance();
            LiveVideoBroadcastActivity activity = overlay.activity;

            Bitmap bitmap = imageLoader.buildNumberBitmap(1, arrayIndex, AppUtils.dpToPx(activity, 22), activity, "P");
            for (int i = 0; i < 36; i++) {
                long startTime = ParticleBuilder.staggerTime(i, baseTime);
                int stroke = AppUtils.dpToPx(overlay.activity, 1);
                ParticleEffect2 create = new ParticleEffect2(uiHelper, itemRect, bitmap, stroke, i);
                itemsArray.add(ParticleBuilder.createItem(create, itemRect, startTime, uiHelper.startDelay));
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }

        returnArray.addAll(itemsArray);
    }

    /**
     * Builds the frames that slide tile from fromRect to toRect: the horizontal leg runs first, in
     * whichever direction, then the vertical leg. The host uses 12 steps of 12 ms per leg and
     * guests 28 steps of 20 ms, each step being the leg's distance divided by the step count.
     */
    public final void animateTileMove(ArrayList arrayList, long baseTime, Piece tile, RectF fromRect, RectF toRect, int arrayIndex, boolean done, ScreenListener listener, EventRelay doneListener) {
        BroadcastOverlayController game = this.game;
        try {
            RectF current = AppUtils2.copyRect(fromRect);
            RectF target = AppUtils2.copyRect(toRect);
            float distanceX = Math.abs(target.left - current.left);
            float distanceY = Math.abs(target.top - current.top);
            float delay = 12;
            long frameDuration;
            if (!game.isHost) {
                delay = 28;
                frameDuration = 20L;
            } else {
                frameDuration = 12L;
            }
            float leftStep = AppUtils2.roundTo(distanceX / delay, 2);
            float topStep = AppUtils2.roundTo(distanceY / delay, 2);

            // the scale, step count and arrival flag carry over from the horizontal to the vertical move
            boolean arrived;
            int steps;
            float bounce;

            // A leg whose rounded step is 0 is skipped; with no horizontal leg, the vertical one
            // starts from step 0 and scale 0.
            if (leftStep != 0.0F) {
                bounce = 0.0F;
                steps = 0;
                arrived = false;
                while (current.left > target.left) {
                    current.left -= leftStep;
                    current.right -= leftStep;
                    if (current.left <= target.left) {
                        current.left = target.left;
                        current.right = target.right;
                        arrived = true;
                    }
                    float quarter = delay / 4.0F;
                    // Worked, host with delay 12: quarter is 3, so steps 0 to 3 each add about
                    // 0.433, reaching about 1.733, and steps 4 to 6 each take about 0.233, ending
                    // near 1.033. From step 7 done turns false, so later frames get no highlight.
                    if (steps <= quarter) {
                        bounce = (float) (1.0F / quarter + 0.1 + bounce);
                    } else if (steps <= delay / 2.0F) {
                        bounce = (float) (bounce - (1.0F / quarter - 0.1));
                    } else {
                        done = false;
                    }
                    addEffectFrame(arrayList, tile, arrayIndex, current, frameDuration, bounce, arrived,
                            ParticleBuilder.staggerTime(steps, baseTime), done, listener);
                    // Breaking before steps++ leaves steps at the arrival frame's count.
                    if (arrived) {
                        break;
                    }
                    steps++;
                }

                while (current.left < target.left) {
                    current.left += leftStep;
                    current.right += leftStep;
                    if (current.left >= target.left) {
                        current.left = target.left;
                        current.right = target.right;
                        arrived = true;
                    }
                    float quarter = delay / 4.0F;
                    if (steps <= quarter) {
                        bounce = (float) (1.0F / quarter + 0.1 + bounce);
                    } else if (steps <= delay / 2.0F) {
                        bounce = (float) (bounce - (1.0F / quarter - 0.1));
                    } else {
                        done = false;
                    }
                    addEffectFrame(arrayList, tile, arrayIndex, current, frameDuration, bounce, arrived,
                            ParticleBuilder.staggerTime(steps, baseTime), done, listener);
                    if (arrived) {
                        break;
                    }
                    steps++;
                }
            } else {
                bounce = 0.0F;
                arrived = false;
                steps = 0;
            }

            if (topStep != 0.0F) {
                while (current.top < target.top) {
                    current.top += topStep;
                    current.bottom += topStep;
                    if (current.top >= target.top) {
                        current.top = target.top;
                        current.bottom = target.bottom;
                        arrived = true;
                    }
                    float quarter = delay / 4.0F;
                    if (steps <= quarter) {
                        bounce = (float) (1.0F / quarter + 0.1 + bounce);
                    } else if (steps <= delay / 2.0F) {
                        bounce = (float) (bounce - (1.0F / quarter - 0.1));
                    } else {
                        done = false;
                    }
                    addEffectFrame(arrayList, tile, arrayIndex, current, frameDuration, bounce, arrived,
                            ParticleBuilder.staggerTime(steps, baseTime), done, listener);
                    if (arrived) {
                        break;
                    }
                    steps++;
                }

                while (current.top > target.top) {
                    current.top -= topStep;
                    current.bottom -= topStep;
                    if (current.top <= target.top) {
                        current.top = target.top;
                        current.bottom = target.bottom;
                        arrived = true;
                    }
                    float quarter = delay / 4.0F;
                    if (steps <= quarter) {
                        bounce = (float) (1.0F / quarter + 0.1 + bounce);
                    } else if (steps <= delay / 2.0F) {
                        bounce = (float) (bounce - (1.0F / quarter - 0.1));
                    } else {
                        done = false;
                    }
                    addEffectFrame(arrayList, tile, arrayIndex, current, frameDuration, bounce, arrived,
                            ParticleBuilder.staggerTime(steps, baseTime), done, listener);
                    if (arrived) {
                        break;
                    }
                    steps++;
                }
            }

            // If no frame was flagged as the arrival, as for a zero-length move, doneListener is notified
            // here.
            if (!arrived) {
                notifyDone(doneListener);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Adds combo to comboKinds once per pass, and the cell that brings the third distinct kind
     * becomes lastCombo. Ring frames for STRIDE_ON_MULTI and STRIDE_ON_WRAPPED are added on every
     * call, repeats included.
     */
    public final synchronized void registerCombo(SlotState cell, long time, ComboType combo) {
        if (comboKinds == null) {
            comboKinds = new ArrayList();
        }

        if (!comboKinds.contains(combo)) {
            comboKinds.add(combo);
            if (comboKinds.size() == 3) {
                lastCombo = cell;
            }
        }

        if (ComboType.STRIDE_ON_MULTI.equals(combo) || ComboType.STRIDE_ON_WRAPPED.equals(combo)) {
            animations.addAll(this.game.paintStyles.buildRingItems(cell, time));
        }
    }

    /**
     * Animates a tile falling down by the given number of rows.
     */
    public final void createStripeEffect(Piece tile, int index, long baseTime, int rows) {
        // The tile's own bounds are moved, not a copy, so after the call tile.bounds sits at the
        // destination. Each frame steps one tenth of a row pitch (cell width plus margin) plus
        // margin/8 for each row past the first, with at most ten frames per row. Worked: width
        // 100, margin 8 and rows 2 give pitch 108, step 11.8 and a target 216 lower; frame 18
        // reaches 224.2, and frame 19 snaps back to 216 and ends. Zero rows build no frames.
        int frameCount = rows * 10;
        RectF fromRect = tile.bounds;
        RectF toRect = AppUtils2.copyRect(fromRect);
        float width = fromRect.right - fromRect.left;
        BroadcastOverlayController overlay = game;
        final float size = width + overlay.sessionHandler.margin;
        float step = AppUtils2.roundTo(size / 10, 6);
        float fullStep = overlay.sessionHandler.margin / 8.0F * (rows - 1) + step;
        float toTop = size * rows + toRect.top;

        long startTime = ParticleBuilder.staggerTime(9, baseTime);
        boolean arrived = false;

        for (int i = 0; i < frameCount; i++) {
            float top = fromRect.top;
            if (top > toTop) {
                fromRect.top = toTop;
                fromRect.bottom = toRect.right - toRect.left + toTop;
                arrived = true;
            } else {
                fromRect.top = top + fullStep;
                fromRect.bottom += fullStep;
            }
            long frameStart = ParticleBuilder.staggerTime(i, startTime);
            RectF itemRect = AppUtils2.copyRect(fromRect);
            Tile frame = new Tile();
            frame.bitmap = tile.bitmap;
            frame.index = index;
            frame.bounds = itemRect;
            frame.startTime = frameStart;
            frame.duration = DELAY_A;
            animations.add(frame);
            if (arrived) {
                break;
            }
        }
    }

    /**
     * Adds the number of tiles whose power does not match 1 to the level state's stage, the number
     * the level badge (OverlayTask kind 1) redraws. Host only; the UI update is posted to the UI thread.
     */
    public final void updateScore() {
        BroadcastOverlayController game = this.game;
        if (game.isHost) {
            int cleared = 0;
            // Counted after processMatches has activated the pass's tiles and before applyChanges
            // writes new pieces, so every cleared cell on the board is included.
            for (final Piece tile : (ArrayList<Piece>) game.dialog.tiles) {
                if (!IndexUtils.matches(1, tile.power)) {
                    ++cleared;
                }
            }
            GameDialogController router = game.gameDialog;
            router.gameState.stage += cleared;
            router.host.activity.runOnUiThread(new OverlayTask(router, 1));
        }
    }

    /**
     * Turns how a special tile was hit into a combo kind. power is the state a sweep left on the
     * tile (2 or 3 from a striped row or column, 4 from a wrapped blast, 5 from a color bomb), and
     * kind is the tile's own kind. Worked: a wrapped tile in a swept row has power 2 and gives
     * WRAPPED_ON_STRIDE. Any other pair records nothing.
     */
    public final void recordCombo(final int power, final PieceKind kind, SlotState cell, long duration) {
        if (IndexUtils.matches(2, power) || IndexUtils.matches(3, power)) {
            if (PieceKind.COLOR_BOMB.equals(kind)) {
                registerCombo(cell, duration, ComboType.MULTI_ON_STRIDE);
            } else if (PieceKind.WRAPPED.equals(kind)) {
                registerCombo(cell, duration, ComboType.WRAPPED_ON_STRIDE);
            }
        } else if (IndexUtils.matches(4, power)) {
            if (PieceKind.COLOR_BOMB.equals(kind)) {
                registerCombo(cell, duration, ComboType.MULTI_ON_WRAPPED);
            } else if (PieceKind.STRIPED_VERTICAL.equals(kind) || PieceKind.STRIPED_HORIZONTAL.equals(kind)) {
                registerCombo(cell, duration, ComboType.STRIDE_ON_WRAPPED);
            }
        } else if (IndexUtils.matches(5, power)) {
            if (PieceKind.WRAPPED.equals(kind)) {
                registerCombo(cell, duration, ComboType.WRAPPED_ON_MULTI);
            } else if (PieceKind.STRIPED_VERTICAL.equals(kind) || PieceKind.STRIPED_HORIZONTAL.equals(kind)) {
                registerCombo(cell, duration, ComboType.STRIDE_ON_MULTI);
            }
        }
    }

    /**
     * With dialog true, busy and the animation thread are cleared as well; moveIndex, comboKinds
     * and the striped lists are left as they are.
     */
    public final void reset(boolean dialog) {
        if (dialog) {
            synchronized (stateLock) {
                busy = false;
            }
            stopThread();
            animationThread = null;
        }
        locked = false;
        animations.clear();
        pendingActions.clear();
        spawnedTiles.clear();
        specialCreated = false;
        replacedTiles.clear();
        upgradedTiles.clear();
    }

    /**
     * A null observer leaves the frames and render work as they are; otherwise both are cleared
     * before onFinished runs, and an exception it throws is logged.
     */
    public final void notifyDone(ScreenListener observer) {
        if (observer != null) {
            try {
                animations.clear();
                RenderThread mainThread = game.sessionHandler.renderThread;
                if (mainThread != null) {
                    mainThread.clearPending();
                }
                observer.onFinished();
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * Runs once a pass has settled. A further match starts the next cascade step; otherwise the
     * key check decides how resultCallback completes.
     */
    public final void advanceState(final EventRelay imageLoaderHolder) {
        BroadcastOverlayController overlay = game;
        overlay.sessionHandler.drain(false);
        ArrayList matches = overlay.itemList.findMatches();

        // Each further pass gets a new moveIndex, the key the host records under and guests look
        // up.
        if (matches.size() > 0) {
            ++moveIndex;
            this.processMatches(matches, imageLoaderHolder);
            return;
        }
        final ArrayList anims = animations;
        anims.clear();
        RenderThread renderThread = overlay.sessionHandler.renderThread;
        if (renderThread != null) {
            renderThread.clearPending();
        }

        final ResultCallback resultCallback = new ResultCallback(this, imageLoaderHolder, 20);
        try {
            if (!locked) {
                // Unless locked, a missing key is spawned at the level's keyIndex with
                // its crushLevel as its scale before the turn ends.
                if (!overlay.itemList.isKeyOnBoard()) {
                    // no key on the board yet: drop one into the key cell
                    BitmapCache loader = overlay.imageLoader;
                    Piece key = loader.createSprite(null, false);
                    key.pieceType = MarkerType.KEY;
                    BroadcastOverlayController overlay2 = loader.game;
                    key.scale = overlay2.dialog.level.crushLevel;
                    key.bitmap = loader.loadBitmap("blockerKey");
                    key.bounds = null;
                    overlay2.progress.keyCreated = true;
                    anims.clear();
                    HashMap keyMap = new HashMap<>();
                    keyMap.put(overlay.dialog.level.keyIndex, key);
                    anims.addAll(overlay.paintStyles.buildItemsForMap(keyMap, DateUtils.generateId().longValue()));
                    BoardSnapshot board = overlay.dialog;
                    board.tiles.set(board.level.keyIndex, key);
                    overlay.sessionHandler.drain(false);
                    overlay.audioController.play("key_created");
                    // With no frames built for the key, the turn ends at once, as their callback would.
                    if (!scheduleAnimations(anims, new CallbackRunnable(resultCallback))) {
                        resultCallback.onSuccesfull(Boolean.FALSE);
                    }
                    return;
                }
                resultCallback.onSuccesfull(Boolean.FALSE);
                return;
            }
            // While locked, a missing key ends the turn with TRUE and, on the host, raises game
            // event 1; a key still on the board gives FALSE.
            if (!overlay.itemList.isKeyOnBoard()) {
                if (overlay.isHost) {
                    overlay.gameDialog.onGameEvent(1);
                }
                resultCallback.onSuccesfull(Boolean.TRUE);
                return;
            }
            resultCallback.onSuccesfull(Boolean.FALSE);
        } catch (Exception ex) {
            // An exception during the end checks reports onFailed instead of a result.
            resultCallback.onFailed();
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Peels one layer off a blocker: scale drops by one and falling marks it as hit, so further
     * hits in the same pass do nothing until processMatches clears the flag. Effect bitmaps are
     * reloaded when missing or recycled, and fx.offset frames start 18 steps after duration.
     */
    public final void createBlockerEffect(Piece tile, long duration) {
        if (tile.pieceType.isBlocker() && !tile.falling) {
            tile.scale--;
            tile.falling = true;
            ArrayList list = this.animations;
            ParticleBuilder fx = this.game.paintStyles;

            ArrayList items = new ArrayList();
            try {
                long start = ParticleBuilder.staggerTime(18, duration);
                Bitmap effect6 = fx.cache.effect6;
                if (effect6 == null || effect6.isRecycled()) {
                    fx.cache.effect6 = fx.host.imageLoader.loadEffect("effect6");
                }
                Bitmap effect8 = fx.cache.effect8;
                if (effect8 == null || effect8.isRecycled()) {
                    fx.cache.effect8 = fx.host.imageLoader.loadEffect("effect8");
                }
                for (int i = 0; i < fx.offset; i++) {
                    long frameStart = ParticleBuilder.staggerTime(i, start);
                    DrawTask effect = new DrawTask(fx, tile, i, fx.offset, 3);
                    items.add(ParticleBuilder.createItem(effect, tile.bounds, frameStart, fx.elapsed));
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
            list.addAll(items);
        }
    }

    /**
     * Runs one pass over the matched units; setup errors notify imageLoaderHolder and stop. Every
     * piece is unlocked and blockers lose their falling mark, so each can react once in this pass.
     * Each cell is activated as a direct match, pieces whose color does not match 1 share a group
     * effect, and units of four or more cells set specialCreated. The score is counted and the
     * tile changes resolved only after all activations, since both read the powers those
     * activations set.
     */
    public final void processMatches(final ArrayList combos, final EventRelay imageLoaderHolder) {
        BroadcastOverlayController game = this.game;
        try {
            final CanvasTarget iGameBoardView = callback;
            if (iGameBoardView != null) {
                synchronized (iGameBoardView.surface.state.lock) {
                    iGameBoardView.surface.state.dirty = true;
                }
            }

            if (comboKinds != null) {
                comboKinds.clear();
            }
            lastCombo = null;

            if (!game.isHost) {
                savedValue = game.sessionHandler.width;
            }
        } catch (Exception ex) {
            notifyDone(imageLoaderHolder);
            CrashReporter.instance.logError(ex, true);
            return;
        }

        final ArrayList effectsArray = animations;

        try {
            effectsArray.clear();
            pendingActions.clear();

            long baseTime = DateUtils.generateId();

            for (final Piece tile : (ArrayList<Piece>) game.dialog.tiles) {
                if (tile.pieceType.isBlocker()) {
                    tile.falling = false;
                }
                tile.locked = false;
            }

            if (stripedColumns == null) {
                stripedColumns = new ArrayList<>();
            } else {
                stripedColumns.clear();
            }

            if (stripedRows == null) {
                stripedRows = new ArrayList<>();
            } else {
                stripedRows.clear();
            }

            for (final List unitCells : (ArrayList<List>) combos) {
                ArrayList uniqueSprites = new ArrayList();

                for (final SlotState cell : (List<SlotState>) unitCells) {
                    activateSpecialTile(cell.piece, cell, 0, baseTime, true);
                    PieceKind.COLOR_BOMB.equals(cell.piece.pieceType.pieceKind);
                    if (!IndexUtils.matches(1, cell.piece.pieceType.color)) {
                        uniqueSprites.add(cell.piece);
                    }
                }

                if (!uniqueSprites.isEmpty()) {
                    applyMatchEffects(uniqueSprites, baseTime, null);
                }

                if (unitCells.size() >= 4) {
                    specialCreated = true;
                }
            }
            updateScore();
            resolveTileChanges(combos, baseTime);

            if (!scheduleAnimations(effectsArray, new ActionRunnable(this, imageLoaderHolder, 0))) {
                notifyDone(imageLoaderHolder);
            }

            // The pending actions run here, right after the frames are handed over, not when they
            // finish.
            runPendingActions(false);
            return;
        } catch (Exception ex) {
            notifyDone(imageLoaderHolder);
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Hits the cell at row, column with state 4, as a wrapped blast does; a board index of -1
     * means the cell is off the board and is ignored. Cells other than the centre are also
     * activated, and non-blockers are added to cleared.
     */
    public final void collectTile(int row, int column, int index, long t, ArrayList cleared, boolean isCentre) {
        BroadcastOverlayController game = this.game;

        int idx = BoardController.toBoardIndex(row, column);
        if (idx != -1) {
            Piece tile = (Piece) game.dialog.tiles.get(idx);
            setTileState(tile, 4, t);
            if (!isCentre) {
                activateSpecialTile(tile, null, index, t, false);
            }

            if (!tile.pieceType.isBlocker()) {
                cleared.add(tile);
            }
        }
    }

    /**
     * Clears each piece's render slot and adds a group effect and a score effect sized by the
     * list. With tile set, as for a wrapped blast, the wrapped action is queued; otherwise
     * playOnMatch is queued, and its fixed key keeps only the last list of the pass.
     */
    public final void applyMatchEffects(final ArrayList list, long t, final Piece tile) {
        BroadcastOverlayController overlay;
        for (final Piece piece : (ArrayList<Piece>) list) {
            overlay = this.game;
            overlay.sessionHandler.clearSlot(overlay.itemList.getPieceIndex(piece));
        }
        overlay = this.game;

        animations.addAll(overlay.paintStyles.buildGroupItems(list, t, tile, false));

        addScoreEffects(list, t, list.size());
        if (tile != null) {
            pendingActions.put("playOnWrappedAction,", new AnimationTask(this, 2));
            return;
        }
        pendingActions.put("playOnMatch,", new UiTaskRunnable(this, list, 3));
    }

    /**
     * Interrupts the thread and waits up to 100 ms for it; if the calling thread is interrupted
     * while waiting, the animation thread is interrupted again. Either way the field is set to
     * null under threadLock.
     */
    public final void stopThread() {
        try {
            if (animationThread != null) {
                synchronized (threadLock) {
                    Thread thread = animationThread;
                    if (thread != null && !thread.isInterrupted()) {
                        try {
                            animationThread.interrupt();
                            animationThread.join(100L);
                        } catch (InterruptedException ex) {
                            animationThread.interrupt();
                        }
                    }
                    animationThread = null;
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Sets state on tile unless a rule forbids it: 6 only for a piece whose power matches 1, 4 and
     * 5 never over 2 or 3, 5 never over 4, and a state already held is ignored. A piece with scale
     * above 1 only loses a layer, a blocker is cleared once with power 7, and any other piece
     * takes the state. A piece whose power matched 1 beforehand also hits its four neighbours
     * through activateTile.
     */
    public final void setTileState(Piece tile, int state, long tween) {
        if (IndexUtils.matches(state, 6) && !IndexUtils.matches(tile.power, 1)) {
            return;
        }
        if ((IndexUtils.matches(state, 4) || IndexUtils.matches(state, 5)) && (IndexUtils.matches(tile.power, 2) || IndexUtils.matches(tile.power, 3))) {
            return;
        }
        if (IndexUtils.matches(state, 5) && IndexUtils.matches(tile.power, 4)) {
            return;
        }
        if (IndexUtils.matches(state, tile.power)) {
            return;
        }

        if (tile.scale > 1) {
            createBlockerEffect(tile, tween);
            return;
        }
        if (tile.pieceType.isBlocker()) {
            if (IndexUtils.matches(7, tile.power)) {
                return;
            }
            tile.power = 7;
            createTileEffects(tile, tween);
            return;
        }

        boolean normal = IndexUtils.matches(tile.power, 1);
        tile.power = state;
        if (normal) {
            // clearing an untouched tile also hits the blockers around it
            BoardController controller = game.itemList;
            // cell.x is passed where getPieceAt takes the row and cell.y where it takes the
            // column, so up and down differ in x.
            Point cell = controller.findPieceCell(tile);
            if (cell != null) {
                Piece up = controller.getPieceAt(cell.x - 1, cell.y);
                Piece down = controller.getPieceAt(cell.x + 1, cell.y);
                Piece left = controller.getPieceAt(cell.x, cell.y - 1);
                Piece right = controller.getPieceAt(cell.x, cell.y + 1);
                activateTile(up, tween);
                activateTile(down, tween);
                activateTile(left, tween);
                activateTile(right, tween);
            }
        }
    }

    /**
     * A neighbour hit affects blockers only: a single-layer blocker is cleared once, with power 7,
     * and a thicker one loses a layer.
     */
    public final void activateTile(final Piece tile, final long duration) {
        if (tile == null) {
            return;
        }
        if (tile.pieceType.isBlocker()) {
            if (tile.scale <= 1) {
                if (!IndexUtils.matches(7, tile.power)) {
                    createTileEffects(tile, duration);
                    tile.power = 7;
                }
            } else {
                createBlockerEffect(tile, duration);
            }
        }
    }

    /**
     * Fires a matched or hit piece by its kind; locked makes each piece fire once per pass, which
     * stops sweeps that reach each other from looping. Sweeps pass a null cell, built by
     * toMatchCellAt from index, which they fill with their color. Color bombs hit every piece of
     * cell.color with state 5 and draw links to them, wrapped pieces blast the 3 by 3 block, and
     * striped pieces sweep their column or row once per pass. Direct standard matches take state
     * 6.
     */
    public final void activateSpecialTile(final Piece tile, SlotState cell, final int index, final long t, final boolean directMatch) {
        final PieceKind kind = tile.pieceType.pieceKind;
        if (tile.locked) {
            return;
        }

        BroadcastOverlayController game = this.game;
        if (cell == null) {
            cell = game.itemList.toMatchCellAt(tile, index);
        }
        tile.locked = true;
        cell.piece.locked = true;
        // power is read before this call's own setTileState; for a piece reached by a sweep it is
        // the state the sweep left, which recordCombo uses.
        final int power = tile.power;
        HashMap actions = pendingActions;
        ArrayList anims = this.animations;

        if (PieceKind.COLOR_BOMB.equals(kind)) {
            ArrayList targets = new ArrayList();
            // Every board piece whose color matches, the bomb included, gets state 5 and is
            // activated in board order, and each becomes a link target.
            for (int idx = 0; idx < game.dialog.tiles.size(); idx++) {
                Piece r = (Piece) game.dialog.tiles.get(idx);
                if (IndexUtils.matches(r.pieceType.color, cell.color)) {
                    setTileState(r, 5, t);
                    activateSpecialTile(r, null, cell.color, t, false);
                    targets.add(r);
                }
            }
            ArrayList drawnFrames = new ArrayList();
            int position = 0;
            for (Piece target : (ArrayList<Piece>) targets) {
                RectF fromRect = cell.piece.bounds;
                RectF toRect = target.bounds;
                int next = position + 1;
                int targetCount = targets.size();
                int color = cell.color;
                ParticleBuilder uiHandler = game.paintStyles;
                ArrayList items = new ArrayList();
                // stride is computed inside the target loop, so an empty target list never divides.
                // With more than 36 targets stride is 0, and each target is drawn only on frame 0 at
                // full strength.
                int stride = 36 / targetCount;
                for (int i = 0; i < 36; i++) {
                    long frameTime = ParticleBuilder.staggerTime(i, t);
                    int linkStart = position * stride;
                    int linkEnd = (position + 6) * stride;
                    // each target fades in over its own window of frames
                    int strength;
                    // Worked with 6 targets: stride is 36/6 = 6, so target 0 fades over frames 0 to 36
                    // and target 1 over 6 to 42. For target 0, frame 8 gives (9*100/36)*2 = 50,
                    // and the value reaches the clamp of 100 at frame 17. Window parts past frame
                    // 35 are never drawn.
                    if (i >= linkStart && i <= linkEnd) {
                        int span = linkEnd - linkStart;
                        if (span > 0) {
                            strength = Math.round((i - linkStart + 1) * 100 / span) * 2;
                        } else {
                            strength = 100;
                        }
                    } else {
                        strength = 0;
                    }
                    if (strength > 0) {
                        int clamped = strength > 100 ? 100 : strength;
                        // firstLoop is true only for the first target drawn at a given frame
                        // index.
                        boolean firstLoop = !drawnFrames.contains(i);
                        BitmapCache skinCache = uiHandler.host.imageLoader;
                        Bitmap multiBitmap = skinCache.loadBitmap("multi");
                        RippleRenderer create = new RippleRenderer(uiHandler, fromRect, toRect, clamped, color, firstLoop, multiBitmap);
                        if (!drawnFrames.contains(i)) {
                            drawnFrames.add(Integer.valueOf(i));
                        }
                        RectF[] collapsedArray = {fromRect, toRect};
                        ArrayList bounds = new ArrayList<>();
                        for (int i5 = 0; i5 < 2; i5++) {
                            bounds.add(collapsedArray[i5]);
                        }
                        // Each link frame's bounds are the union of the bomb's and the target's
                        // rects.
                        items.add(ParticleBuilder.createItem(create, AppUtils2.unionBounds(bounds), frameTime, uiHandler.startDelay));
                    }
                }
                anims.addAll(items);
                position = next;
            }

            // The bomb itself takes state 5 only after its targets, and its score effect counts
            // the targets.
            setTileState(cell.piece, 5, t);

            ArrayList arrayList = new ArrayList();
            arrayList.add(cell.piece);
            addScoreEffects(arrayList, t, targets.size());

            actions.put("playOnMultiBombEndAction,", new AnimationTask(this, 1));
            recordCombo(power, kind, cell, t);
            specialCreated = true;
            return;
        }
        if (PieceKind.WRAPPED.equals(kind)) {
            ArrayList cleared = new ArrayList();
            // The centre cell is hit without being activated again, then its eight neighbours;
            // collectTile ignores cells off the board.
            collectTile(cell.row, cell.col, cell.color, t, cleared, true);

            collectTile(cell.row, cell.col - 1, cell.color, t, cleared, false);
            collectTile(cell.row - 1, cell.col - 1, cell.color, t, cleared, false);

            collectTile(cell.row, cell.col + 1, cell.color, t, cleared, false);
            collectTile(cell.row - 1, cell.col + 1, cell.color, t, cleared, false);

            collectTile(cell.row - 1, cell.col, cell.color, t, cleared, false);
            collectTile(cell.row + 1, cell.col, cell.color, t, cleared, false);

            collectTile(cell.row + 1, cell.col + 1, cell.color, t, cleared, false);
            collectTile(cell.row + 1, cell.col - 1, cell.color, t, cleared, false);

            applyMatchEffects(cleared, t, cell.piece);
            recordCombo(power, kind, cell, t);
            specialCreated = true;
            return;
        }
        if (PieceKind.STRIPED_VERTICAL.equals(kind)) {
            // A column already swept in this pass only records the combo.
            if (!stripedColumns.contains(cell.col)) {
                stripedColumns.add(Integer.valueOf(cell.col));
                RectF from = ((Piece) game.dialog.tiles.get(BoardController.toBoardIndex(0, cell.col))).bounds;
                RectF to = ((Piece) game.dialog.tiles.get(BoardController.toBoardIndex(7, cell.col))).bounds;
                anims.addAll(game.paintStyles.buildTransitionItems(from, to, t, true, cell.color));
                for (int row = 0; row < 8; row++) {
                    int idx = row * 8 + cell.col;
                    Piece r = (Piece) game.dialog.tiles.get(idx);
                    // Column pieces take state 3 and row pieces state 2, which recordCombo reads
                    // as a striped hit.
                    setTileState(r, 3, t);
                    activateSpecialTile(r, null, cell.color, t, false);
                }
                ArrayList arrayList = new ArrayList();
                for (int row = 0; row < 8; row++) {
                    arrayList.add((Piece) game.dialog.tiles.get(BoardController.toBoardIndex(row, cell.col)));
                }
                addScoreEffects(arrayList, t, arrayList.size());
                actions.put("playOnStrideAction,", new AnimationTask(this, 0));
            }
            recordCombo(power, kind, cell, t);
            specialCreated = true;
            return;
        }
        if (PieceKind.STRIPED_HORIZONTAL.equals(kind)) {
            if (!stripedRows.contains(cell.row)) {
                stripedRows.add(Integer.valueOf(cell.row));
                RectF from = ((Piece) game.dialog.tiles.get(BoardController.toBoardIndex(cell.row, 0))).bounds;
                RectF to = ((Piece) game.dialog.tiles.get(BoardController.toBoardIndex(cell.row, 7))).bounds;
                anims.addAll(game.paintStyles.buildTransitionItems(from, to, t, false, cell.color));
                for (int column = 0; column < 8; column++) {
                    int idx = cell.row * 8 + column;
                    Piece r = (Piece) game.dialog.tiles.get(idx);
                    setTileState(r, 2, t);
                    activateSpecialTile(r, null, cell.color, t, false);
                }
                ArrayList arrayList = new ArrayList();
                for (int column = 0; column < 8; column++) {
                    arrayList.add((Piece) game.dialog.tiles.get(BoardController.toBoardIndex(cell.row, column)));
                }
                addScoreEffects(arrayList, t, arrayList.size());
                actions.put("playOnStrideAction,", new AnimationTask(this, 6));
            }
            recordCombo(power, kind, cell, t);
            specialCreated = true;
            return;
        }
        // Only direct matches of standard pieces take state 6; pieces reached by sweeps keep the
        // state the sweep set.
        if (directMatch && PieceKind.STANDARD.equals(kind)) {
            setTileState(cell.piece, 6, t);
        }
    }
}
