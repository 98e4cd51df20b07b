/*
 * Drives two kinds of board through one controller, and its untyped context decides which. For the
 * shooting game, context is a LiveBroadcastController whose boardState.cells lists TileData nodes;
 * each node holds player TileCells and TileSwap target entries. For the candy game, context is a
 * BroadcastOverlayController whose dialog.tiles is an 8x8 row-major list of Pieces. The static
 * play methods build frame items with ReactionOverlay.createItem, keyed by a stamp from
 * DateUtils.generateId(), and pass them with a completion callback to the playback queue at
 * playbackPanel.delegate. Most apply methods parse another player's sync map, update cells and
 * leave the rest to callbacks that loadAvatar runs once an avatar bitmap is ready. An instance
 * also serves as a record: findTouchedCell returns one holding two pieces and their indices, and
 * createComboText reads its four fields as handler, size, word code and stamp.
 */
package app.bubble2;

import app.ui.ContactStripPresenter;
import app.ui.MatchScreen;

import app.live.overlay.ReactionOverlay;

import app.live.ui.InviteHelper;
import app.live.ui.LiveBroadcastController;

import app.live2.GiphyActionHandler;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.SceneController;
import app.deviceinfo.VersusRoundController;

import app.util2.StringMathUtils;

import app.json.AppUtils2;

import app.callback.ActionCallback;
import app.ui3.BoardEffects;
import app.ui3.IndexUtils;

import app.bubble.BubbleBoardController;
import app.bubble.EventRelay;
import app.bubble.SpriteFrameLoader;
import app.game2.TileGrid;

import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.ControllerHolder;

import app.customgame.BroadcastOverlayController;

import app.levels.BoardLayout;
import app.levels.EntryIdPredicate;
import app.levels.SelectionListener;
import app.levels.LevelPicker;
import app.levels.ShotPlan;
import app.levels.SurvivorEffect;
import app.levels.SyncManager;

import app.effect.AnimatedEffect;
import app.effect.AnimationState;
import app.effect.DialogController;
import app.effect.FrameDrawer;
import app.effect.GlowEffect;
import app.effect.InviteCallback;
import app.effect.ShapeRect;
import app.effect.SpawnPointCalculator;
import app.effect.StrokeEffects;
import app.effect.WeaponRenderer;

import app.effects.SurfaceRenderer;
import app.effects.DeferredAction;
import app.effects.SlotState;

import app.game2.Achievement;
import app.game2.BoardState;
import app.game2.CellSelection;
import app.game2.FireConfig;
import app.game2.FireMode;
import app.game2.HealingItem;
import app.game2.MineSpawn;
import app.game2.ResultCache;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.TileSwap;
import app.game2.WeaponType;

import app.gifts.GameHandler;
import app.gifts.StateHolder;

import app.roster.TeamJson;

import app.group.FrameInfo;
import app.group.GroupInfo;
import app.group.PendingRequest;

import app.media2.SortComparator;

import app.streaming.mux.TaskHandler;

import app.callback.ImageLoader;

import app.ui2.TaskCallback;
import app.ui4.AppSession;
import app.ui4.LoadCallback;

import app.dialogs.AppUpdateCallback;

import game.board.MarkerType;
import game.board.Piece;
import game.board.PieceKind;

import R.ImageLoadCallbackImpl;
import R.ImageUploadCallback;
import R.LiveBroadcastScreen;
import R.MediaResultHandler;
import R.ResultCallback;
import R.ResultListener;
import R.ShareTaskCallback;

import com.mobile.eris.model.Member;
import com.mobile.eris.model.Order;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import pl.droidsonroids.gif.GifDrawable;
import com.mobile.eris.R;

public final class BoardController {
    /**
     * Holds a different number in each role: the horizontal screen offset subtracted from raw
     * touch coordinates in findTouchedCell, the first piece's tile index in a swap record, the
     * count of missing avatars in loadPendingImages, and the base text size in createComboText.
     */
    public int touchX;
    /**
     * Second number of the same roles: the vertical touch offset, the second piece's tile index in
     * a swap record, and in createComboText the word code 1 to 6 that picks the label;
     * loadPendingImages resets it to 0.
     */
    public int touchY;
    /**
     * Each method casts context to the kind it needs: LiveBroadcastController for the shooting
     * board, BroadcastOverlayController for the candy tiles, GameHandler in createComboText and
     * Piece in a swap record. Calling a method on the wrong kind throws ClassCastException.
     */
    public Object context;
    /**
     * Monitor for applyLinkUpdate, removeNode and dispatchPlacement, so it must be non-null before
     * they run. A swap record keeps its second Piece here, and createComboText reads it as the
     * Long animation stamp.
     */
    public Object lock;
    // The cell shown in the item details; select() sets it.
    public TileCell selected;

    // Marks the featured cell as the selected one.
    public final void select(TileCell cell) { selected = cell; }

    /**
     * The special kinds are colour bomb, wrapped and both striped directions. marker.kind must be
     * non-null because equals is called on it.
     */
    public static boolean isSpecialCandy(MarkerType marker) {
        if (!marker.kind.equals(PieceKind.COLOR_BOMB)) {
            PieceKind wrapped = PieceKind.WRAPPED;
            PieceKind kind = marker.kind;
            if (!kind.equals(wrapped) && !kind.equals(PieceKind.STRIPED_HORIZONTAL) && !kind.equals(PieceKind.STRIPED_VERTICAL)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Plays the multi-fire sweep. It builds a StrokeEffects with its paints, picks the board nodes
     * to hit and queues up to 16 particle frames per node, all keyed by effects.timestamp. The
     * frames go to scheduleItems together with helper.
     */
    public static void playMultiFire(BoardController controller, TileCell cell, FireMode mode, TileData data, InviteHelper helper) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        // spacing from the recorder's BoardLayout is the cell size that sizes the effect; the
        // other play methods read it the same way.
        int height = session.recorder.spacing;
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        // For any other mode nothing is built, no sound plays and helper is never handed to the
        // queue.
        if (mode == FireMode.MULTI_FIRE) {
            LiveBroadcastController game = (LiveBroadcastController) queue.delegate;
            game.audioManager.playSoundEffect("asset:///game/candy/sounds/multicolor_start_action.ogg");
            StrokeEffects effects = new StrokeEffects();
            int argb = Color.argb(200, 240, 240, 240);
            effects.index = Color.argb(220, 144, 255, 255);
            effects.count = Color.argb(220, 214, 255, 255);
            ReactionOverlay overlay = (ReactionOverlay) queue.host;
            effects.context = overlay;
            effects.sprite = cell;
            effects.scene = data;
            effects.size = height;
            effects.timestamp = DateUtils.generateId();
            Paint paint = new Paint();
            effects.strokePaint = paint;
            Paint.Style style = Paint.Style.STROKE;
            paint.setStyle(style);
            paint.setColor(argb);
            Paint paint1 = new Paint();
            effects.fillPaint = paint1;
            paint1.setStyle(style);
            paint1.setColor(argb);
            Paint paint2 = new Paint();
            effects.shadowPaint = paint2;
            paint2.setColor(-1);
            paint2.setStyle(Paint.Style.FILL);
            Paint paint3 = new Paint();
            effects.highlightPaint = paint3;
            // The highlight paint starts as a copy of the white fill paint. It then takes the
            // shared colour, stroke style, round joins and caps and a normal blur of radius 16,
            // which gives it a soft edge.
            paint3.set(paint2);
            paint3.setColor(argb);
            paint3.setStyle(style);
            paint3.setStrokeJoin(Paint.Join.ROUND);
            paint3.setStrokeCap(Paint.Cap.ROUND);
            paint3.setMaskFilter(new BlurMaskFilter(16.0F, BlurMaskFilter.Blur.NORMAL));
            Paint paint4 = new Paint();
            effects.glowPaint = paint4;
            paint4.setDither(false);
            paint4.setFilterBitmap(false);
            effects.trail = new Path();
            effects.random = new Random();
            ArrayList list = new ArrayList<>();
            try {
                ArrayList<TileData> targets = new ArrayList<>();
                // A node with cells becomes a target unless the scan finds a reason to skip it. A
                // node whose only cell is the shooter is skipped. In team mode, a node is skipped
                // as soon as one of its cells has a team whose createdAt equals the shooter's. The
                // scan breaks on the first ineligible cell, so later cells are not checked.
                for (TileData tile : (ArrayList<TileData>) ((LiveBroadcastController) overlay.state).boardState.cells) {
                    ArrayList cells = tile.cells;
                    if (cells != null && !cells.isEmpty()) {
                        Iterator iterator = tile.cells.iterator();
                        boolean eligible = true;
                        while (iterator.hasNext()) {
                            TileCell other = (TileCell) iterator.next();
                            // Outside team mode, a node that holds the shooter together with other
                            // players stays eligible; only a node whose sole cell is the shooter
                            // fails this test.
                            if (other.model.getId().equals(cell.model.getId()) && tile.cells.size() == 1) {
                                eligible = false;
                            }
                            if (eligible) {
                                LiveBroadcastController state = (LiveBroadcastController) overlay.state;
                                if (state.boardState.teamMode) {
                                    MatchScreen teams = state.holder.options.teamState;
                                    GroupInfo ownTeam = teams.findTeamById(cell.model.getId());
                                    GroupInfo otherTeam = teams.findTeamById(other.model.getId());
                                    // players of the same team are not targeted
                                    eligible = !(ownTeam != null && otherTeam != null && ownTeam.createdAt == otherTeam.createdAt);
                                }
                            }
                            if (!eligible) {
                                break;
                            }
                        }
                        // contains keeps each node once in targets; the order follows
                        // boardState.cells.
                        if (eligible && !targets.contains(tile)) {
                            targets.add(tile);
                        }
                    }
                }
                if (!targets.isEmpty()) {
                    if (effects.particles == null) {
                        effects.particles = new ArrayList<>();
                    }
                    for (int i = 0; i < targets.size(); i++) {
                        TileData target = targets.get(i);
                        float speed;
                        // Fewer targets use a higher speed value, which both widens and delays
                        // each target's frame window: 1 to 3 targets use 2.0, up to 6 use 1.8, up
                        // to 10 use 1.5, up to 15 use 1.2, and more use 1.0.
                        if (targets.size() <= 3) {
                            speed = 2.0F;
                        } else if (targets.size() <= 6) {
                            speed = 1.8F;
                        } else if (targets.size() <= 10) {
                            speed = 1.5F;
                        } else if (targets.size() <= 15) {
                            speed = 1.2F;
                        } else {
                            speed = 1.0F;
                        }
                        // Each target tries 16 frames, and an item's time is i + frame, so target
                        // i starts i ticks after target 0. A frame is shown only while it lies
                        // between start and end.
                        for (int frame = 0; frame < 16; frame++) {
                            long time = i + frame;
                            // With speed 2.0, target 1 has start 2 and end 12, so frames 2 to 12
                            // are shown. From target 16 on, i % 16 repeats the windows of targets
                            // 0 to 15.
                            float start = i % 16 * speed;
                            float end = (i % 16 + 5) * speed;
                            float position = frame;
                            int alpha = 100;
                            int progress;
                            if (position >= start && position <= end) {
                                float span = end - start;
                                if (span > 0.0F) {
                                    // Progress ramps up and then passes 100. With start 0 and span
                                    // 10, frames 0 to 4 give 20, 40, 60, 80 and 100, and frame 5
                                    // gives (6 * 100 / 10) * 2 = 120.
                                    progress = Math.round((position - start + 1.0F) * 100.0F / span) * 2;
                                } else {
                                    progress = 100;
                                }
                            } else {
                                progress = 0;
                            }
                            // alpha starts at 100 and only takes progress values of 100 or less.
                            // Frames therefore fade in and then stay at 100 while progress is
                            // above 100.
                            if (progress > 0) {
                                if (progress <= 100) {
                                    alpha = progress;
                                }
                                RectF bounds = effects.scene.bounds;
                                // Each particle gets a random entry from the
                                // IndexUtils.copyPrefix(7) colour array.
                                int color = IndexUtils.copyPrefix(7)[UiUtils.randomInRange(0, IndexUtils.copyPrefix(7).length - 1)];
                                // The particle gets the firing node's bounds through
                                // effects.scene, which is data, together with the target node and
                                // the alpha chosen above.
                                ParticleEffect2 particle = new ParticleEffect2(effects, target, bounds, alpha, color);
                                list.add(ReactionOverlay.createItem(particle, null, time, 20L, effects.timestamp));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the build early but keeps the items already added, and those
                // are still scheduled below.
                CrashReporter.instance.logError(e, true);
            }
            queue.scheduleItems(list, 0L, helper);
            // If no item was built, because no node was eligible or the build failed early, the
            // recorder's markFinished is called after the empty list is scheduled.
            if (list.isEmpty()) {
                game.recorder.markFinished();
            }
        }
    }

    /**
     * Plays the bomb countdown on the cell at point. It builds count + 2 AppUpdateCallback frames
     * that draw the weapon icon fitted into a copy of the cell's bounds, submits them with relay,
     * then plays the sound named after count.
     */
    public static void playBombBlast(BoardController controller, boolean mode, int count, Point point, WeaponType type, EventRelay relay) {
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) ((LiveBroadcastController) controller.context).playbackPanel.delegate;
        LiveBroadcastController game = (LiveBroadcastController) queue.delegate;
        int height = game.recorder.spacing;
        AnimationState state = new AnimationState();
        state.active = mode;
        ReactionOverlay overlay = (ReactionOverlay) queue.host;
        state.renderer = overlay;
        state.position = point;
        state.size = height;
        state.lastSeen = DateUtils.generateId();
        state.count = count;
        state.timestamp = System.currentTimeMillis();
        // findTargetAt(point) must return a node for this point, otherwise reading bounds throws.
        // The copy keeps the insets below from changing the node's own rect.
        RectF rect = AppUtils2.copyRect(overlay.findTargetAt(point).bounds);
        Bitmap bitmap = ((LiveBroadcastController) overlay.state).audioMixer.getWeaponIcon(type);
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        // Fits the icon by aspect ratio. An icon wider than tall is inset at top and bottom, a
        // taller one at left and right, and a square one fills the whole copied rect.
        // StringMathUtils.solveLinearDivide computes the inset from the cell size and the ratio.
        if (ratio > 1.0F) {
            float other = (float) bitmap.getHeight() / bitmap.getWidth();
            float h = height;
            float inset = StringMathUtils.solveLinearDivide(h, other, h, 2.0F);
            rect.top += inset;
            rect.bottom -= inset;
        } else if (ratio < 1.0F) {
            float w = height;
            float inset = StringMathUtils.solveLinearDivide(w, ratio, w, 2.0F);
            rect.left += inset;
            rect.right -= inset;
        }
        // The shift comes after findTargetAt has used point. state.position is the same Point
        // object, so both the AppUpdateCallback frames and the caller see the point moved half a
        // cell up and left: with height 60 it moves by 30.
        int px = point.x;
        int half = height / 2;
        point.x = px - half;
        point.y -= half;
        ArrayList list = new ArrayList<>();
        int index = 0;
        // Builds count + 2 items at times 0 to count + 1, for example five items for a count of 3.
        // An exception while building stops the loop and keeps the earlier items.
        while (index < count + 2) {
            long time = index;
            try {
                AppUpdateCallback callback = new AppUpdateCallback(state, bitmap, rect);
                Long stamp = state.lastSeen;
                list.add(ReactionOverlay.createItem(callback, null, time, 1000L, stamp));
                index++;
                continue;
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
            break;
        }
        queue.submitItems(list, relay);
        SceneController audio = game.audioManager;
        // The sound name ends in count, so each count value plays its own countdown clip.
        audio.playSoundEffect("bomb_count_down_" + count);
    }

    /**
     * A null cells list counts as no match. id must be non-null because its equals is called.
     */
    public static boolean hasPieceWithId(TileData data, Long id) {
        ArrayList cells = data.cells;
        if (cells != null) {
            for (TileCell cell : (ArrayList<TileCell>) cells) {
                if (id.equals(cell.model.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays the medicine effect on node data: 16 ShapeRect frames, then split and pair bursts at
     * the node centre, then a sound that depends on taken. The frames are keyed by
     * effect.timestamp and scheduled with helper.
     */
    public static void playMedicine(BoardController controller, TileCell cell, TileData data, boolean taken, InviteHelper helper) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        ShapeRect effect = new ShapeRect();
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        effect.context = (ReactionOverlay) queue.host;
        effect.sprite = cell;
        effect.mirrored = taken;
        RectF bounds = AppUtils2.copyRect(data.bounds);
        effect.bounds = bounds;
        // When not taken, the copied bounds collapse to a zero-size rect half a cell in from the
        // top-left: left 100, top 200 and height 60 give the point (130, 230). When taken, the
        // cell is marked medicineTaken and keeps the full rect.
        if (!taken) {
            float left = bounds.left;
            float half = height / 2;
            float x = bounds.left = left + half;
            float y = bounds.top += half;
            bounds.right = x;
            bounds.bottom = y;
        } else {
            cell.medicineTaken = taken;
        }
        effect.thickness = height;
        effect.timestamp = DateUtils.generateId();
        effect.paint = new Paint();
        ArrayList list = new ArrayList<>();
        long time = 0L;
        try {
            for (int index = 0; index < 16; index++) {
                time = index;
                OverlayTask task = new OverlayTask(effect, index, 5);
                list.add(ReactionOverlay.createItem(task, null, time, 20L, effect.timestamp));
            }
            // The bursts start one tick after the last frame: after the full loop time is 15, so
            // they start at 16. The split items use effect.timestamp + 1 as their own key and
            // receive (int) 20L / 2 = 10.
            long start = (long) (int) time + 1;
            long splitId = effect.timestamp + 1L;
            Point point = new Point(Math.round(data.bounds.centerX()), Math.round(data.bounds.centerY()));
            list.addAll(effect.context.buildSplitItems(start, Long.valueOf(splitId), point, (int) 20L / 2, 3));
            boolean isTaken = effect.mirrored;
            // taken picks the GLOWING2 pair effect and the medicine_taken sound; otherwise BLAST12
            // and medicine_result are used.
            list.addAll(effect.context.buildPairItems(start, point, isTaken ? SurvivorEffect.GLOWING2 : SurvivorEffect.BLAST12, null, false));
            SceneController audio = ((LiveBroadcastController) effect.context.state).audioManager;
            if (isTaken) {
                audio.playSoundEffect("medicine_taken");
            } else {
                audio.playSoundEffect("medicine_result");
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        queue.scheduleItems(list, 0L, helper);
    }

    /**
     * list holds runs, each a List of SlotState; the result is true when any run has a slot at row
     * and col. Coordinates off the board return false, so findMatches can probe past the edges.
     */
    public static boolean isInMatch(ArrayList list, int row, int col) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            for (SlotState slot : (List<SlotState>) iterator.next()) {
                if (row == slot.row && col == slot.col) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Plays the revive effect on node data. It builds 24 RenderTask frames that cycle the
     * SPLIT15_2x3 frames over a drawable resource bitmap, then adds split and pair bursts half a
     * cell in from the node's top-left. Last it plays the revived sound for target and a delayed
     * medicine_result.
     */
    public static void playRevive(BoardController controller, TileCell cell, TileCell target, TileData data, EventRelay relay) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        LevelPicker effect = new LevelPicker();
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        ReactionOverlay overlay = (ReactionOverlay) queue.host;
        effect.game = overlay;
        effect.spinner = cell;
        effect.selectedIndex = height;
        RectF bounds = data.bounds;
        effect.level = DateUtils.generateId();
        // half comes from integer division before the float conversion, so a height of 45 gives
        // 22, not 22.5.
        float half = height / 2;
        Point point = new Point(Math.round(bounds.left + half), Math.round(bounds.top + half));
        effect.levels = point;
        effect.listener = new Paint();
        ArrayList list = new ArrayList<>();
        try {
            LiveBroadcastController game = (LiveBroadcastController) overlay.state;
            // effect.host is the point that SpawnPointCalculator computes for a DRONE from this
            // point and the cell size.
            effect.host = new SpawnPointCalculator(game, point, WeaponType.DRONE, height).computeTarget();
            Bitmap[] frames = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT15_2x3);
            Bitmap bitmap = ImageLoader.drawableToBitmap(AppCompatResources.getDrawable(game.activity, 2131231352));
            long time = 0L;
            for (int index = 0; index < 24; index++) {
                // index % frames.length repeats the sprite sheet, so with 6 frames each one is
                // used four times across the 24 ticks. An empty frame array throws here and is
                // logged, and nothing is queued.
                Bitmap frame = frames[index % frames.length];
                time = index;
                RenderTask task = new RenderTask(effect, index, frame, bitmap, 3);
                Long stamp = (Long) effect.level;
                list.add(ReactionOverlay.createItem(task, null, time, 50L, stamp));
            }
            // The bursts begin at 24, one past the last frame time 23, and use effect.level + 1 as
            // their key. This mirrors playMedicine, with (int) 50L / 2 = 25 passed in.
            long start = (long) (int) time + 1;
            long splitId = (Long) effect.level + 1L;
            list.addAll(((ReactionOverlay) effect.game).buildSplitItems(start, Long.valueOf(splitId), point, (int) 50L / 2, 3));
            list.addAll(((ReactionOverlay) effect.game).buildPairItems(start, point, SurvivorEffect.GLOWING1, null, false));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        queue.scheduleItems(list, 0L, relay);
        SceneController audio = ((LiveBroadcastController) queue.delegate).audioManager;
        String name = target.model.getName();
        // The sound name uses target's name, not cell's, lowercased with AccountHelper.locale.
        // medicine_result follows through playSoundDelayed with a delay argument of 1100.
        audio.playSoundEffect("revived_" + name.toLowerCase(AccountHelper.locale));
        audio.playSoundDelayed("medicine_result", 1100, null, false);
    }

    /**
     * With flag set, each item gets two 16-frame blocks of 10 ms and a pair burst at target.
     * Without flag only items[0] is used, so an empty array ends in a logged exception with
     * nothing queued, after the sound has already played. callback is handed on wrapped in an
     * app.live2.LiveBroadcastController together with effects.
     */
    public static void playEnergy(BoardController controller, TileCell cell, Point from, InviteCallback callback, boolean flag, HealingItem[] items) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        // The recorder's width becomes boardSize, which BoardEffects uses alongside cellSize.
        int boardSize = ((LiveBroadcastController) queue.delegate).recorder.width;
        BoardEffects effects = new BoardEffects(1);
        effects.game = from;
        // effects.game is the caller's own Point, and effects.host is an independent copy of it.
        effects.host = AppUtils2.copyPoint(from);
        effects.cellSize = height;
        effects.flexLayout = cell;
        effects.eventSink = items;
        effects.boardSize = boardSize;
        ReactionOverlay overlay = (ReactionOverlay) queue.host;
        effects.overlay = overlay;
        effects.comboView = DateUtils.generateId();
        long time = 0L;
        ArrayList list;
        if (flag) {
            list = new ArrayList<>();
            try {
                int length = items.length;
                long stamp = 0L;
                // Each item gets an AnimatedEffect block in mode 1 followed by a RenderTask block,
                // and the next item starts where the previous RenderTask block starts. With two
                // items, item 0 uses times 0 to 15 and 16 to 31, and item 1 uses 16 to 31 and 32
                // to 47. Each item's pair burst starts with its RenderTask block.
                for (int i = 0; i < length; i++) {
                    HealingItem item = items[i];
                    Bitmap bitmap = ((LiveBroadcastController) overlay.state).audioMixer.getMedicineIcon(item);
                    for (int j = 0; j < 16; j++) {
                        stamp = time + j;
                        AnimatedEffect anim = new AnimatedEffect(effects, j, bitmap, 1);
                        Long key = (Long) effects.comboView;
                        list.add(ReactionOverlay.createItem(anim, null, stamp, 10L, key));
                    }
                    time = stamp + 1L;
                    for (int j = 0; j < 16; j++) {
                        stamp = time + j;
                        // pointToRect maps the from point held in effects.game to a cell rect, and
                        // it is recomputed for every RenderTask frame.
                        RectF rect = overlay.pointToRect((Point) effects.game);
                        RenderTask task = new RenderTask(effects, rect, j, item);
                        Long key = (Long) effects.comboView;
                        list.add(ReactionOverlay.createItem(task, null, stamp, 10L, key));
                    }
                    list.addAll(((ReactionOverlay) effects.overlay).buildPairItems(time, (Point) effects.host, SurvivorEffect.ENERGY1, null, false));
                }
            } catch (Exception e1) {
                CrashReporter.instance.logError(e1, true);
            }
        } else {
            list = new ArrayList<>();
            try {
                ((LiveBroadcastController) overlay.state).audioManager.playSoundEffect("medicine_taken");
                // The frame loop below reads startPoint and endPoint right after computeParticleOffsets().
                effects.computeParticleOffsets();
                Bitmap bitmap = ((LiveBroadcastController) overlay.state).audioMixer.getMedicineIcon(items[0]);
                int next;
                // Moves a box from host toward effects.activity, the point set by
                // computeParticleOffsets, in 16 steps. The corner is host + (activity - host) / 16
                // * step for step 1 to 16, so step 16 lands on activity.
                for (int i3 = 0; i3 < 16; i3 = next) {
                    time = i3;
                    next = i3 + 1;
                    RectF rect = new RectF();
                    Point start = (Point) effects.activity;
                    int x1 = start.x;
                    Point end = (Point) effects.host;
                    int x2 = end.x;
                    float steps = 16;
                    int y1 = start.y;
                    int y2 = end.y;
                    float step = next;
                    float left = rect.left = (x1 - x2) / steps * step + x2;
                    float top = rect.top = (y1 - y2) / steps * step + y2;
                    float cellSize = effects.cellSize;
                    // The box shrinks as step grows. With cellSize 80, step 1 gives 40 - 80 / 16 /
                    // 10 = 39.5 and step 16 gives 40 - 80 / 1 / 10 = 32.
                    float side = cellSize / 2.0F - cellSize / (17 - next) / 10.0F;
                    rect.right = left + side;
                    rect.bottom = top + side;
                    DeferredAction action = new DeferredAction(effects, i3, 4, rect);
                    Long key = (Long) effects.comboView;
                    list.add(ReactionOverlay.createItem(action, null, time, 10L, key));
                }
                // The mode 0 AnimatedEffect block reuses times 0 to 15, so it plays alongside the
                // moving box. The mode 2 block follows at 16 to 31, and the pair burst at 32.
                for (int i3 = 0; i3 < 16; i3++) {
                    time = i3;
                    AnimatedEffect anim = new AnimatedEffect(effects, i3, bitmap, 0);
                    Long key = (Long) effects.comboView;
                    list.add(ReactionOverlay.createItem(anim, null, time, 10L, key));
                }
                long stamp = time + 1L;
                for (int i3 = 0; i3 < 16; i3++) {
                    time = stamp + i3;
                    AnimatedEffect anim = new AnimatedEffect(effects, i3, bitmap, 2);
                    Long key = (Long) effects.comboView;
                    list.add(ReactionOverlay.createItem(anim, null, time, 10L, key));
                }
                list.addAll(((ReactionOverlay) effects.overlay).buildPairItems(time + 1L, (Point) effects.host, SurvivorEffect.ENERGY1, null, false));
            } catch (Exception e1) {
                CrashReporter.instance.logError(e1, true);
            }
        }
        // The list is submitted even when a failure left it empty or partial.
        queue.submitItems(list, new app.live2.LiveBroadcastController(effects, callback));
    }

    /**
     * Moves bitmap over 10 frames of 10 ms. to is shifted half a cell toward the top-left before
     * the sound check, so findTargetAt(to) receives the shifted point, and the caller's Point
     * changes as well. The sounds play only for the local user.
     */
    public static void playSwitchFeedback(BoardController controller, TileCell cell, Bitmap bitmap, Point from, Point to, TaskHandler handler) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        StateHolder holder = new StateHolder();
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        ReactionOverlay overlay = (ReactionOverlay) queue.host;
        // holder carries the overlay, bitmap, both points and the cell size into each OverlayTask
        // frame. holder.state is the same Point object as to, so the frames see the shifted value.
        holder.first = overlay;
        holder.third = bitmap;
        holder.second = from;
        holder.state = to;
        holder.code = height;
        int x1 = to.x;
        int half = height / 2;
        to.x = x1 - half;
        to.y -= half;
        holder.fourth = DateUtils.generateId();
        ArrayList list = new ArrayList<>();
        int index = 0;
        // Ten frames at times 0 to 9. An exception while building stops the loop and keeps the
        // earlier frames.
        while (index < 10) {
            try {
                OverlayTask task = new OverlayTask(holder, index, 3);
                Long stamp = (Long) holder.fourth;
                list.add(ReactionOverlay.createItem(task, null, index, 10L, stamp));
                index++;
                continue;
            } catch (Exception e1) {
                CrashReporter.instance.logError(e1, true);
            }
            break;
        }
        queue.scheduleItems(list, 0L, handler);
        if (cell.model.getId().equals(AppSession.instance.currentUser.getUserId())) {
            TileData fromNode = overlay.findTargetAt(from);
            TileData toNode = overlay.findTargetAt(to);
            Achievement fromMarker = fromNode.achievement;
            LiveBroadcastController game = (LiveBroadcastController) queue.delegate;
            // Moving from a node with an achievement to one without plays switch_fail, and the
            // reverse plays switch. When both nodes or neither node has one, no sound plays. Both
            // findTargetAt calls must return a node.
            if (fromMarker != null && toNode.achievement == null) {
                game.audioManager.playSoundEffect("asset:///game/candy/sounds/switch_fail.ogg");
            } else if (fromMarker == null && toNode.achievement != null) {
                game.audioManager.playSoundEffect("asset:///game/candy/sounds/switch.ogg");
            }
        }
    }

    /**
     * Plays the survived scene for cell. It removes the cell from the node the streamer finds for
     * it, queues 20 DialogController frames from from to to with a resource text, then plays the
     * survived and happy sounds named after the player.
     */
    public static void playSurvived(BoardController controller, TileCell cell, GifDrawable gif, Point from, Point to, EventRelay relay) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        DialogController effect = new DialogController();
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        ReactionOverlay overlay = (ReactionOverlay) queue.host;
        effect.scoreCache = overlay;
        effect.host = cell.bitmap;
        effect.selectorState = gif;
        effect.listState = from;
        effect.queueState = to;
        effect.state = height;
        // pendingItem is the cell rect for to. Unlike the switch and bomb effects, from and to are
        // kept as given and not shifted.
        effect.pendingItem = overlay.pointToRect(to);
        effect.messageCache = DateUtils.generateId();
        ArrayList list = new ArrayList<>();
        try {
            int index = 0;
            effect.pendingView = AppUtils.getString(2131952133);
            TileData data = ((LiveBroadcastController) overlay.state).streamer.findNodeByPieceId(cell.model.getId());
            // The removal comes before the frames are built, so the node no longer lists the cell
            // while the scene plays. A missing node or an empty cells list leaves the board
            // unchanged.
            if (data != null) {
                ArrayList cells = data.cells;
                if (cells != null && !cells.isEmpty()) {
                    data.cells.remove(cell);
                }
            }
            // 20 frames at times 0 to 19, all keyed by messageCache.
            for (; index < 20; index++) {
                OverlayTask task = new OverlayTask(effect, index, 4);
                Long stamp = (Long) effect.messageCache;
                list.add(ReactionOverlay.createItem(task, null, index, 30L, stamp));
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
        queue.scheduleItems(list, 0L, relay);
        SceneController audio = ((LiveBroadcastController) queue.delegate).audioManager;
        String name = cell.model.getName();
        Locale locale = AccountHelper.locale;
        audio.playSoundEffect("survived_" + name.toLowerCase(locale));
        audio.playSoundEffect("happy_" + name.toLowerCase(locale));
    }

    /**
     * Plays 12 FrameDrawer frames in mode 1 and submits them with a GiphyActionHandler completion.
     * effects.game must be the overlay and eventSink a Long id, as createSwapCombo sets them. A
     * BoardEffects from playEnergy holds a Point in game and fails the cast. If the streamer has
     * no tile for the id, or the build fails, nothing is submitted.
     */
    public static void playRowAnimation(BoardController controller, BoardEffects effects) {
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) ((LiveBroadcastController) controller.context).playbackPanel.delegate;
        ReactionOverlay overlay = (ReactionOverlay) effects.game;
        ArrayList list = null;
        try {
            if (((LiveBroadcastController) overlay.state).streamer.getTile((Long) effects.eventSink) != null) {
                ArrayList list1 = new ArrayList<>();
                for (int index = 0; index < 12; index++) {
                    FrameDrawer drawer = new FrameDrawer(effects, index, 1);
                    Long stamp = (Long) effects.comboView;
                    list1.add(ReactionOverlay.createItem(drawer, null, index, 10L, stamp));
                }
                list = list1;
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
        if (list != null) {
            queue.submitItems(list, new GiphyActionHandler(effects, 5));
        }
    }

    /**
     * True when the node has an achievement and at least one cell, and the weapon is not a mine,
     * grenade or bomb. playExplosionSprites skips its spark burst in that case.
     */
    public static boolean isBlockingPiece(TileData data, WeaponType type) {
        if (data.achievement != null && type != WeaponType.MINE && type != WeaponType.GRENADE && type != WeaponType.BOMB) {
            ArrayList items = data.cells;
            if (items != null && !items.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a swap combo for the player with this id at point. When the node there holds more
     * than one cell, it builds 12 FrameDrawer frames in mode 0, schedules them with no callback
     * and returns the BoardEffects. It returns null for id -1, a node with fewer than two cells, a
     * tile without a bitmap, or a failed build.
     */
    public static BoardEffects createSwapCombo(BoardController controller, Long id, Point point) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        // Unboxing makes a null id throw NullPointerException.
        long value = id;
        ResultCache cache = null;
        BoardEffects result = null;
        if (value != -1L) {
            ReactionOverlay overlay = (ReactionOverlay) queue.host;
            ArrayList cells = overlay.findTargetAt(point).cells;
            if (cells != null && cells.size() > 1) {
                LiveBroadcastController game = (LiveBroadcastController) queue.delegate;
                BoardLayout layout = game.recorder;
                int cellSize = layout.spacing;
                int boardSize = layout.width;
                BoardEffects effects = new BoardEffects(2);
                effects.game = overlay;
                effects.eventSink = id;
                effects.host = AppUtils2.copyPoint(point);
                effects.cellSize = cellSize;
                effects.boardSize = boardSize;
                effects.comboView = DateUtils.generateId();
                // The tile comes from the streamer. If it is null, reading bitmap throws inside
                // the try, the error is logged, and the empty list makes the method return null.
                TileCell cell = ((LiveBroadcastController) overlay.state).streamer.getTile(id);
                effects.flexLayout = cell;
                ArrayList list = new ArrayList<>();
                try {
                    if (cell.bitmap != null) {
                        // computeParticleOffsets fills effects.activity, which is read below once
                        // frames exist.
                        effects.computeParticleOffsets();
                        for (int index = 0; index < 12; index++) {
                            FrameDrawer drawer = new FrameDrawer(effects, index, 0);
                            Long stamp = (Long) effects.comboView;
                            list.add(ReactionOverlay.createItem(drawer, null, index, 10L, stamp));
                        }
                    }
                } catch (Exception e1) {
                    CrashReporter.instance.logError(e1, true);
                }
                if (!list.isEmpty()) {
                    Point start = (Point) effects.activity;
                    int x1 = start.x;
                    int half = effects.cellSize / 2;
                    int y1 = half + start.y;
                    new Point(x1 + half, y1);
                    queue.scheduleItems(list, 0L, null);
                    Long stamp = (Long) effects.comboView;
                    // The grid is the model of the recorder's renderer. With no renderer, or no
                    // ResultCache whose firstTime equals the new stamp, pendingView stays null. A
                    // matching entry is marked stale before it is stored.
                    TileGrid grid = game.recorder.renderer == null ? null : (TileGrid) game.recorder.renderer.model;
                    if (grid != null) {
                        Iterator iterator = grid.pendingTiles.iterator();
                        while (iterator.hasNext()) {
                            ResultCache entry = (ResultCache) iterator.next();
                            if (stamp.equals(entry.firstTime)) {
                                cache = entry;
                                break;
                            }
                        }
                    }
                    if (cache != null) {
                        cache.stale = true;
                    }
                    effects.pendingView = cache;
                    result = effects;
                }
            }
        }
        return result;
    }

    /**
     * Sorts the node's links in place with SortComparator(21); null or empty lists are left alone.
     * applyEventUpdate calls it after adding each MineSpawn, and triggerQueuedEvents walks the
     * spawns in this order.
     */
    public static void sortEvents(TileData data) {
        ArrayList links = data.links;
        if (links != null && !links.isEmpty()) {
            Collections.sort(data.links, new SortComparator(21));
        }
    }

    /**
     * Plays a weapon strike on the cell at point. SpawnPointCalculator picks the origin and side,
     * the WeaponRenderer draws 10 or 12 frames, and the queue gets overlay as the completion. The
     * weapon sound follows for every weapon except bombs, grenades and mines.
     */
    public static void playDestroyEffect(BoardController controller, TileCell cell, TileData data, WeaponType type, Point point, ReactionOverlay overlay) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        app.live2.LiveBroadcastController panel = session.playbackPanel;
        int height = session.recorder.spacing;
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) panel.delegate;
        LiveBroadcastController game = (LiveBroadcastController) queue.delegate;
        int boardSize = game.recorder.width;
        WeaponRenderer renderer = new WeaponRenderer();
        // The frame indices run up from 0 to 3 and back down to 0, seven steps in all.
        renderer.frameIndices = new int[]{0, 1, 2, 3, 2, 1, 0};
        renderer.targetPoint = point;
        renderer.size = height;
        renderer.sprite = cell;
        renderer.weaponType = type;
        ReactionOverlay rendererOverlay = renderer.context = (ReactionOverlay) queue.host;
        renderer.timestamp = DateUtils.generateId();
        ArrayList list = new ArrayList<>();
        try {
            LiveBroadcastController state = (LiveBroadcastController) rendererOverlay.state;
            SpawnPointCalculator calc = new SpawnPointCalculator(state, point, type, height);
            renderer.originPoint = calc.computeTarget();
            renderer.direction = calc.lastSide;
            // point is shifted half a cell up and left only after SpawnPointCalculator has used
            // it. renderer.targetPoint is the same object, so both the renderer and the caller see
            // the shifted point.
            point.x -= height / 2;
            point.y -= height / 2;
            renderer.updateBitmap();
            boolean flipped = renderer.flipped;
            // A flipped renderer uses 12 frames at 30, a non-instant weapon 10 frames at 4, and an
            // instant weapon 12 frames at 10; the second number is passed to createItem for every
            // frame.
            int count = 12;
            long time;
            if (flipped) {
                time = 30L;
            } else if (!type.instant) {
                time = 4L;
                count = 10;
            } else {
                time = 10L;
            }
            for (int i2 = 0; i2 < count; i2++) {
                long stamp = i2;
                SelectionListener effect;
                // Explosive weapons draw a GlowEffect from the rect that computeRect gives for
                // frame i2 + 1 of count, plus the weapon and player bitmaps. Other weapons use m_2
                // with the renderer, count and index.
                if (calc.isExplosive()) {
                    RectF rect = renderer.computeRect(i2 + 1, count, true);
                    Bitmap weaponBitmap = renderer.bitmap;
                    Bitmap playerBitmap = renderer.sprite.bitmap;
                    effect = new GlowEffect(renderer, rect, count, i2, weaponBitmap, playerBitmap);
                } else {
                    effect = new com.google.android.exoplayer2.analytics.m_2(renderer, count, i2);
                }
                Long animationId = renderer.timestamp;
                list.add(ReactionOverlay.createItem(effect, null, stamp, time, animationId));
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, true);
        }
        queue.scheduleItems(list, 0L, overlay);
        if (type != WeaponType.BOMB && type != WeaponType.GRENADE && type != WeaponType.MINE) {
            game.audioManager.playWeaponSounds(data, type);
        }
    }

    /**
     * In team mode, returns bitmap with a circle border in the player's team colour. The border
     * width comes from the recorder, and team.memberCount is passed as the colour. Otherwise
     * bitmap is returned unchanged.
     */
    public static Bitmap applyCrackEffect(BoardController controller, TileCell cell, Bitmap bitmap) {
        LiveBroadcastController session = (LiveBroadcastController) controller.context;
        if (session.boardState.teamMode) {
            ControllerHolder holder = session.holder;
            MatchScreen teams = holder.options.teamState;
            // content (its TeamJson) is created on first use and bound to this MatchScreen.
            if (teams.content == null) {
                TeamJson created = new TeamJson();
                created.manager = teams;
                teams.content = created;
            }
            TeamJson cache = (TeamJson) teams.content;
            Long id = cell.model.getId();
            PendingRequest request = cache.manager.findMemberById(id);
            // embedded picks which flag records that the border was drawn: accepted in the
            // embedded game, handled otherwise.
            boolean active = session.embedded;
            // the team colour border is applied only once per state
            if (request != null ? active ? !request.accepted : !request.handled : true) {
                GroupInfo team = holder.options.teamState.findTeamById(cell.model.getId());
                // A player with no team gets the plain bitmap, even in team mode.
                if (team != null) {
                    MatchScreen teams2 = holder.options.teamState;
                    if (teams2.content == null) {
                        TeamJson created = new TeamJson();
                        created.manager = teams2;
                        teams2.content = created;
                    }
                    TeamJson cache2 = (TeamJson) teams2.content;
                    Long id2 = cell.model.getId();
                    PendingRequest request2 = cache2.manager.findMemberById(id2);
                    // Setting the flag is what stops later borders. With no PendingRequest nothing
                    // is marked, so the border is drawn on every call. Once the flag for this mode
                    // is set, later calls return the plain bitmap.
                    if (request2 != null) {
                        if (active) {
                            request2.accepted = true;
                        } else {
                            request2.handled = true;
                        }
                    }
                    int border = session.recorder.borderWidth;
                    ImageLoader.getInstance();
                    int color = team.memberCount;
                    return ImageLoader.circleBorder(bitmap, border, color);
                }
            }
        }
        return bitmap;
    }

    /**
     * With a bitmap in hand, the callback runs at once on the caller's thread. Otherwise the
     * member's small circular image is requested by URL with the circle tag, and
     * CallbackHandler(callback, 22) gets the result later. Callers must not count on the callback
     * having run when this returns.
     */
    public static void loadAvatar(Bitmap bitmap, Member member, LoadCallback callback) {
        if (bitmap == null) {
            ImageLoader loader = ImageLoader.getInstance();
            Order order = LiveBroadcastScreen.toProfileModel(member);
            app.ui3.CallbackHandler action = new app.ui3.CallbackHandler(callback, 22);
            String[] tags = {"circle"};
            loader.loadWithTransform(ImageLoader.buildUrl(order, "smallImage=true&circle=true"), action, tags);
            return;
        }
        callback.onSuccesfull(bitmap);
    }

    // the board is an 8x8 grid stored row by row
    public static int toBoardIndex(int row, int col) {
        // Row 2, column 3 gives 19. Any coordinate outside 0 to 7 gives -1, which getPieceAt and
        // getMatchCellAt test for.
        if (row >= 0 && row < 8 && col >= 0 && col < 8) {
            return row * 8 + col;
        }
        return -1;
    }

    /**
     * Returns the first node whose cells list holds a cell with this id. Swap targets in children
     * are not searched, and a null id throws.
     */
    public TileData findNodeByPieceId(Long id) {
        for (TileData data : (ArrayList<TileData>) ((LiveBroadcastController) context).boardState.cells) {
            ArrayList cells = data.cells;
            if (cells != null) {
                for (TileCell cell : (ArrayList<TileCell>) cells) {
                    if (id.equals(cell.model.getId())) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Finds piece with equals and returns the first hit as a Point whose x is the row and y the
     * column, not screen coordinates: index 19 gives (2, 3). Returns null when piece is not on the
     * board.
     */
    public Point findPieceCell(Piece piece) {
        int index = 0;
        while (true) {
            BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
            if (index >= controller.dialog.tiles.size()) {
                return null;
            }
            if (piece.equals(controller.dialog.tiles.get(index))) {
                Point point = new Point();
                int row = index / 8;
                point.x = row;
                point.y = index - row * 8;
                return point;
            }
            index++;
        }
    }

    public RectF getCellRect(int index) {
        // The column is index - row * 8, and there is no range check. With cellGap 40, margin 4
        // and index 19, left is 4 + 44 * 3 = 136 and top is 4 + 44 * 2 = 92, giving right 176 and
        // bottom 132.
        int row = index / 8;
        // The candy surface's layout: cellGap is the cell's side and margin the gap between cells.
        SurfaceRenderer info = ((BroadcastOverlayController) context).sessionHandler;
        int size = info.cellGap;
        int gap = info.margin;
        int left = (size + gap) * (index - row * 8) + gap;
        int top = (size + gap) * row + gap;
        return new RectF(left, top, left + size, size + top);
    }

    /**
     * Finds every run of three or more same-coloured tiles, rows first and then columns, once for
     * each colour in IndexUtils.copyPrefix(7), then marks special candies on the slots. The result
     * is a list of runs, each a List of SlotState. A tile in both a row run and a column run
     * appears in each as a separate SlotState.
     */
    public ArrayList findMatches() {
        ArrayList list = new ArrayList<>();
        for (int color : IndexUtils.copyPrefix(7)) {
            // Colours for which IndexUtils.matches(1, color) holds are skipped entirely.
            if (!IndexUtils.matches(1, color)) {
                int row = 0;
                BroadcastOverlayController controller;
                while (true) {
                    controller = (BroadcastOverlayController) this.context;
                    if (row >= 8) {
                        break;
                    }
                    // A run grows only while tiles pass the power test and match the colour. Any
                    // other tile closes it, and it is kept if it reached three. Indices past the
                    // end of tiles are skipped without closing the run.
                    List run = new ArrayList<>();
                    int lastCol = -1;
                    for (int col = 0; col < 8; col++) {
                        int index = row * 8 + col;
                        if (index < controller.dialog.tiles.size()) {
                            Piece piece = (Piece) controller.dialog.tiles.get(index);
                            if (IndexUtils.matches(piece.power, 1) && IndexUtils.matches(color, piece.pieceType.color)) {
                                if (lastCol == -1 || col == lastCol + 1) {
                                    SlotState slot = new SlotState();
                                    slot.row = row;
                                    slot.col = col;
                                    slot.index = index;
                                    slot.piece = piece;
                                    slot.color = color;
                                    run.add(slot);
                                    lastCol = col;
                                }
                            } else {
                                if (run.size() >= 3) {
                                    list.add(run);
                                }
                                run = new ArrayList<>();
                                lastCol = -1;
                            }
                        }
                    }
                    // A run that reaches the last column is closed here, since no failing tile
                    // ended it; the column scan does the same for the last row.
                    if (run.size() >= 3) {
                        list.add(run);
                    }
                    row++;
                }
                // The column scan mirrors the row scan with r as the running row. It uses the
                // controller read on the last pass of the row loop.
                for (int col = 0; col < 8; col++) {
                    List run = new ArrayList<>();
                    int lastRow = -1;
                    for (int r = 0; r < 8; r++) {
                        int index = r * 8 + col;
                        if (index < controller.dialog.tiles.size()) {
                            Piece piece = (Piece) controller.dialog.tiles.get(index);
                            if (IndexUtils.matches(piece.power, 1) && IndexUtils.matches(color, piece.pieceType.color)) {
                                if (lastRow == -1 || r == lastRow + 1) {
                                    SlotState slot = new SlotState();
                                    slot.row = r;
                                    slot.col = col;
                                    slot.index = index;
                                    slot.piece = piece;
                                    slot.color = color;
                                    run.add(slot);
                                    lastRow = r;
                                }
                            } else {
                                if (run.size() >= 3) {
                                    list.add(run);
                                }
                                run = new ArrayList<>();
                                lastRow = -1;
                            }
                        }
                    }
                    if (run.size() >= 3) {
                        list.add(run);
                    }
                }
            }
        }
        // long runs and crossings produce special candies
        for (List run : (ArrayList<List>) list) {
            if (run.size() > 0) {
                // The length-based special goes to the slot that StringMathUtils.getFromEndList gives
                // for position 1. Five or more makes a colour bomb, four makes a wrapped candy,
                // and three gives none.
                SlotState center = (SlotState) StringMathUtils.getFromEndList(run, 1);
                if (run.size() >= 5) {
                    center.special = PieceKind.COLOR_BOMB;
                } else if (run.size() >= 4) {
                    center.special = PieceKind.WRAPPED;
                }
                // Each slot is then checked for a crossing shape against all runs of every colour
                // through isInMatch, and a crossing overwrites any length-based special set above.
                // Left and right neighbours plus two cells below or above give a horizontal
                // stripe. Upper and lower neighbours plus two cells to the right or left give a
                // vertical one.
                for (SlotState slot : (List<SlotState>) run) {
                    boolean crossed = isInMatch(list, slot.row, slot.col - 1) && isInMatch(list, slot.row, slot.col + 1) && (isInMatch(list, slot.row + 1, slot.col)
                            && isInMatch(list, slot.row + 2, slot.col) || isInMatch(list, slot.row - 1, slot.col) && isInMatch(list, slot.row - 2, slot.col));
                    PieceKind horizontal = PieceKind.STRIPED_HORIZONTAL;
                    if (crossed) {
                        slot.special = horizontal;
                        continue;
                    }
                    boolean above = isInMatch(list, slot.row - 1, slot.col);
                    PieceKind vertical = PieceKind.STRIPED_VERTICAL;
                    if (above && isInMatch(list, slot.row + 1, slot.col) && (isInMatch(list, slot.row, slot.col + 1) && isInMatch(list, slot.row, slot.col + 2)
                            || isInMatch(list, slot.row, slot.col - 1) && isInMatch(list, slot.row, slot.col - 2))) {
                        slot.special = vertical;
                        continue;
                    }
                    // Corner shapes: two cells to the left plus two above or below give
                    // horizontal, and two to the right plus two above or below give vertical. For
                    // a slot at (4, 4) with (4, 2), (4, 3), (2, 4) and (3, 4) matched, this branch
                    // sets horizontal.
                    if (isInMatch(list, slot.row, slot.col - 1) && isInMatch(list, slot.row, slot.col - 2) && (isInMatch(list, slot.row - 1, slot.col)
                            && isInMatch(list, slot.row - 2, slot.col) || isInMatch(list, slot.row + 1, slot.col) && isInMatch(list, slot.row + 2, slot.col))) {
                        slot.special = horizontal;
                        continue;
                    }
                    if (isInMatch(list, slot.row, slot.col + 1) && isInMatch(list, slot.row, slot.col + 2) && (isInMatch(list, slot.row - 1, slot.col)
                            && isInMatch(list, slot.row - 2, slot.col) || isInMatch(list, slot.row + 1, slot.col) && isInMatch(list, slot.row + 2, slot.col))) {
                        slot.special = vertical;
                    }
                }
            }
        }
        return list;
    }

    public Piece getPieceAt(int row, int col) {
        // In-range coordinates are read straight from tiles, so tiles must hold that index;
        // off-board coordinates give null.
        int index = toBoardIndex(row, col);
        if (index >= 0) {
            return (Piece) ((BroadcastOverlayController) context).dialog.tiles.get(index);
        }
        return null;
    }

    /**
     * Does the same search as findPieceCell but builds the SlotState in one pass, splitting the
     * index into row and column, so 19 gives row 2, column 3. Returns null when piece is missing.
     */
    public SlotState toMatchCellAt(Piece piece, int color) {
        int index = 0;
        while (true) {
            BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
            if (index >= controller.dialog.tiles.size()) {
                return null;
            }
            if (piece.equals(controller.dialog.tiles.get(index))) {
                SlotState slot = new SlotState();
                slot.piece = piece;
                slot.index = index;
                slot.color = color;
                slot.col = index - (slot.row = index / 8) * 8;
                return slot;
            }
            index++;
        }
    }

    /**
     * Goes through getTile, so finding the player also refreshes its cellIndex to its node's
     * position.
     */
    public TileCell findLocalPlayer() {
        return getTile(AppSession.instance.currentUser.getUserId());
    }

    /**
     * Walks every node's cells. A cell is kept while column is above zero and the streamer does
     * not report it targeted; otherwise it is removed. A kept cell that is shown, with shownAt set
     * more than 1000 ms ago, is hidden.
     */
    public void removeExpiredItems() {
        LiveBroadcastController c = (LiveBroadcastController) this.context;
        try {
            BoardState state = c.boardState;
            if (state != null && !state.cells.isEmpty()) {
                for (TileData data : (ArrayList<TileData>) c.boardState.cells) {
                    ArrayList cells = data.cells;
                    if (cells != null && !cells.isEmpty()) {
                        // Cells are removed through the iterator, so the list can shrink during
                        // the loop without a ConcurrentModificationException.
                        Iterator iterator = data.cells.iterator();
                        while (iterator.hasNext()) {
                            TileCell cell = (TileCell) iterator.next();
                            if (cell.column > 0 && !c.streamer.isTargeted(cell.model.getId())) {
                                if (cell.shown && cell.shownAt > 0L && System.currentTimeMillis() - cell.shownAt > 1000L) {
                                    cell.setShown(false);
                                }
                                continue;
                            }
                            iterator.remove();
                        }
                    }
                }
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
    }

    /**
     * Picks a crack overlay from the share of life lost, (initialLife - column) / initialLife: 100
     * and 30 give 0.7, which is CRACK4. Full life gives null, as do a negative column (ratio above
     * 1) and an initialLife of 0 (an infinite or NaN ratio).
     */
    public Bitmap getCrackBitmap(TileCell cell) {
        LiveBroadcastController c = (LiveBroadcastController) this.context;
        int total = c.boardState.callback.initialLife;
        float ratio = (float) (total - cell.column) / total;
        if (ratio <= 0.0F) {
            return null;
        }
        double damage = ratio;
        SurvivorEffect effect;
        if (damage <= 0.2) {
            effect = SurvivorEffect.CRACK1;
        } else if (damage <= 0.4) {
            effect = SurvivorEffect.CRACK2;
        } else if (damage <= 0.6) {
            effect = SurvivorEffect.CRACK3;
        } else if (damage <= 0.8) {
            effect = SurvivorEffect.CRACK4;
        } else {
            if (!(ratio <= 1.0F)) {
                return null;
            }
            effect = SurvivorEffect.CRACK5;
        }
        // Uses the first frame of the chosen effect's frames.
        return c.audioMixer.getEffectFrames(effect)[0];
    }

    /**
     * Whether the candy board holds its key piece (MarkerType.KEY) anywhere.
     */
    public boolean isKeyOnBoard() {
        for (Object tile : ((BroadcastOverlayController) this.context).dialog.tiles) {
            if (((Piece) tile).pieceType == MarkerType.KEY) {
                return true;
            }
        }
        return false;
    }

    /**
     * True as soon as any tile's type reports isBlocking; an empty board gives false.
     */
    public boolean hasBlockedPiece() {
        int index = 0;
        while (true) {
            BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
            if (index >= controller.dialog.tiles.size()) {
                return false;
            }
            if (((Piece) controller.dialog.tiles.get(index)).pieceType.isBlocking()) {
                return true;
            }
            index++;
        }
    }

    /**
     * Returns a SlotState only for an on-board tile whose colour matches color through
     * IndexUtils.matches. Blocking is not checked here.
     */
    public SlotState getMatchCellAt(int row, int col, int color) {
        int index = toBoardIndex(row, col);
        if (index != -1) {
            Piece piece = (Piece) ((BroadcastOverlayController) context).dialog.tiles.get(index);
            if (IndexUtils.matches(piece.pieceType.color, color)) {
                SlotState slot = new SlotState();
                slot.row = row;
                slot.col = col;
                slot.index = index;
                slot.piece = piece;
                slot.color = color;
                return slot;
            }
        }
        return null;
    }

    /**
     * Takes a pair of slots in list[0] and list[1] and looks for a tile of color that, moved into
     * the cell beside either end of the pair, would line up with it. Candidates are tried in a
     * fixed order and the first one is returned. A candidate is skipped when the gap cell beside
     * the pair is blocked. Off-board gap cells count as open and give no candidate.
     */
    public SlotState findSwapTarget(ArrayList list, int color, boolean vertical) {
        SlotState s1 = (SlotState) list.get(0);
        SlotState s2 = (SlotState) list.get(1);
        // With vertical true the pair lies along a row. For (3, 4) and (3, 5) the candidates are
        // (3, 2), (3, 7), (2, 3), (4, 3), (2, 6) and (4, 6), guarded by the gap cells (3, 3) and
        // (3, 6).
        if (vertical) {
            SlotState v3;
            if (isBlockedAt(s1.row, s1.col - 1)) {
                v3 = null;
            } else {
                v3 = getMatchCellAt(s1.row, s1.col - 2, color);
            }
            if (v3 != null) {
                return v3;
            }
            SlotState v4;
            if (isBlockedAt(s2.row, s2.col + 1)) {
                v4 = null;
            } else {
                v4 = getMatchCellAt(s2.row, s2.col + 2, color);
            }
            if (v4 != null) {
                return v4;
            }
            SlotState v5;
            if (isBlockedAt(s1.row, s1.col - 1)) {
                v5 = null;
            } else {
                v5 = getMatchCellAt(s1.row - 1, s1.col - 1, color);
            }
            if (v5 != null) {
                return v5;
            }
            SlotState v6;
            if (isBlockedAt(s1.row, s1.col - 1)) {
                v6 = null;
            } else {
                v6 = getMatchCellAt(s1.row + 1, s1.col - 1, color);
            }
            if (v6 != null) {
                return v6;
            }
            SlotState v7;
            if (isBlockedAt(s2.row, s2.col + 1)) {
                v7 = null;
            } else {
                v7 = getMatchCellAt(s2.row - 1, s2.col + 1, color);
            }
            if (v7 != null) {
                return v7;
            }
            SlotState v8;
            if (isBlockedAt(s2.row, s2.col + 1)) {
                v8 = null;
            } else {
                v8 = getMatchCellAt(s2.row + 1, s2.col + 1, color);
            }
            if (v8 != null) {
                return v8;
            }
        } else {
            // Otherwise the pair lies along a column. For (3, 4) and (4, 4) the candidates are (1,
            // 4), (6, 4), (2, 3), (5, 3), (2, 5) and (5, 5), guarded by (2, 4) or (5, 4).
            SlotState v3;
            if (isBlockedAt(s1.row - 1, s1.col)) {
                v3 = null;
            } else {
                v3 = getMatchCellAt(s1.row - 2, s1.col, color);
            }
            if (v3 != null) {
                return v3;
            }
            SlotState v4;
            if (isBlockedAt(s2.row + 1, s1.col)) {
                v4 = null;
            } else {
                v4 = getMatchCellAt(s2.row + 2, s1.col, color);
            }
            if (v4 != null) {
                return v4;
            }
            SlotState v5;
            if (isBlockedAt(s1.row - 1, s1.col)) {
                v5 = null;
            } else {
                v5 = getMatchCellAt(s1.row - 1, s1.col - 1, color);
            }
            if (v5 != null) {
                return v5;
            }
            SlotState v6;
            if (isBlockedAt(s2.row + 1, s2.col)) {
                v6 = null;
            } else {
                v6 = getMatchCellAt(s2.row + 1, s2.col - 1, color);
            }
            if (v6 != null) {
                return v6;
            }
            SlotState v7;
            if (isBlockedAt(s1.row - 1, s2.col)) {
                v7 = null;
            } else {
                v7 = getMatchCellAt(s1.row - 1, s2.col + 1, color);
            }
            if (v7 != null) {
                return v7;
            }
            SlotState v8;
            if (isBlockedAt(s2.row + 1, s2.col)) {
                v8 = null;
            } else {
                v8 = getMatchCellAt(s2.row + 1, s2.col + 1, color);
            }
            if (v8 != null) {
                return v8;
            }
        }
        return null;
    }

    /**
     * True when any node's swap list has an entry whose from cell carries this id; entries with a
     * null from are skipped.
     */
    public boolean isTargeted(Long id) {
        Iterator iterator = ((LiveBroadcastController) context).boardState.cells.iterator();
        while (iterator.hasNext()) {
            List swaps = ((TileData) iterator.next()).children;
            if (swaps != null) {
                for (TileSwap swap : (List<TileSwap>) swaps) {
                    TileCell cell = swap.from;
                    if (cell != null && id.equals(cell.model.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search as isTargeted, but only swaps still flagged active count.
     */
    public boolean isActivelyTargeted(Long id) {
        Iterator iterator = ((LiveBroadcastController) context).boardState.cells.iterator();
        while (iterator.hasNext()) {
            List swaps = ((TileData) iterator.next()).children;
            if (swaps != null) {
                for (TileSwap swap : (List<TileSwap>) swaps) {
                    if (swap.active) {
                        TileCell cell = swap.from;
                        if (cell != null && id.equals(cell.model.getId())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Counts every missing avatar, among both board cells and swap from cells, into touchX. If
     * none are missing, callback runs at once. Otherwise a load starts for each missing avatar,
     * with a TaskCallback that receives this controller, the cell and callback, and completion is
     * left to those callbacks.
     */
    public void loadPendingImages(LoadCallback callback) {
        LiveBroadcastController c = (LiveBroadcastController) this.context;
        try {
            // touchX and touchY are instance fields and are reset here before the count.
            touchY = 0;
            touchX = 0;
            for (TileData data : (ArrayList<TileData>) c.boardState.cells) {
                ArrayList cells = data.cells;
                if (cells != null) {
                    for (TileCell cell : (ArrayList<TileCell>) cells) {
                        if (cell.bitmap == null) {
                            touchX++;
                        }
                    }
                }
                List swaps = data.children;
                if (swaps != null) {
                    for (TileSwap swap : (List<TileSwap>) swaps) {
                        if (swap.from.bitmap == null) {
                            touchX++;
                        }
                    }
                }
            }
            // With nothing missing, the second pass starts no load, so this is the only direct
            // call to callback.
            if (touchX == 0) {
                callback.onSuccesfull();
            }
            for (TileData data : (ArrayList<TileData>) c.boardState.cells) {
                ArrayList cells = data.cells;
                if (cells != null) {
                    for (TileCell cell : (ArrayList<TileCell>) cells) {
                        if (cell.bitmap == null) {
                            loadAvatar(null, cell.model, new TaskCallback(this, 11, cell, callback));
                        }
                    }
                }
                List swaps = data.children;
                if (swaps != null) {
                    for (TileSwap swap : (List<TileSwap>) swaps) {
                        TileCell from = swap.from;
                        if (from.bitmap == null) {
                            loadAvatar(null, from.model, new TaskCallback(this, 11, from, callback));
                        }
                    }
                }
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
    }

    /**
     * Tells the other players that the local user used the fire item on node data. It sets the
     * controls to loading first. When the node has items, it sends action 7 with fire mode code 1
     * and the node index through the publisher's SyncManager.
     */
    public void reportNodeAction(TileData data) {
        ((LiveBroadcastController) context).controls.setLoading(true, false);
        List items = data.items;
        if (items != null && !items.isEmpty()) {
            FireMode mode = ((FireConfig) data.items.get(0)).mode;
            EventRelay relay = ((LiveBroadcastController) context).publisher;
            TileCell cell = findLocalPlayer();
            int index = data.index;
            SyncManager sync = (SyncManager) relay.target;
            HashMap map = new HashMap<>();
            LiveBroadcastController game = sync.game;
            map.put("id", game.boardState.id);
            Integer action = 7;
            map.put(SyncManager.KEY_ACTION, action);
            Integer fireMode = 1;
            map.put(SyncManager.KEY_FIRE_MODE, fireMode);
            Integer cellIndex = index;
            map.put(SyncManager.KEY_CELL, cellIndex);
            // The local player's stats go under sync keys that differ from the field names: level
            // as score, column as health, row as captures, size as kills and index as bonus.
            // applyEdit reads them back with the same mapping.
            if (cell != null) {
                Integer score = cell.level;
                map.put(SyncManager.KEY_SCORE, score);
                Integer health = cell.column;
                map.put(SyncManager.KEY_HEALTH, health);
                Integer captures = cell.row;
                map.put(SyncManager.KEY_CAPTURES, captures);
                Integer kills = cell.size;
                map.put(SyncManager.KEY_KILLS, kills);
                Integer bonus = cell.index;
                map.put(SyncManager.KEY_BONUS, bonus);
            }
            game.holder.options.sendPlayerState(map);
        }
    }

    /**
     * Applies another player's use of a fire item. The node at KEY_CELL must hold a FireConfig of
     * the sent mode, otherwise nothing changes. The cell then takes member. When member's own node
     * is found with bounds, the first FireConfig of that mode is removed and MediaResultHandler
     * runs once the avatar is ready.
     */
    public void applyFireModeUpdate(TileCell cell, Member member, HashMap map) {
        // Both values arrive as strings; a missing or non-numeric one throws NumberFormatException
        // out of this method.
        int index = Integer.parseInt((String) map.get(SyncManager.KEY_CELL));
        FireMode mode = FireMode.fromCode(Integer.parseInt((String) map.get(SyncManager.KEY_FIRE_MODE)));
        if (mode != null && cell != null) {
            TileData data = cellAt(index);
            if (data != null && data.bounds != null) {
                try {
                    List items = data.items;
                    if (items == null || items.isEmpty()) {
                        return;
                    }
                    boolean found = false;
                    Iterator iterator = data.items.iterator();
                    while (iterator.hasNext()) {
                        if (mode == ((FireConfig) iterator.next()).mode) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return;
                    }
                } catch (Exception e1) {
                    CrashReporter.instance.logError(e1, true);
                    return;
                }
                // member is written before owner is looked up, so it stays even when owner is
                // missing and nothing else happens.
                cell.model = member;
                TileData owner = findNodeByPieceId(member.getId());
                if (owner != null && owner.bounds != null) {
                    try {
                        List items = data.items;
                        if (items != null && !items.isEmpty()) {
                            Iterator iterator = data.items.iterator();
                            while (iterator.hasNext()) {
                                // Only the first FireConfig with this mode is removed; others of
                                // the same mode stay.
                                if (((FireConfig) iterator.next()).mode == mode) {
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e1) {
                        CrashReporter.instance.logError(e1, true);
                    }
                    loadAvatar(cell.bitmap, member, new MediaResultHandler(this, owner, cell, mode, data, 2));
                }
            }
        }
    }

    /**
     * Reads KEY_FLAG with Boolean.parseBoolean, so anything other than a case-insensitive true
     * counts as false. The flag and the player's node go to ResultCallback once the avatar is
     * ready. No node for the member means no change.
     */
    public void applyPropertyUpdate(CellSelection selection, HashMap map) {
        String key = SyncManager.KEY_FLAG;
        if (map.containsKey(key)) {
            TileData data = findNodeByPieceId(selection.model.getId());
            if (data != null) {
                boolean flag = Boolean.parseBoolean(String.valueOf(map.get(key)));
                TileCell player = selection.cell;
                loadAvatar(player.bitmap, selection.model, new ResultCallback(2, this, player, data, flag));
            }
        }
    }

    /**
     * Under lock, records that a source player targets the player named by KEY_TARGET_ID. The
     * source is a placeholder cell when its id is -1, otherwise the board cell or swap target with
     * that id, or failing both a new cell for member.
     */
    public void applyLinkUpdate(Member member, HashMap map) {
        synchronized (lock) {
            String targetKey = SyncManager.KEY_TARGET_ID;
            if (map.containsKey(targetKey)) {
                String sourceKey = SyncManager.KEY_SOURCE_ID;
                if (map.containsKey(sourceKey)) {
                    // Long.parseLong throws on a malformed id; the exception leaves the method and
                    // releases the lock.
                    long parsedId = Long.parseLong(String.valueOf(map.get(sourceKey)));
                    Long sourceId = parsedId;
                    Long targetId = Long.parseLong(String.valueOf(map.get(targetKey)));
                    TileCell source;
                    if (-1L == parsedId) {
                        source = new TileCell();
                        (source.model = new Member()).setId(sourceId);
                    } else {
                        source = getTile(sourceId);
                        if (source == null) {
                            source = findItemById(sourceId);
                        }
                    }
                    if (source == null) {
                        source = new TileCell();
                        source.model = member;
                    }
                    // If the target already sits in a swap, only its next can change, and only
                    // when it already has a next from a different source. A null next, or the same
                    // source, returns without change.
                    TileCell linked = findItemById(targetId);
                    if (linked != null) {
                        TileCell next = linked.next;
                        if (next == null || next.model.getId().equals(source.model.getId())) {
                            return;
                        }
                    }
                    if (linked != null) {
                        linked.next = source;
                    } else {
                        // Otherwise the node holding the target gets a new active TileSwap from
                        // the target to the source, stamped with the current time, after the
                        // target cell is taken off the board through the streamer. A target found
                        // in no node leaves everything unchanged.
                        TileData data = findNodeByPieceId(targetId);
                        TileCell target = getTile(targetId);
                        if (data != null) {
                            if (target != null && data.cells != null) {
                                ((LiveBroadcastController) context).streamer.removePieceById(targetId);
                            }
                            if (data.children == null) {
                                data.children = new ArrayList<>();
                            }
                            TileSwap swap = new TileSwap();
                            swap.duration = System.currentTimeMillis();
                            swap.from = target;
                            swap.to = source;
                            swap.active = true;
                            data.children.add(swap);
                            // The notice shows only in the local player's (embedded) game, and only when the
                            // targeted player is the local user.
                            if (((LiveBroadcastController) context).embedded && targetId.equals(AppSession.instance.currentUser.getUserId())) {
                                ((LiveBroadcastController) context).eventSink.showNotice(4, source);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the node whose swap targets the KEY_TARGET_ID player, and the target cell itself.
     * ResultListener mode 6 then runs once the sender's avatar is ready. A missing node or target
     * ends the update.
     */
    public void applyRemoveUpdate(CellSelection selection, HashMap map) {
        String key = SyncManager.KEY_TARGET_ID;
        if (map.containsKey(key)) {
            Long id = Long.parseLong(String.valueOf(map.get(key)));
            TileData data = findNodeWithTarget(id);
            if (data != null) {
                TileCell player = selection.cell;
                TileCell target = findItemById(id);
                if (target != null) {
                    loadAvatar(player.bitmap, selection.model, new ResultListener(this, player, target, data, 6));
                }
            }
        }
    }

    /**
     * Applies another player's healing item. KEY_ITEM must be the name of a HealingItem constant,
     * otherwise the error is logged without the report flag and the update is dropped. Health in
     * column then rises by the item's price (40 plus 20 gives 60) before ResultListener mode 7
     * runs.
     */
    public void applyItemUpdate(TileCell cell, Member member, HashMap map) {
        String key = (String) map.get(SyncManager.KEY_ITEM);
        HealingItem item;
        try {
            item = HealingItem.valueOf(key);
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, false);
            return;
        }
        TileData data = findNodeByPieceId(member.getId());
        if (data != null && cell != null) {
            cell.column += item.price;
            cell.model = member;
            loadAvatar(cell.bitmap, member, new ResultListener(this, data, cell, item, 7));
        }
    }

    /**
     * Places a player on node KEY_CELL with health KEY_HEALTH. The player comes from
     * KEY_PREVIOUS_CELL, or from outside when that is -1. Work beyond the checks below continues
     * in ShareTaskCallback once the avatar is ready.
     */
    public void applyPlacement(TileCell cell, Member member, HashMap map) {
        int health = Integer.parseInt((String) map.get(SyncManager.KEY_HEALTH));
        int previous = Integer.parseInt((String) map.get(SyncManager.KEY_PREVIOUS_CELL));
        int index = Integer.parseInt((String) map.get(SyncManager.KEY_CELL));
        LiveBroadcastController c = (LiveBroadcastController) this.context;
        TileData from = previous == -1 ? null : cellAt(previous);
        TileData to = cellAt(index);
        // A missing node ends the update. A node without bounds marks the recorder finished, but
        // the placement still goes on.
        if (to == null || to.bounds == null) {
            if (to == null) {
                return;
            }
            c.recorder.markFinished();
        }
        if (cell != null) {
            Member model = cell.model;
            // An existing cell is not placed when it is targeted, sent with health 0 or less, or
            // already at column 0 or less. Sent health of 0 or less is stored as its column, and a
            // targeted cell gets 0. A cell with no health left and positive sent health stays as
            // it is.
            if (model != null && (isTargeted(model.getId()) || health <= 0 || cell.column <= 0)) {
                if (health <= 0) {
                    cell.column = health;
                    return;
                }
                if (isTargeted(cell.model.getId())) {
                    cell.column = 0;
                    return;
                }
                return;
            }
        }
        // An achievement is built from tsn as name and tst as type only when the node has none. It
        // is stamped with the current time and given the node index as count.
        if (to.achievement == null && map.containsKey("tst") && map.containsKey("tsn")) {
            String name = (String) map.get("tsn");
            int type = Integer.parseInt((String) map.get("tst"));
            if (to.achievement == null) {
                (to.achievement = new Achievement(name, type)).time = System.currentTimeMillis();
                to.achievement.count = to.index;
            }
        }
        // A first-time player gets a fresh cell, and the node's cells list is created here if it
        // is missing.
        TileCell player = cell == null ? new TileCell() : cell;
        if (to.cells == null) {
            to.cells = new ArrayList<>();
        }
        player.column = health;
        player.model = member;
        player.cellIndex = previous;
        // The join event fires only for newcomers, and only in the local player's (embedded) game.
        if (previous == -1 && c.embedded) {
            c.eventSink.onPlayerJoined(player);
        }
        loadAvatar(player.bitmap, member, new ShareTaskCallback(this, player, to, from, member, index));
    }

    /**
     * Copies all five stats from the sync map onto the player and selection.score, then continues
     * in ImageLoadCallbackImpl with both nodes once the avatar is ready. The stats are written
     * before the node check, so an out-of-range KEY_CELL still updates them. A missing or
     * non-numeric key throws NumberFormatException.
     */
    public void applyEdit(CellSelection selection, Member member, HashMap map, ActionCallback listener) {
        TileCell player = selection.cell;
        if (player == null) {
            return;
        }
        int score = Integer.parseInt((String) map.get(SyncManager.KEY_SCORE));
        int health = Integer.parseInt((String) map.get(SyncManager.KEY_HEALTH));
        int captures = Integer.parseInt((String) map.get(SyncManager.KEY_CAPTURES));
        int kills = Integer.parseInt((String) map.get(SyncManager.KEY_KILLS));
        int bonus = Integer.parseInt((String) map.get(SyncManager.KEY_BONUS));
        int previous = Integer.parseInt((String) map.get(SyncManager.KEY_PREVIOUS_CELL));
        int index = Integer.parseInt((String) map.get(SyncManager.KEY_CELL));
        selection.score = score;
        player.level = score;
        player.column = health;
        player.row = captures;
        player.size = kills;
        player.index = bonus;
        TileData from = previous == -1 ? null : cellAt(previous);
        TileData to = cellAt(index);
        if (to == null) {
            return;
        }
        loadAvatar(player.bitmap, member, new ImageLoadCallbackImpl(this, player, to, from, member, listener));
    }

    /**
     * Applies another player's weapon shot on node KEY_CELL. Mines, grenades and bombs also leave
     * a MineSpawn on the node's links, kept in SortComparator order. ImageUploadCallback then runs
     * with the shot id, the weapon, the spawn, and whether the node is the local user's.
     */
    public void applyEventUpdate(TileCell cell, Member member, HashMap map) {
        String weaponName = (String) map.get(SyncManager.KEY_WEAPON);
        int index = Integer.parseInt((String) map.get(SyncManager.KEY_CELL));
        // KEY_SHOT_ID is parsed before the try, so a bad value throws out of the method, while a
        // bad weapon name is only logged.
        Long shotId = Long.parseLong((String) map.get(SyncManager.KEY_SHOT_ID));
        WeaponType type;
        try {
            type = WeaponType.valueOf(weaponName);
            if (cell == null) {
                return;
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, false);
            return;
        }
        TileData data = cellAt(index);
        if (data != null && data.bounds != null) {
            cell.model = member;
            boolean own = data.equals(findNodeByPieceId(AppSession.instance.currentUser.getUserId()));
            WeaponType mine = WeaponType.MINE;
            FireMode fireMode = null;
            MineSpawn spawn;
            if (type != mine && type != WeaponType.GRENADE && type != WeaponType.BOMB) {
                spawn = null;
            } else {
                Long mineId = Long.parseLong((String) map.get(SyncManager.KEY_MINE_ID));
                if (data.links == null) {
                    data.links = new ArrayList<>();
                }
                // Only a mine reads KEY_FIRE_MODE, and only when the key is present; grenades and
                // bombs get a null mode.
                if (type == mine) {
                    String key = SyncManager.KEY_FIRE_MODE;
                    if (map.containsKey(key)) {
                        fireMode = FireMode.fromCode(Integer.parseInt(String.valueOf(map.get(key))));
                    }
                }
                spawn = new MineSpawn(mineId, member.getId(), type, fireMode);
                data.links.add(spawn);
                sortEvents(data);
            }
            loadAvatar(cell.bitmap, member, new ImageUploadCallback(this, data, cell, shotId, type, own, spawn));
        }
    }

    /**
     * Indexes into boardState.cells. Anything outside 0 to size - 1 gives null, including the -1
     * used for no previous cell.
     */
    private TileData cellAt(int index) {
        List cells = ((LiveBroadcastController) context).boardState.cells;
        if (index < 0 || index >= cells.size()) {
            return null;
        }
        return (TileData) cells.get(index);
    }

    /**
     * Sends the local player's move to node data. With flag set, it sends an entry from outside
     * instead, with a null cell and previous index -1. Without flag, no local player means nothing
     * is sent. Under lock, the controls switch to loading, the publisher sends the move, and the
     * node is refreshed.
     */
    public void removeNode(TileData data, boolean flag) {
        synchronized (lock) {
            TileCell cell;
            if (flag) {
                cell = null;
            } else {
                // findLocalPlayer goes through getTile, which refreshes cellIndex right before it
                // is sent as the previous index.
                cell = findLocalPlayer();
                if (cell == null) {
                    return;
                }
            }
            ((LiveBroadcastController) context).controls.setLoading(true, false);
            ((LiveBroadcastController) context).publisher.sendMove(cell, flag ? -1 : cell.cellIndex, data.index);
            ((LiveBroadcastController) context).controls.refreshNode(data);
        }
    }

    /**
     * Loading is switched on even for an unusable weapon that sends nothing. A weapon that is sent
     * lowers type.count by one after the send.
     */
    public void sendNodeAction(TileData data, WeaponType type, Long shotId) {
        ((LiveBroadcastController) context).controls.setLoading(true, false);
        if (type.isUsable()) {
            EventRelay relay = ((LiveBroadcastController) context).publisher;
            TileCell cell = findLocalPlayer();
            int index = data.index;
            SyncManager sync = (SyncManager) relay.target;
            HashMap map = new HashMap<>();
            LiveBroadcastController game = sync.game;
            map.put("id", game.boardState.id);
            // Action code 1 carries the weapon name, the node index and the shot id, plus the
            // local player's stats under the same keys as reportNodeAction.
            Integer action = 1;
            map.put(SyncManager.KEY_ACTION, action);
            String name = type.name();
            map.put(SyncManager.KEY_WEAPON, name);
            Integer cellIndex = index;
            map.put(SyncManager.KEY_CELL, cellIndex);
            map.put(SyncManager.KEY_SHOT_ID, shotId);
            if (cell != null) {
                Integer score = cell.level;
                map.put(SyncManager.KEY_SCORE, score);
                Integer health = cell.column;
                map.put(SyncManager.KEY_HEALTH, health);
                Integer captures = cell.row;
                map.put(SyncManager.KEY_CAPTURES, captures);
                Integer kills = cell.size;
                map.put(SyncManager.KEY_KILLS, kills);
                Integer bonus = cell.index;
                map.put(SyncManager.KEY_BONUS, bonus);
            }
            WeaponType mine = WeaponType.MINE;
            if (type == mine || type == WeaponType.GRENADE || type == WeaponType.BOMB) {
                // Placed weapons take a fresh id from the SyncManager's shared lastMessageId,
                // incremented first: 41 becomes 42, and 42 is sent.
                Long mineId = sync.lastMessageId += 1L;
                map.put(SyncManager.KEY_MINE_ID, mineId);
                // For a mine, KEY_FIRE_MODE is added with code 1 when randomInRange(0, 1) returns
                // 0.
                if (type == mine && UiUtils.randomInRange(0, 1) == 0) {
                    FireMode.values()[UiUtils.randomInRange(0, FireMode.values().length - 1)].getClass();
                    Integer fireMode = 1;
                    map.put(SyncManager.KEY_FIRE_MODE, fireMode);
                }
            }
            game.holder.options.sendPlayerState(map);
            type.count--;
        }
    }

    /**
     * Off-board coordinates count as not blocked, so findSwapTarget still tries candidates next to
     * the edge and getMatchCellAt rejects them.
     */
    public boolean isBlockedAt(int row, int col) {
        Piece piece = getPieceAt(row, col);
        if (piece != null) {
            return piece.pieceType.isBlocking();
        }
        return false;
    }

    /**
     * Drops from every node's swap list the entries that EntryIdPredicate(1, id) selects.
     */
    public void removeTargetsFor(Long id) {
        for (TileData data : (ArrayList<TileData>) ((LiveBroadcastController) context).boardState.cells) {
            List swaps = data.children;
            if (swaps != null && !swaps.isEmpty()) {
                data.children.removeIf(new EntryIdPredicate(1, id));
            }
        }
    }

    /**
     * Drops from every node's cells the entries that EntryIdPredicate(0, id) selects.
     */
    public void removePieceById(Long id) {
        for (TileData data : (ArrayList<TileData>) ((LiveBroadcastController) context).boardState.cells) {
            ArrayList cells = data.cells;
            if (cells != null && !cells.isEmpty()) {
                data.cells.removeIf(new EntryIdPredicate(0, id));
            }
        }
    }

    /**
     * other is a swap record from findTouchedCell: context and lock hold the two pieces, touchX
     * and touchY their tile indices. The pieces trade bounds, the indices trade places, and each
     * piece is written at its new index. First at 10 and second at 11 end with first at 11 and
     * second at 10. A second call undoes the first, which onSwipe relies on.
     */
    public boolean swapPieces(BoardController other) {
        Piece second = (Piece) other.lock;
        RectF rect = second.bounds;
        Piece first = (Piece) other.context;
        second.bounds = first.bounds;
        first.bounds = rect;
        int tmp = other.touchX;
        other.touchX = other.touchY;
        other.touchY = tmp;
        BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
        // On an empty tile list nothing is written and false is returned, but the bounds and the
        // record's indices are already swapped.
        if (!controller.dialog.tiles.isEmpty()) {
            controller.dialog.tiles.set(other.touchX, (Piece) other.context);
            controller.dialog.tiles.set(other.touchY, (Piece) other.lock);
            return true;
        }
        return false;
    }

    /**
     * Handles a swipe. Both pieces must exist, pass IndexUtils.matches(1, power) and not be
     * blocking. Under processor.stateLock, an idle processor gets the swap with the matches the
     * swapped board would give. A busy processor gets nothing, and a message shows when hints are
     * enabled.
     */
    public void onSwipe(MotionEvent event, int direction) {
        try {
            BoardController swap = findTouchedCell(event, direction);
            Piece first = (Piece) swap.context;
            if (first != null && swap.lock != null && IndexUtils.matches(1, first.power) && IndexUtils.matches(1, ((Piece) swap.lock).power)
                    && !((Piece) swap.context).pieceType.isBlocking() && !((Piece) swap.lock).pieceType.isBlocking()) {
                synchronized (((BroadcastOverlayController) this.context).processor.stateLock) {
                    BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
                    if (!controller.processor.busy) {
                        // swap, collect the resulting matches and swap back
                        swapPieces(swap);
                        // collectSwapMatches must run between the two swaps, because findMatches
                        // reads the tile list as it is at that moment.
                        ArrayList list = collectSwapMatches(swap);
                        swapPieces(swap);
                        ((BroadcastOverlayController) this.context).processor.swapTiles(swap, list, null);
                        return;
                    }
                    if (controller.board.hintsEnabled) {
                        controller.gameDialog.showMessage(2131952230, false);
                    }
                }
                return;
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
    }

    /**
     * Under lock, ignores a null cell and a cell whose player is no longer on the board, while
     * placeholders with id -1 pass. A mine without flag only marks the recorder finished. Anything
     * else gets a ShotPlan from eventSink and plays its sprites, ending in TaskHandler mode 27
     * with effects and the plan.
     */
    public void dispatchPlacement(BoardEffects effects, TileCell cell, WeaponType type, Point cellPoint, Point effectPoint, TileData data, Long shotId, boolean flag) {
        synchronized (lock) {
            if (cell == null || !cell.model.getId().equals(-1L) && getTile(cell.model.getId()) == null) {
                return;
            }
            if (!flag && type == WeaponType.MINE) {
                ((LiveBroadcastController) context).recorder.markFinished();
            } else {
                ShotPlan plan = ((LiveBroadcastController) context).eventSink.createShot(data, cell, type, shotId, false);
                playExplosionSprites(plan, cell, type, cellPoint, effectPoint, shotId, new TaskHandler(this, 27, effects, plan));
            }
        }
    }

    /**
     * Plays a weapon's hit sprite at effectPoint and applies the round result through
     * applyRoundResults. For gun, sword, w and poison when not instant, the result waits until the
     * sprite ends; otherwise it is applied right away. It also adds a spark burst and calls the
     * streamer's triggerQueuedEvents for the node, depending on the weapon.
     */
    public void playExplosionSprites(ShotPlan plan, TileCell cell, WeaponType type, Point cellPoint, Point effectPoint, Long shotId, TaskHandler handler) {
        app.live2.LiveBroadcastController queue = (app.live2.LiveBroadcastController) ((LiveBroadcastController) context).playbackPanel.delegate;
        Point point = AppUtils2.copyPoint(effectPoint);
        ReactionOverlay overlay = (ReactionOverlay) queue.host;
        Long animationId = DateUtils.generateId();
        LiveBroadcastController game = (LiveBroadcastController) overlay.state;
        ArrayList list = new ArrayList<>();
        try {
            WeaponType bomb = WeaponType.BOMB;
            // The defaults are scale 0.8 and count 10, the value every item is created with; each
            // branch overrides what differs. A grenade uses SPLIT1_5x5 at 0.4 and 1, a gun its own
            // frames at 0.0 and 60, and an unlisted weapon SPLIT1_5x5 at 0.4 and 5.
            float scale = 0.8F;
            int count = 10;
            Bitmap[] bitmaps;
            if (type == bomb) {
                bitmaps = game.audioMixer.getBombFrames(type);
            } else if (type == WeaponType.GRENADE) {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT1_5x5);
                scale = 0.4F;
                count = 1;
            } else if (type == WeaponType.MINE) {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT2_5x5);
            } else if (type == WeaponType.DRONE) {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT3_4x5);
            } else if (type == WeaponType.LASER) {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT4_5x5);
            } else if (type == WeaponType.TANK) {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT5_5x5);
            } else if (type == WeaponType.GUN) {
                bitmaps = game.audioMixer.getGunFrames(type);
                scale = 0.0F;
                count = 60;
            } else if (type == WeaponType.SWORD) {
                bitmaps = game.audioMixer.getSwordFrames(type);
                count = 48;
                scale = 0.2F;
            } else if (type == WeaponType.AXE) {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT14_2x3);
                count = 40;
                scale = 0.2F;
            } else if (type != WeaponType.SHURIKEN && type != WeaponType.ARROW) {
                if (type == WeaponType.POISON) {
                    bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT11_3x4);
                    scale = 0.2F;
                    count = 30;
                } else if (type == WeaponType.w) {
                    Bitmap[] frames = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT12_1x6);
                    // The sheet is repeated to 1.6 times its length: 6 frames give Math.round(9.6)
                    // = 10 entries, frames 0 to 5 followed by 0 to 3.
                    int round = Math.round(1.6F * frames.length);
                    bitmaps = new Bitmap[round];
                    for (int i2 = 0; i2 < round; i2++) {
                        bitmaps[i2] = frames[i2 % frames.length];
                    }
                    count = 48;
                    scale = 0.2F;
                } else if (type != WeaponType.MACHINE_GUN) {
                    if (type == WeaponType.FIGHTER_JET) {
                        bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT10_5x6);
                        scale = 0.6F;
                    } else {
                        if (type == WeaponType.ROCKET) {
                            bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT9_5x5);
                        } else {
                            bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT1_5x5);
                            count = 5;
                        }
                        scale = 0.4F;
                    }
                } else {
                    Bitmap[] frames = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT7_3x3);
                    // The machine-gun sheet plays twice: 9 frames give 18 entries.
                    int round = Math.round(2.0F * frames.length);
                    bitmaps = new Bitmap[round];
                    for (int i2 = 0; i2 < round; i2++) {
                        bitmaps[i2] = frames[i2 % frames.length];
                    }
                    scale = 0.5F;
                    count = 30;
                }
            } else {
                bitmaps = game.audioMixer.getEffectFrames(SurvivorEffect.SPLIT18_3x4);
                count = 20;
                scale = 0.2F;
            }
            int length = bitmaps.length;
            RectF rect = overlay.expandedRectAt(point, scale);
            // Rockets and mines lift the rect by a fifth of a cell and make its height equal its
            // width, so spacing 50 raises the top by 10.
            if (type != null && (type == WeaponType.ROCKET || type == WeaponType.MINE)) {
                float top = rect.top -= game.recorder.spacing * 0.2F;
                rect.bottom = rect.right - rect.left + top;
            }
            // One ContactStripPresenter per sheet entry at times 0 to length - 1, all sharing the
            // same rect, count and animation id.
            for (int i2 = 0; i2 < length; i2++) {
                ContactStripPresenter presenter = new ContactStripPresenter(0);
                presenter.frames = bitmaps;
                presenter.frameIndex = i2;
                presenter.bounds = rect;
                list.add(ReactionOverlay.createItem(presenter, rect, i2, count, animationId));
            }
            if (type != null && type == WeaponType.MACHINE_GUN) {
                // Only the machine gun adds split items; they start at 0 and are keyed by the
                // animation id + 1.
                list.addAll(overlay.buildSplitItems(0L, Long.valueOf(animationId.longValue() + 1L), point, count, 3));
            }
        } catch (Exception e3) {
            CrashReporter.instance.logError(e3, true);
        }
        boolean instant = type.instant;
        LiveBroadcastController owner = (LiveBroadcastController) queue.delegate;
        // Instant weapons submit with no completion, run the queued events for every weapon except
        // mines, and apply results with 160.
        if (instant) {
            queue.submitItems(list, null);
            if (type != WeaponType.MINE) {
                TileData node = overlay.findTargetAt(cellPoint);
                owner.streamer.triggerQueuedEvents(node, cellPoint, type);
            }
            queue.applyRoundResults(plan, cell, type, cellPoint, effectPoint, 160L, handler);
        } else {
            long delay;
            // Among non-instant weapons, all except gun, sword, w and poison submit and apply at
            // once and delay the spark by 32. Those four defer the result to VersusRoundController
            // and delay the spark by 160, or 60 for poison.
            if (type != WeaponType.GUN && type != WeaponType.SWORD && type != WeaponType.w && type != WeaponType.POISON) {
                queue.submitItems(list, null);
                queue.applyRoundResults(plan, cell, type, cellPoint, effectPoint, 160L, handler);
                delay = 32L;
            } else {
                delay = type == WeaponType.POISON ? 60L : 160L;
                // the hit is applied once the weapon animation has finished
                VersusRoundController pending = new VersusRoundController();
                // the fields onFinished reads back for applyRoundResults
                pending.host = queue;
                pending.activityRef = plan;
                pending.session = cell;
                pending.roundView = type;
                pending.callback = cellPoint;
                pending.model = effectPoint;
                pending.round = handler;
                queue.submitItems(list, pending);
            }
            TileData node = overlay.findTargetAt(cellPoint);
            // The spark is scheduled only on a node that holds cells and is not blocked by
            // isBlockingPiece for this weapon.
            if (node != null) {
                ArrayList cells = node.cells;
                if (cells != null && !cells.isEmpty()) {
                    if (!isBlockingPiece(node, type)) {
                        Long sparkId = DateUtils.generateId();
                        queue.scheduleItems(((ReactionOverlay) queue.host).buildSplitItems(0L, sparkId, effectPoint, 30, 1), delay, null);
                    }
                }
            }
            // Poison and w skip the queued events here; findTargetAt may give a null node, which
            // triggerQueuedEvents ignores.
            if (type != WeaponType.POISON && type != WeaponType.w) {
                owner.streamer.triggerQueuedEvents(node, cellPoint, type);
            }
        }
    }

    /**
     * For every board cell, counts the swaps on any node whose to cell has the same id and writes
     * the count into row, the captures stat. A player who is the source of three swaps gets row 3.
     * The work grows with the number of cells times all swaps.
     */
    public void updateBlockerCounts() {
        LiveBroadcastController c = (LiveBroadcastController) this.context;
        for (TileData data : (ArrayList<TileData>) c.boardState.cells) {
            ArrayList cells = data.cells;
            if (cells != null && !cells.isEmpty()) {
                for (TileCell cell : (ArrayList<TileCell>) data.cells) {
                    Iterator iterator = c.boardState.cells.iterator();
                    int count = 0;
                    while (iterator.hasNext()) {
                        TileData other = (TileData) iterator.next();
                        List swaps = other.children;
                        if (swaps != null && !swaps.isEmpty()) {
                            for (TileSwap swap : (ArrayList<TileSwap>) other.children) {
                                if (swap.to != null && cell.model.getId().equals(swap.to.model.getId())) {
                                    count++;
                                }
                            }
                        }
                    }
                    if (cell.row != count) {
                        cell.row = count;
                    }
                }
            }
        }
    }

    /**
     * level, the score, is half of initialLife per row, with integer division, plus the bonus in
     * index: initialLife 45, row 3 and index 5 give 22 * 3 + 5 = 71.
     */
    public void layoutItem(TileCell cell) {
        int bonus = cell.index;
        cell.level = ((LiveBroadcastController) context).boardState.callback.initialLife / 2 * cell.row + bonus;
    }

    /**
     * Builds a swap record from a touch. The raw screen point minus this controller's touchX and
     * touchY offsets is tested against each piece's bounds grown by 5 dp. The first hit becomes
     * context, with its index in touchX. direction 1, 2, 3 or 4 then picks the left, right, upper
     * or lower neighbour for lock and touchY.
     */
    public BoardController findTouchedCell(MotionEvent event, int direction) {
        BoardController swap = new BoardController();
        float x = event.getRawX() - touchX;
        float y = event.getRawY() - touchY;
        BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
        int slop = AppUtils.dpToPixels(controller.activity, 5);
        int index = 0;
        for (Piece piece : (ArrayList<Piece>) controller.dialog.tiles) {
            RectF rect = piece.bounds;
            if (rect != null) {
                float left = rect.left;
                float s = slop;
                if (x >= left - s && x <= rect.right + s && y >= rect.top - s && y <= rect.bottom + s) {
                    swap.context = piece;
                    swap.touchX = index;
                    break;
                }
            }
            index++;
        }
        // With no hit, context stays null and the record comes back empty, which onSwipe treats as
        // no swap.
        if (swap.context != null) {
            int row = index / 8;
            int col = index - row * 8;
            if (IndexUtils.matches(1, direction)) {
                col--;
            } else if (IndexUtils.matches(2, direction)) {
                col++;
            } else if (IndexUtils.matches(3, direction)) {
                row--;
            } else if (IndexUtils.matches(4, direction)) {
                row++;
            }
            // Columns must stay within 0 to 7, so an edge swipe does not wrap. Index 15 (row 1,
            // column 7) swiped right gives column 8 and no neighbour, not index 16. Rows are
            // bounded by the tile count instead.
            if (row >= 0 && col >= 0 && col < 8) {
                int target = row * 8 + col;
                if (target < controller.dialog.tiles.size()) {
                    swap.lock = (Piece) controller.dialog.tiles.get(target);
                    swap.touchY = target;
                }
            }
        }
        return swap;
    }

    /**
     * Adds a three-slot run when all three pieces exist, none is blocking and all match color. The
     * slots come from toMatchCell, so each piece must be on the board.
     */
    public void collectLineMatch(Piece a, Piece b, Piece c, int color, ArrayList list) {
        if (a != null && b != null && c != null && !a.pieceType.isBlocking() && !b.pieceType.isBlocking() && !c.pieceType.isBlocking() && IndexUtils.matches(color, a.pieceType.color)
                && IndexUtils.matches(color, b.pieceType.color) && IndexUtils.matches(color, c.pieceType.color)) {
            ArrayList line = new ArrayList<>();
            line.add(toMatchCell(a, color));
            line.add(toMatchCell(b, color));
            line.add(toMatchCell(c, color));
            list.add(line);
        }
    }

    /**
     * Builds 30 frames that show a praise word. The instance is a record: context is a
     * GameHandler, touchX the size, touchY the word code 1 to 6 and lock the Long stamp. Any other
     * code throws inside the try, is logged, and yields an empty list.
     */
    public ArrayList createComboText(RectF rect) {
        ArrayList list = new ArrayList<>();
        int size = this.touchX;
        GameHandler handler = (GameHandler) this.context;
        try {
            RectF bounds;
            // Without a rect the word starts at the screen centre. A given rect is used as is and
            // changed in place.
            if (rect == null) {
                BubbleBoardController metrics = ((BroadcastController) handler.owner).sessionHolder;
                float cx = metrics.width / 2.0F;
                float cy = metrics.height / 2.0F;
                float side;
                bounds = new RectF(cx, cy, cx + (side = size), side + cy);
            } else {
                bounds = rect;
            }
            float fsize = size;
            // The word's height is 1.1 times size, rounded, so size 40 gives 44.
            int round = Math.round(1.1F * fsize);
            SpriteFrameLoader loader = ((BroadcastController) handler.owner).eventHandler;
            String label;
            switch (touchY) {
                case 1:
                    label = "amazing";
                    break;
                case 2:
                    label = "sweet";
                    break;
                case 3:
                    label = "incredible";
                    break;
                case 4:
                    label = "exciting";
                    break;
                case 5:
                    label = "cool";
                    break;
                case 6:
                    label = "verygood";
                    break;
                default:
                    throw null;
            }
            FrameInfo frame = loader.loadCandyWordFrame(label);
            float frameWidth = frame.width;
            float frameHeight = frame.height;
            float height = round;
            int scaledWidth = androidx.constraintlayout.motion.widget.a_2.a(frameHeight, height, frameWidth);
            float left = bounds.left;
            float width = scaledWidth;
            // The left edge moves one word width left and is then clamped. It is capped at screen
            // width minus three widths, raised by 1.5 widths when below that, and set to size / 2
            // if still negative.
            float shifted = bounds.left = left - width;
            BubbleBoardController metrics = ((BroadcastController) handler.owner).sessionHolder;
            float maxLeft = metrics.width - 3.0F * width;
            if (shifted > maxLeft) {
                bounds.left = maxLeft;
            }
            float left1 = bounds.left;
            float minLeft = 1.5F * width;
            if (left1 < minLeft) {
                bounds.left = left1 + minLeft;
            }
            if (bounds.left < 0.0F) {
                bounds.left = fsize / 2.0F;
            }
            bounds.right = bounds.left + width;
            float top = bounds.top;
            // The top is raised by three heights when below that, set to size / 2 if negative, and
            // capped at screen height minus 2.5 heights. With height 44, a top of 50 becomes 182.
            float minTop = round * 3;
            if (top < minTop) {
                bounds.top = top + minTop;
            }
            if (bounds.top < 0.0F) {
                bounds.top = fsize / 2.0F;
            }
            float top1 = bounds.top;
            float maxTop = metrics.height - 2.5F * height;
            if (top1 > maxTop) {
                bounds.top = maxTop;
            }
            bounds.bottom = bounds.top + height;
            for (int i2 = 0; i2 < 30; i2++) {
                Paint paint = (Paint) handler.tertiary;
                // Each frame gets a 1 dp stroke, the handler's tertiary Paint and the loaded word
                // frame.
                int stroke = AppUtils.dpToPixels(((BroadcastController) handler.owner).activity, 1);
                ParticleEffect2 effect = new ParticleEffect2(stroke, i2, bounds, paint, frame);
                Long stamp = (Long) lock;
                list.add(GameHandler.createSlot(effect, null, i2, 30L, stamp));
            }
        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
        return list;
    }

    /**
     * Builds the slot with two tile scans: findPieceCell gives row and column, and getPieceIndex
     * gives index. A piece not on the board makes findPieceCell return null, and this method then
     * throws.
     */
    public SlotState toMatchCell(Piece piece, int color) {
        SlotState slot = new SlotState();
        Point point = findPieceCell(piece);
        slot.row = point.x;
        slot.col = point.y;
        slot.index = getPieceIndex(piece);
        slot.piece = piece;
        slot.color = color;
        return slot;
    }

    /**
     * Handles the placed weapons on a node hit by type. With a weapon given, mine spawns that
     * carry a fire mode become FireConfig items and the others build data.text. Then every mine
     * fires through dispatchPlacement and is removed from links, while grenades and bombs stay.
     */
    public void triggerQueuedEvents(TileData data, Point point, WeaponType type) {
        if (data != null) {
            ArrayList links = data.links;
            if (links != null && !links.isEmpty()) {
                List fired = null;
                if (type != null) {
                    // text joins item.code, "-" and spawn.kind.code for each mine without a fire
                    // mode, separated through StringMathUtils.concatPair with "^". An empty result
                    // sets data.text to null.
                    String text = "";
                    for (MineSpawn spawn : (ArrayList<MineSpawn>) data.links) {
                        if (spawn.kind == WeaponType.MINE) {
                            FireMode mode = spawn.mode;
                            if (mode != null) {
                                try {
                                    // A mine with a fire mode adds a FireConfig with value 1 on
                                    // each call while it stays in links.
                                    if (data.items == null) {
                                        data.items = new ArrayList<>();
                                    }
                                    FireConfig config = new FireConfig();
                                    config.mode = mode;
                                    config.value = 1;
                                    data.items.add(config);
                                    continue;
                                } catch (Exception e2) {
                                    CrashReporter.instance.logError(e2, true);
                                    continue;
                                }
                            }
                            HealingItem[] items = HealingItem.values();
                            int length = HealingItem.values().length;
                            // the mine's bomb count picks the item cyclically: with 4 item values, 6 picks
                            // index 2.
                            HealingItem item = items[spawn.bombs % length];
                            if (!AppUtils.isNullOrEmpty(text)) {
                                text = StringMathUtils.concatPair(text, "^");
                            }
                            text = StringMathUtils.newBuilder(text).append(item.code).append("-").append(spawn.kind.code).toString();
                        }
                    }
                    if (!AppUtils.isNullOrEmpty(text)) {
                        data.text = text;
                    } else {
                        data.text = null;
                    }
                }
                for (MineSpawn spawn : (ArrayList<MineSpawn>) data.links) {
                    WeaponType kind = spawn.kind;
                    WeaponType mine = WeaponType.MINE;
                    TileData node;
                    Point cellPoint;
                    if (kind == mine) {
                        Long noOwner = -1L;
                        Long ownerId = spawn.endKey;
                        TileCell cell;
                        // Owner id -1 gets a placeholder cell, and any other owner is looked up on
                        // the board. If that owner is gone, dispatchPlacement returns without
                        // firing, but the sound still plays and the spawn is still removed.
                        if (ownerId.equals(noOwner)) {
                            cell = new TileCell();
                            Member member = new Member();
                            member.setId(ownerId);
                            cell.model = member;
                        } else {
                            cell = getTile(ownerId);
                        }
                        Long noShot = -1L;
                        node = data;
                        cellPoint = point;
                        // flag true gets the mine past the mine-without-flag branch in
                        // dispatchPlacement; effects is null and the shot id is -1.
                        dispatchPlacement(null, cell, mine, cellPoint, point, node, noShot, true);
                        if (fired == null) {
                            fired = new ArrayList<>();
                        }
                        fired.add(spawn);
                        ((LiveBroadcastController) context).audioManager.playWeaponSounds(node, mine);
                    } else {
                        node = data;
                        cellPoint = point;
                    }
                    point = cellPoint;
                    data = node;
                }
                TileData node = data;
                // Fired spawns are removed only after the loop, because removing them while the
                // for-each runs over links would throw ConcurrentModificationException.
                if (fired != null) {
                    for (MineSpawn spawn : (List<MineSpawn>) fired) {
                        node.links.remove(spawn);
                    }
                }
            }
        }
    }

    /**
     * Returns the first swap, in node order, whose from cell has this id.
     */
    public TileSwap findPendingTarget(Long id) {
        Iterator iterator = ((LiveBroadcastController) context).boardState.cells.iterator();
        while (iterator.hasNext()) {
            List swaps = ((TileData) iterator.next()).children;
            if (swaps != null) {
                for (TileSwap swap : (List<TileSwap>) swaps) {
                    TileCell cell = swap.from;
                    if (cell != null && id.equals(cell.model.getId())) {
                        return swap;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks only among swap from cells, not board cells; applyLinkUpdate tries getTile first and
     * this method second.
     */
    public TileCell findItemById(Long id) {
        Iterator iterator = ((LiveBroadcastController) context).boardState.cells.iterator();
        while (iterator.hasNext()) {
            List swaps = ((TileData) iterator.next()).children;
            if (swaps != null) {
                for (TileSwap swap : (List<TileSwap>) swaps) {
                    TileCell cell = swap.from;
                    if (cell != null && id.equals(cell.model.getId())) {
                        return swap.from;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the node that holds the first swap whose from cell has this id.
     */
    public TileData findNodeWithTarget(Long id) {
        for (TileData data : (ArrayList<TileData>) ((LiveBroadcastController) context).boardState.cells) {
            List swaps = data.children;
            if (swaps != null) {
                for (TileSwap swap : (List<TileSwap>) swaps) {
                    TileCell cell = swap.from;
                    if (cell != null && id.equals(cell.model.getId())) {
                        return data;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns findMatches on the swapped board, plus one combo run when the first piece is a
     * colour bomb or both pieces are special. The combo's first slot takes the second piece's
     * colour. The second slot is added only when that piece is special, so a colour bomb with a
     * plain candy gives one slot and two striped candies give two.
     */
    public ArrayList collectSwapMatches(BoardController swap) {
        ArrayList list = findMatches();
        if (!((Piece) swap.context).pieceType.kind.equals(PieceKind.COLOR_BOMB) && (!isSpecialCandy(((Piece) swap.context).pieceType) || !isSpecialCandy(((Piece) swap.lock).pieceType))) {
            return list;
        }
        ArrayList combo = new ArrayList<>();
        boolean secondSpecial = isSpecialCandy(((Piece) swap.lock).pieceType);
        combo.add(toMatchCellAt((Piece) swap.context, ((Piece) swap.lock).pieceType.color));
        if (secondSpecial) {
            Piece second = (Piece) swap.lock;
            combo.add(toMatchCellAt(second, second.pieceType.color));
        }
        list.add(combo);
        return list;
    }

    /**
     * Returns the first index whose tile equals piece, or -1.
     */
    public int getPieceIndex(Piece piece) {
        int index = 0;
        while (true) {
            BroadcastOverlayController controller = (BroadcastOverlayController) this.context;
            if (index >= controller.dialog.tiles.size()) {
                return -1;
            }
            if (piece.equals(controller.dialog.tiles.get(index))) {
                return index;
            }
            index++;
        }
    }

    /**
     * Returns the first board cell with this id and sets its cellIndex to its node's position in
     * boardState.cells; nodes without cells count too. A missing boardState, or no such cell,
     * gives null.
     */
    public TileCell getTile(Long id) {
        BoardState state = ((LiveBroadcastController) context).boardState;
        if (state != null) {
            Iterator iterator = state.cells.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                ArrayList cells = ((TileData) iterator.next()).cells;
                if (cells != null) {
                    for (TileCell cell : (ArrayList<TileCell>) cells) {
                        if (id.equals(cell.model.getId())) {
                            cell.cellIndex = index;
                            return cell;
                        }
                    }
                }
                index++;
            }
        }
        return null;
    }
}
