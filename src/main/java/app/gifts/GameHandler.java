/*
 * Combined callback and helper whose five untyped slots (primary, owner, secondary, tertiary,
 * extra) hold different collaborators depending on how the object was built, while kind picks the
 * branch in the methods that switch on it. One group of methods drives a bubble-shooter board: it
 * parses level codes into tiles, finds the six hex neighbours of each tile, keeps those neighbour
 * lists in the renderer's map and spawns the loaded and next marble. Another group runs a
 * live-broadcast game round: startGame stores a one-second Timer in tertiary, stopTimer cancels
 * it, endGame finishes the round once, and results, bravos and charges go as XML to the room's
 * chat channel. The remaining methods are callbacks for downloads, bitmaps, drawables, playback
 * progress and beauty-filter settings. Each method expects the slots to hold the types it casts
 * to, so a handler must only receive calls that match how it was filled.
 */
package app.gifts;

import app.deviceinfo.AccountHelper;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.ChatInputPanel;
import app.ui.MatchScreen;
import app.ui.PhotoTask;

import app.ui2.DispatchTask;
import app.ui2.DispatchTimerTask;
import app.ui2.TaskCallback;

import app.ui3.ActionCallback;
import app.ui3.ActionRunnable;
import app.ui3.BaseState;
import app.ui3.BroadcastOverlayController;
import app.ui3.CallbackHandler;
import app.ui3.GameOverlayController;
import app.ui3.IndexUtils;
import app.ui3.LiveOverlayController;
import app.ui3.OverlayItem;
import app.ui3.PostShowRunnable;
import app.ui3.RoundState;
import app.ui3.SessionController;
import app.ui3.TaskHandler;
import app.ui3.TileTag;

import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui4.LottieLoader;
import app.ui4.PrefsHolder;
import app.ui4.RefreshTimerTask;
import app.ui4.StorySettings;
import app.ui4.ViewConfig;

import app.bubble.BubbleBoardController;
import app.bubble.DrawCallback;
import app.bubble.EffectAsset;
import app.bubble.SpriteFrameLoader;

import app.bubble2.DualLayerDraw;

import app.audiomix.ActionRunner;
import app.audiomix.PlaybackListener;
import app.audiomix.StorySharer;


import app.broadcast.team.TeamPanel;

import app.broadcast.ui.BroadcastController;
import app.broadcast.ui.MessagePoster;

import app.callback.DrawableCallback;

import app.capture.LiveGiftAnimator;
import app.capture.ViewTask;


import app.effect.InviteCallback;

import app.game2.TileCell;

import app.group.FrameInfo;
import app.group.GroupInfo;
import app.group.PendingRequest;
import app.group.RequestType;


import app.layout.Position;

import app.levels.BoardLayout;
import app.levels.CallHolder;
import app.levels.ShotPlan;

import app.live.overlay.ReactionOverlay;

import app.live.ui.LiveBroadcastController;

import app.live2.GiphyActionHandler;

import app.media2.CameraRecorder;
import app.media2.MediaDownloader;


import app.net2.BytesCallback;


import app.render.FaceFilterRenderer;
import app.render.RenderOptions;

import app.storage.ImageLoader;

import R.BeautyParamSaver;
import R.BeautySeekBarListener;
import R.ChatOverlayPanel;
import R.EditOption;
import R.EmptyShowListener;
import R.FaceFilterDefaultListener;
import R.GameCallbacks;
import R.LiveBroadcastScreen;
import R.MatchCandidateController;

import app.roster.TeamJson;

import texture.TextureAtlas;

import app.util2.StringMathUtils;

import app.filter.SliderConfig;

import app.game.BoardState;
import app.game.BubbleType;
import app.game.ComboTimer;
import app.game.SpriteFrame;
import app.game.Tile;
import app.game.TileAnimation;
import app.game.TileSlot;

import video.CameraSession;
import video.CaptureCallbacks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.custom.ViewDialog;
import com.mobile.eris.model.Member;
import com.mobile.eris.model.UserProfile2;
import com.mobile.eris.profile.UpdateUserFragment;
import com.mobile.eris.socket.WebSocket;
import com.ixnono.magicfilter.advanced.MagicBeautyFilter;
import com.ixnono.magicfilter.base.GraphicFilter;
import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;

import net.midezo.yasea.SrsCameraView;

import org.json.JSONObject;
import org.webrtc.SurfaceTextureHelper;

import pl.droidsonroids.gif.GifImageView;

public final class GameHandler implements DrawableCallback, BytesCallback, BitmapCallback, PlaybackListener, InviteCallback {
    /**
     * Chooses the branch in refreshGame, stopGame, endGame, stopTimer, updateScoreLabel, startGame
     * and showMessage (9 against any other value) and in onBitmapReady (4, 5 or any other value);
     * the typed constructors set 1, 2, 4 or 8.
     */
    public final int kind;
    /**
     * The five slots have no fixed type: each constructor and method casts them to what its use
     * needs. Several methods also fill them lazily as caches, so the same slot can hold the round
     * Timer, a reusable Paint or the next-marble RectF, depending on which handler it is.
     */
    public Object primary;
    public Object owner;
    public Object secondary;
    public Object tertiary;
    public Object extra;

    /**
     * Leaves every slot null, so methods that fill slots on first use (startTimers,
     * spawnRandomBlock, createRing, vibrate, showBeautyDialog) create what they need on their
     * first call.
     */
    public GameHandler(int i) {
        this.kind = i;
    }

    /**
     * Picks a colour index for a new tile. Bomb, rainbow, fireball and steel get 0, which
     * createParticles reads as no colour suffix. BubbleType.h draws from positions 6 to length − 1
     * of the array IndexUtils.copyPrefix(11) returns, and every other type draws from positions 0
     * to 5, so the two groups never share an index position.
     */
    public static int randomBlockFor(BubbleType bubbleType) {
        if (isSpecialBlock(bubbleType) || bubbleType == BubbleType.STEEL) {
            return 0;
        }
        if (bubbleType == BubbleType.h) {
            return IndexUtils.copyPrefix(11)[UiUtils.randomInRange(6, IndexUtils.copyPrefix(11).length - 1)];
        }
        return IndexUtils.copyPrefix(11)[UiUtils.randomInRange(0, 5)];
    }

    /**
     * Expects a label such as "CL-7": the text before the first hyphen picks one of two string
     * resources, which StringFormatter appends to the builder with " - " passed as separator, and
     * split[1] is appended after it. Only split[1] is kept, so "CL-7-9" ends in "7"; a label
     * without a hyphen makes split[1] throw ArrayIndexOutOfBoundsException.
     */
    public static String formatLabel(String label) {
        String[] split = label.split("-");
        StringBuilder stringBuilder = new StringBuilder();
        com.huawei.hms.activity.StringFormatter.appendFormatted("CL".equals(split[0]) ? 2131951839 : 2131951852, new Object[0], stringBuilder, " - ");
        return stringBuilder.append(split[1]).toString();
    }

    /**
     * Runs the same steps as formatLabel and gives the same result for every input.
     */
    public static String formatLabelAlt(String label) {
        String[] split = label.split("-");
        StringBuilder stringBuilder = new StringBuilder();
        com.huawei.hms.activity.StringFormatter.appendFormatted("CL".equals(split[0]) ? 2131951839 : 2131951852, new Object[0], stringBuilder, " - ");
        return stringBuilder.append(split[1]).toString();
    }

    /**
     * Sums the horizontal and vertical distances between the two centres: centres (10, 10) and
     * (13, 14) give 3 + 4 = 7.
     */
    public static float manhattanDistance(RectF r, RectF r1) {
        return Math.abs(r.centerX() - r1.centerX()) + Math.abs(r.centerY() - r1.centerY());
    }

    /**
     * True only for bomb, rainbow and fireball; randomBlockFor gives these types colour index 0.
     */
    public static boolean isSpecialBlock(BubbleType mType) {
        if (mType == BubbleType.BOMB) {
            return true;
        }
        if (mType == BubbleType.RAINBOW) {
            return true;
        }
        if (mType == BubbleType.FIREBALL) {
            return true;
        }
        return false;
    }

    // The rainbow bubble takes any colour: it joins any colour chain, and with colour 0 it forks one
    // (BubbleBoard.collectChain).
    public static boolean matchesAnyColor(BubbleType mType) {
        return mType == BubbleType.RAINBOW;
    }

    // Returns null when no tile of the given type is present.
    public static ArrayList filterByType(ArrayList list, BubbleType bubbleType) {
        ArrayList result = null;
        for (Tile tile : (ArrayList<Tile>) list) {
            if (tile.type == bubbleType) {
                // The result list is created only when the first match is found, so callers must
                // test for null rather than for an empty list.
                if (result == null) {
                    result = new ArrayList<>();
                }
                result.add(tile);
            }
        }
        return result;
    }

    public static void scaleRect(RectF rectF, int step, int spread) {
        if (spread != 0) {
            spread = UiUtils.randomInRange(0, spread);
        }
        // The side is width × (step + 1) / 16 × (spread + 2), with spread first replaced by a random value
        // when non-zero. Width 64 with step 7 and spread 0 gives 64 × 8 / 16 × 2 = 64. The result is a
        // square of that side placed over the old rect's centre.
        float width = rectF.width() * (((float) (step + 1)) / 16.0f * ((float) (spread + 2)));
        // Moving left by half the width change and top by half the height change keeps the centre
        // fixed; right and bottom are then set from the new left and top, so the result is square
        // even when the input rect is not.
        rectF.left += (rectF.width() - width) / 2.0f;
        rectF.top += (rectF.height() - width) / 2.0f;
        rectF.right = rectF.left + width;
        rectF.bottom = rectF.top + width;
    }

    /**
     * Point at the given distance from centre (centerX, centerY) at the given angle in degrees,
     * measured clockwise from straight up in y-down screen space. With 0 degrees the result is
     * (centerX, centerY - distance); with 90 degrees it is (centerX + distance, centerY).
     */
    public static int[] rotatePoint(int distance, int centerX, int centerY, double degrees) {
        double radius = distance;
        double toRadians = Math.toRadians(degrees);
        double cos = Math.cos(toRadians);
        double sin = Math.sin(toRadians);
        // Each coordinate is rounded separately: distance 10 at 45 degrees from (0, 0) gives
        // (round(7.07), round(−7.07)) = (7, −7).
        return new int[]{(int) Math.round(((double) centerX) + (radius * sin)), (int) Math.round(((double) centerY) - (radius * cos))};
    }

    /**
     * Kind 1, used by onDownloadFinished: primary is the recorder, owner the downloaded file,
     * secondary the callback, tertiary the progress dialog and extra the fallback string handed to
     * the callback when there is no result.
     */
    public GameHandler(CameraRecorder cameraRecorder, File file, DownloadCallback downloadCallback, String fallback, ProgressDialog progressDialog) {
        kind = 1;
        primary = cameraRecorder;
        owner = file;
        secondary = downloadCallback;
        extra = fallback;
        tertiary = progressDialog;
    }

    /**
     * Kind 2, used by accept: extra names the video file the bytes are written to, owner is the
     * dispatcher marked completed, and primary, secondary and tertiary are the downloader, profile
     * id and media type passed on to the request handler.
     */
    public GameHandler(MediaDownloader mediaDownloader, String mediaId, ActionDispatcher actionDispatcher, String profileId, String mediaType) {
        kind = 2;
        primary = mediaDownloader;
        extra = mediaId;
        owner = actionDispatcher;
        secondary = profileId;
        tertiary = mediaType;
    }

    /**
     * Kind 4, used by onBitmapReady: once the bitmap arrives, secondary and owner are made visible
     * and the text view in extra gets the name of the member in tertiary.
     */
    public GameHandler(MatchCandidateController matchCandidateController, View view, ImageViewObserver imageViewObserver, Member member, TextView textView) {
        kind = 4;
        primary = matchCandidateController;
        secondary = view;
        owner = imageViewObserver;
        tertiary = member;
        extra = textView;
    }

    /**
     * Kind 8, the game-session handler: tertiary holds the session, primary a fresh GameCallbacks
     * whose owner is that same session, owner the activity and secondary the broadcast screen.
     * extra gets a plain Object that buyItem locks on.
     */
    public GameHandler(SessionController screenMode, LiveVideoBroadcastActivity liveVideoBroadcastActivity, LiveBroadcastScreen liveBroadcastScreen) {
        kind = 8;
        extra = new Object();
        tertiary = screenMode;
        primary = new GameCallbacks();
        ((GameCallbacks) primary).owner = screenMode;
        owner = liveVideoBroadcastActivity;
        secondary = liveBroadcastScreen;
    }

    /**
     * Fills the slots in the order given with no checks, so the caller fixes the layout that each
     * later method casts to.
     */
    public GameHandler(Object primary, Object owner, Object secondary, Object tertiary, Object extra, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.owner = owner;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.extra = extra;
    }

    /**
     * Applies the game lists from the task's holder map to the GameCallbacks in primary, then
     * reverses the pending queue and the recent sends in place, so a second call with the same
     * lists flips them back. Finally the sent history is shown as rank entries. A failure at any
     * step, including a wrong cast, is logged and the later steps are skipped.
     */
    public static void handleRoomList(GameHandler handler, TaskHandler task) {
        SessionController session = (SessionController) handler.tertiary;
        try {
            ((GameCallbacks) handler.primary).applyGameLists((HashMap) task.holder);
            ArrayList list = session.panel.mediaCache.pendingQueue;
            if (list != null && list.size() > 0) {
                Collections.reverse(list);
            }
            ArrayList list2 = session.panel.mediaCache.recentSends;
            if (list2 != null && list2.size() > 0) {
                Collections.reverse(list2);
            }
            BroadcastOverlayController mediaController = session.panel;
            mediaController.statusPanel.showRankEntries(mediaController.mediaCache.sentHistory);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Reads over in its own try, so a task whose target is not a BaseState returns before the
     * session is touched. A finished round in SV mode first loads pending images and hands this
     * handler and the task to an ActionCallback; any other finished round goes straight to
     * handleResult. A round that is still running shows the pending queue as top entries.
     */
    public static void handleGameState(GameHandler handler, TaskHandler task) {
        boolean isOver;
        try {
            isOver = ((BaseState) task.target).over;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return;
        }
        SessionController session = (SessionController) handler.tertiary;
        try {
            if (isOver) {
                if (session.isSvMode()) {
                    session.screenMode.getSession().streamer.loadPendingImages(new ActionCallback(handler, task, 0));
                    return;
                }
                handler.handleResult(task);
                return;
            }
            BroadcastOverlayController panel = session.panel;
            panel.statusPanel.showTopEntries(panel.mediaCache.pendingQueue);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Turns a level code into a tile: the first character is the type code and any characters
     * after it are parsed as a colour key. A code with 3 after its type character gives key 3, and
     * the index list is scanned for the first level whose mapped colour key is 3, which becomes
     * the colour. A one-character code keeps key −1, so the colour stays 0 unless some level maps
     * to −1; non-digit text after the first character throws NumberFormatException.
     */
    public Tile parseBlock(String token) {
        int colorKey = -1;
        if (token.length() > 1) {
            colorKey = Integer.parseInt(token.substring(1));
            token = token.substring(0, 1);
        }
        BubbleType bubbleType = BubbleType.fromCode(token);
        int colorIndex = 0;
        for (int level : IndexUtils.copyPrefix(11)) {
            if (StringMathUtils.mapLevelToColorKey(level) == colorKey) {
                colorIndex = level;
                break;
            }
        }
        return createBlock(bubbleType, colorIndex);
    }

    /**
     * Vibrates only while the controller is in preview. On Android 10 and later the waveform is
     * built once and kept in extra, so later calls reuse the same effect; older releases get a
     * plain 100 ms vibration.
     */
    public void vibrate() {
        BroadcastController broadcastController = (BroadcastController) this.owner;
        if (broadcastController.isPreview) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (this.extra == null) {
                    // Twelve 16 ms steps, every odd one of the first three pairs at amplitude 108.
                    long[] timings = new long[12];
                    for (int i = 0; i < 12; i++) {
                        timings[i] = 16L;
                    }
                    // Entries left at 0 mean off, so the pattern plays three 16 ms pulses, each
                    // after a 16 ms gap, and then 96 ms of silence from steps 6 to 11.
                    int[] amplitudes = new int[12];
                    for (int i = 0; i < 3; i++) {
                        amplitudes[i * 2 + 1] = 108;
                    }
                    // Repeat index −1 plays the waveform once instead of looping it.
                    this.extra = VibrationEffect.createWaveform(timings, amplitudes, -1);
                }
                broadcastController.vibrator.vibrate((VibrationEffect) this.extra);
                return;
            }
            broadcastController.vibrator.vibrate(100);
        }
    }

    /**
     * Returns null when the overlay container is missing or empty; showScoreAnimation checks for
     * null and then shows nothing.
     */
    public View getFirstChild() {
        View mFirstChild = null;
        ViewGroup overlayView = ((SessionController) tertiary).panel.statusPanel.getOverlayContainer();
        if (overlayView != null && overlayView.getChildCount() > 0) {
            mFirstChild = overlayView.getChildAt(0);
        }
        return mFirstChild;
    }

    /**
     * row, column and type are carried over, and bounds becomes the same RectF object as the
     * source's, so changing the copy's rect in place also changes the original's. holder is not
     * set on the copy.
     */
    public static Tile copyBlock(Tile mBlock) {
        Tile tile = new Tile();
        tile.row = mBlock.row;
        tile.bounds = mBlock.bounds;
        tile.setFrames(mBlock.frames);
        tile.column = mBlock.column;
        tile.setType(mBlock.type);
        return tile;
    }

    /**
     * Wraps a draw callback and its rect in a slot; createRing passes the ring index as startTime,
     * 10 as lastMoveTime and one shared id as expiry.
     */
    public static TileSlot createSlot(DrawCallback drawCallback, RectF rectF, long startTime, long lastMoveTime, Long expiry) {
        TileSlot mTileHolder = new TileSlot();
        mTileHolder.startTime = startTime;
        mTileHolder.lastMoveTime = lastMoveTime;
        mTileHolder.bounds = rectF;
        mTileHolder.image = drawCallback;
        mTileHolder.expiry = expiry;
        return mTileHolder;
    }

    /**
     * True for a missing tile, a space tile or a tile whose row is not 0; only a row-0 tile that
     * is not space returns false.
     */
    public static boolean isBlocked(Tile tile) {
        if (tile == null || tile.type == BubbleType.SPACE || tile.row != 0) {
            return true;
        }
        return false;
    }

    /**
     * Grows a copy on every side by (scale − 1) × width, measured from the width alone. Width 20
     * and scale 1.5 give f = 10, so the copy ends 40 wide, twice the original rather than 1.5
     * times, and a rect 20 high also ends 40 high. A scale below 1 shrinks it the same way.
     */
    public static RectF inflateRect(RectF source, float scale) {
        RectF rectF = app.json.AppUtils2.copyRect(source);
        float width = rectF.right - rectF.left;
        float f = (scale * width) - width;
        rectF.left -= f;
        rectF.right += f;
        rectF.top -= f;
        rectF.bottom += f;
        return rectF;
    }

    /**
     * Neighbours on a hex-style grid. The horizontal step is horizontalGap + rowCount, with
     * rowCount used as the cell side. Rows above and below are offset by half a step. Frame
     * numbers 1 to 6 are left, right, upper-left, upper-right, lower-left and lower-right. When wholeBoard
     * is true the top and bottom limits are skipped, so neighbours outside the visible rows are
     * still looked up.
     */
    public ArrayList collectNeighbors(Tile mBlock, boolean wholeBoard) {
        ArrayList arrayList = new ArrayList<>();
        BroadcastController broadcastController = (BroadcastController) this.owner;
        BubbleBoardController holder = broadcastController.sessionHolder;

        // left neighbour
        int left = Math.round(mBlock.bounds.left) - (holder.horizontalGap + holder.rowCount);
        TileAnimation leftMarker;
        // Left and right cells are kept only while they lie on the board horizontally; wholeBoard
        // does not lift these limits. With rowCount 40 and horizontalGap 4 the step is 44, so a
        // tile at left 100 has its left neighbour at 56 to 96 and its right neighbour at 144 to
        // 184.
        if (left >= 0) {
            leftMarker = createMarker(1, new RectF(left, mBlock.bounds.top, left + holder.rowCount, mBlock.bounds.bottom), wholeBoard);
        } else {
            leftMarker = null;
        }
        if (leftMarker != null) {
            arrayList.add(leftMarker);
        }

        // right neighbour
        int rightLeft = holder.horizontalGap + holder.rowCount + Math.round(mBlock.bounds.left);
        int rightRight = holder.rowCount + rightLeft;
        TileAnimation rightMarker;
        if (rightRight <= holder.width) {
            rightMarker = createMarker(2, new RectF(rightLeft, mBlock.bounds.top, rightRight, mBlock.bounds.bottom), wholeBoard);
        } else {
            rightMarker = null;
        }
        if (rightMarker != null) {
            arrayList.add(rightMarker);
        }

        // upper left neighbour
        int upperTop = Math.round(mBlock.bounds.top) - (holder.verticalGap + holder.rowCount);
        TileAnimation upperLeftMarker = null;
        // Without wholeBoard a cell above y 0 is skipped; with it negative tops are kept, so rows
        // scrolled out of view still link up.
        if (wholeBoard || upperTop >= 0) {
            // The upper row is offset by half a step: step 44 and left 100 give an upper-left cell
            // from 78 to 118, which must lie inside the board width. An odd step loses its half
            // pixel to integer division.
            int cellLeft = Math.round(mBlock.bounds.left) - (holder.horizontalGap + holder.rowCount) / 2;
            int cellRight = holder.rowCount + cellLeft;
            if (cellLeft >= 0 && cellRight <= holder.width) {
                upperLeftMarker = createMarker(3, new RectF(cellLeft, upperTop, cellRight, upperTop + holder.rowCount), wholeBoard);
            }
        }
        if (upperLeftMarker != null) {
            arrayList.add(upperLeftMarker);
        }

        // upper right neighbour
        int upperTop2 = Math.round(mBlock.bounds.top) - (holder.verticalGap + holder.rowCount);
        TileAnimation upperRightMarker = null;
        if (wholeBoard || upperTop2 >= 0) {
            // Half a step to the right: step 44 and left 100 give 100 − 22 + 44 = 122 to 162. Only
            // the right edge is tested here, while the lower-right cell also tests its left edge.
            int cellLeft = Math.round(mBlock.bounds.left) - (holder.rowCount + holder.horizontalGap) / 2 + holder.rowCount + holder.horizontalGap;
            int cellRight = holder.rowCount + cellLeft;
            if (cellRight <= holder.width) {
                upperRightMarker = createMarker(4, new RectF(cellLeft, upperTop2, cellRight, upperTop2 + holder.rowCount), wholeBoard);
            }
        }
        if (upperRightMarker != null) {
            arrayList.add(upperRightMarker);
        }

        // lower left neighbour
        int lowerBottom = holder.verticalGap + holder.rowCount + Math.round(mBlock.bounds.bottom);
        TileAnimation lowerLeftMarker = null;
        if (wholeBoard || lowerBottom <= holder.height) {
            int lowerTop = lowerBottom - holder.rowCount;
            int cellLeft = Math.round(mBlock.bounds.left) - (holder.horizontalGap + holder.rowCount) / 2;
            int cellRight = holder.rowCount + cellLeft;
            if (cellLeft >= 0 && cellRight <= holder.width) {
                lowerLeftMarker = createMarker(5, new RectF(cellLeft, lowerTop, cellRight, lowerBottom), wholeBoard);
            }
        }
        if (lowerLeftMarker != null) {
            arrayList.add(lowerLeftMarker);
        }

        // lower right neighbour
        int lowerBottom2 = holder.verticalGap + holder.rowCount + Math.round(mBlock.bounds.bottom);
        TileAnimation lowerRightMarker = null;
        if (wholeBoard || lowerBottom2 <= holder.height) {
            int lowerTop = lowerBottom2 - holder.rowCount;
            int cellLeft = Math.round(mBlock.bounds.left) - (holder.rowCount + holder.horizontalGap) / 2 + holder.rowCount + holder.horizontalGap;
            int cellRight = holder.rowCount + cellLeft;
            if (cellLeft >= 0 && cellRight <= holder.width) {
                lowerRightMarker = createMarker(6, new RectF(cellLeft, lowerTop, cellRight, lowerBottom2), wholeBoard);
            }
        }
        if (lowerRightMarker != null) {
            arrayList.add(lowerRightMarker);
        }
        return arrayList;
    }

    /**
     * Returns the cached neighbour markers of a tile. When the map is empty every slot's list is
     * rebuilt through the pending-actions handler with wholeBoard true; a tile still missing gets
     * its own list from this handler with wholeBoard false. Each marker's end top and bottom are
     * then shifted by how far the anchor rect has moved from the bounds the marker holds: start
     * top 100, anchor top 30 and bounds top 50 give end top 80. The result is null only when no
     * list could be built, for example for a null tile.
     */
    public List getMarkersFor(Tile mBlock) {
        BroadcastController controller = (BroadcastController) this.owner;
        if (((HashMap) controller.sessionHolder.getBoard().renderer.holder).isEmpty()) {
            for (TileSlot slot : (ArrayList<TileSlot>) controller.sessionHolder.getBoard().slots) {
                controller.pendingActions.refreshMarkers(slot.tile, true);
            }
        }
        List list = (List) ((HashMap) controller.sessionHolder.getBoard().renderer.holder).get(mBlock);
        if (list == null) {
            refreshMarkers(mBlock, false);
            list = (List) ((HashMap) controller.sessionHolder.getBoard().renderer.holder).get(mBlock);
        }
        if (list != null) {
            for (TileAnimation anim : (List<TileAnimation>) list) {
                RectF rectF = (RectF) controller.sessionHolder.getBoard().renderer.target;
                anim.end.top = (anim.start.top + rectF.top) - anim.bounds.top;
                anim.end.bottom = (anim.start.bottom + rectF.bottom) - anim.bounds.bottom;
            }
        }
        return list;
    }

    /**
     * Builds the marker for one neighbour cell. With useCache, the tile found is stored in
     * primary's map under the rounded centre as "x-y"; a cell with no tile stores null, and
     * because get returns null for that too, the board is searched again next time. The marker is
     * made from the renderer's anchor rect; start is copied from the cell only if end is still
     * null, and end is then set to the cell rect object itself.
     */
    public TileAnimation createMarker(int frameIndex, RectF renderedBounds, boolean useCache) {
        Tile mBlock;
        if (useCache) {
            String cacheKey = Math.round(renderedBounds.centerX()) + "-" + Math.round(renderedBounds.centerY());
            HashMap hashMap = (HashMap) this.primary;
            mBlock = (Tile) hashMap.get(cacheKey);
            if (mBlock == null) {
                mBlock = findBlockAt(renderedBounds);
                hashMap.put(cacheKey, mBlock);
            }
        } else {
            mBlock = findBlockAt(renderedBounds);
        }
        TileAnimation mTileMarker = new TileAnimation((RectF) ((BroadcastController) this.owner).sessionHolder.getBoard().renderer.target);
        if (mTileMarker.end == null) {
            mTileMarker.start = app.json.AppUtils2.copyRect(renderedBounds);
        }
        mTileMarker.end = renderedBounds;
        mTileMarker.frame = frameIndex;
        mTileMarker.tile = mBlock;
        return mTileMarker;
    }

    /**
     * Gives a bonus only outside allowed modes and only for a positive bonus percent. The product
     * is integer-divided before Math.round, so 15 % of 10 gives 150 / 100 = 1; a result of 0 is
     * raised to 1. Allowed modes and a percent of 0 or below give 0.
     */
    public int computeBonus(int amount) {
        SessionController session = (SessionController) tertiary;
        if (!SessionController.isAllowed(session.modeCode)) {
            Integer likePct = AppSession.instance.userProfile.getBonusPercent();
            if (likePct.intValue() > 0) {
                int bonus = Math.round(likePct.intValue() * amount / 100);
                return bonus <= 0 ? 1 : bonus;
            }
        }
        return 0;
    }

    /**
     * Returns the first slot tile whose bounds fit inside the target rect widened by rowCount / 6
     * on each side, or null. With rowCount 42 the slack is 7, so a tile at 93 to 135 fits a cell
     * at 100 to 140. Holding the board lock keeps the slot list fixed during the scan, and slot
     * order decides which tile wins when several fit.
     */
    public Tile findBlockAt(RectF rectF) {
        BroadcastController broadcastController = (BroadcastController) this.owner;
        Tile mBlock = null;
        float rowCount = ((float) broadcastController.sessionHolder.rowCount) / 6.0f;
        ArrayList arrayList = broadcastController.sessionHolder.getBoard().slots;
        synchronized (broadcastController.sessionHolder.getBoard().lock) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Tile tile = ((TileSlot) it.next()).tile;
                RectF rectF2 = tile.bounds;
                if (rectF2.top >= rectF.top - rowCount && rectF2.left >= rectF.left - rowCount && rectF2.right <= rectF.right + rowCount && rectF2.bottom <= rectF.bottom + rowCount) {
                    mBlock = tile;
                    break;
                }
            }
        }
        return mBlock;
    }

    /**
     * Advances the shooter queue: the old next marble becomes the loaded one (first) and a newly
     * drawn tile becomes next (second). On the first call there is no ComboTimer yet, so one extra
     * tile is drawn to fill the previous next position. The two marble rects are computed on first
     * use only and kept in secondary and tertiary, and every later marble gets the same rect
     * objects.
     */
    public void spawnRandomBlock() {
        BroadcastController controller = (BroadcastController) this.owner;
        Map map = (HashMap) controller.stateHolder.config.target;
        ArrayList arrayList = new ArrayList<>();
        // Each type appears as often as its weight, so the random pick is weighted.
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            BubbleType next = (BubbleType) iterator.next();
            int intValue = (Integer) map.get(next);
            for (int i = 0; i < intValue; i++) {
                arrayList.add(next);
            }
        }
        // Weights 3 and 1 for two types give four list entries, three of them the first type. An
        // empty weight map or all-zero weights leave the list empty, and get then throws
        // IndexOutOfBoundsException.
        BubbleType bubbleType = (BubbleType) arrayList.get(UiUtils.randomInRange(0, arrayList.size() - 1));
        Tile createBlock = createBlock(bubbleType, randomBlockFor(bubbleType));
        BoardState stateHolder = controller.stateHolder;
        ComboTimer c = stateHolder.comboTimer;
        if (c == null) {
            c = new ComboTimer();
            stateHolder.comboTimer = c;
            BubbleType bubbleType2 = (BubbleType) arrayList.get(UiUtils.randomInRange(0, arrayList.size() - 1));
            c.second = createBlock(bubbleType2, randomBlockFor(bubbleType2));
        }
        Tile rBlock = c.first = c.second;
        c.second = createBlock;
        // the loaded and the next marble: what the aiming touch and the pointer wait for
        c.hasFirst = c.hasSecond = true;
        if (this.secondary == null) {
            BubbleBoardController holder = controller.sessionHolder;
            int width = holder.width;
            int height = holder.height;
            // Outside preview the loaded marble's baseline is 1.8 × the board height; in preview
            // it is the height itself.
            int baseLine = !controller.isPreview ? (int) (height * 1.8f) : height;
            int cellSize = holder.cellSize;
            int rowCount = holder.rowCount;
            // Centre x is 50.3 % of the width: width 1000 and rowCount 40 give a square from 483
            // to 523. Its top is the baseline less 28.3 % of cellSize and less half the side.
            int round = Math.round(width * 0.503f);
            int half = rowCount / 2;
            int left = round - half;
            int top = baseLine - Math.round(cellSize * 0.283f) - half;
            this.secondary = new RectF(left, top, left + rowCount, rowCount + top);
        }
        rBlock.bounds = (RectF) this.secondary;
        Tile nextBlock = c.second;
        if (this.tertiary == null) {
            BubbleBoardController holder = controller.sessionHolder;
            int width = holder.width;
            int height = holder.height;
            int cellSize = holder.cellSize;
            // The next marble's left edge is at 29 % of the width and its side is width / 14 with
            // integer division, so width 1000 gives left 290 and side 71; its top is the height
            // less 30 % of cellSize.
            int round3 = Math.round(width * 0.29f);
            int top = height - Math.round(cellSize * 0.3f);
            int size = width / 14;
            this.tertiary = new RectF(round3, top, round3 + size, size + top);
        }
        nextBlock.bounds = (RectF) this.tertiary;
    }

    /**
     * Builds a bravo XML message that carries the round id when a state is given and the text
     * under "bravo", then sends it through sendRawMessage, which drops a null message.
     */
    public void sendBravo(BaseState gameState, String msg) {
        GameCallbacks gameCallbacks = (GameCallbacks) this.primary;
        HashMap properties = new HashMap();
        if (gameState != null) {
            properties.put("id", gameState.id);
        }
        properties.put("bravo", msg);
        sendRawMessage(gameCallbacks.buildXml("bravo", properties, false, true));
    }

    /**
     * Synchronised on the lock object the kind-8 constructor put in extra, so two taps cannot
     * charge the same item twice. selected is set after a charge, and a selected item is ignored.
     * The price is the item's y, its share of the prize pool that selectBatch computed.
     */
    public void buyItem(BaseState gameState, OverlayItem overlayItem) {
        synchronized (this.extra) {
            if (!overlayItem.selected) {
                SessionController session = (SessionController) tertiary;
                LiveBroadcastScreen liveBroadcastScreen = (LiveBroadcastScreen) this.secondary;
                // Allowed modes pay in coins, and the coin balance must cover the price y; other
                // modes pay from the room's like count.
                if (SessionController.isAllowed(session.modeCode)) {
                    if (UpdateUserFragment.getInstance().getCoinAmount() >= overlayItem.y) {
                        // A price of 0 or below sends nothing and leaves the item unselected, so
                        // it can be tapped again.
                        if (overlayItem.y > 0) {
                            sendRawMessage(((GameCallbacks) this.primary).buildChargeXml(gameState, overlayItem.model.getId(), overlayItem.y));
                            overlayItem.selected = true;
                            app.wallet.Wallet.deductPoints(liveBroadcastScreen, overlayItem.model.getId(), overlayItem.y, false);
                        }
                    } else {
                        LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.owner;
                        liveVideoBroadcastActivity.showToast(AppUtils.getString(2131952129, String.valueOf(session.panel.getCurrentStats().minCoins)));
                    }
                    // isGuest is set on every coin-mode attempt for an unselected item, including
                    // one the balance did not cover.
                    AppSession.instance.isGuest = true;
                } else {
                    // A null like count falls through to the not-enough-likes toast, as does a
                    // count below the price.
                    if (liveBroadcastScreen.room.getLikeCount() != null) {
                        int likeCount = liveBroadcastScreen.room.getLikeCount();
                        if (likeCount >= overlayItem.y) {
                            if (overlayItem.y > 0) {
                                sendRawMessage(((GameCallbacks) this.primary).buildChargeXml(gameState, overlayItem.model.getId(), overlayItem.y));
                                overlayItem.selected = true;
                                // The local like count drops as soon as the charge is sent: 50
                                // likes and a price of 20 leave 30 on screen.
                                int i = liveBroadcastScreen.room.getLikeCount().intValue() - overlayItem.y;
                                liveBroadcastScreen.room.setLikeCount(i);
                                liveBroadcastScreen.updateLikeCount();
                            }
                            return;
                        }
                    }
                    LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.owner;
                    liveVideoBroadcastActivity.showToast(AppUtils.getString(2131952212, String.valueOf(session.panel.getCurrentStats().minLikes)));
                }
            }
        }
    }

    /**
     * Collects the round settings into a map and sends them as a "new" XML message to the given
     * room. The common time and state keys come first, then fillGameMap, then keys for one mode
     * chosen by the session: BB adds its RoundState fields, while CC, SV and BS each fill the map
     * from their own controller. Any exception while building prints the trace and nothing is
     * sent.
     */
    public void sendGameResult(Long roomId, BaseState state) {
        String buildXml;
        GameCallbacks gameCallbacks = (GameCallbacks) this.primary;
        SessionController session = (SessionController) gameCallbacks.owner;
        try {
            HashMap map = new HashMap();
            map.put("time", state.time);
            map.put("inittime", state.initTime);
            map.put("isover", state.over);
            map.put("isfailed", state.failed);
            gameCallbacks.fillGameMap(state, map);
            if (session.isBbMode()) {
                RoundState sheet = (RoundState) state;
                map.put("blockcount", sheet.rows);
                map.put("minscore", sheet.columns);
                ArrayList choices = sheet.choices;
                if (choices != null && choices.size() > 0) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    StringBuilder stringBuilder4 = new StringBuilder();
                    for (TileTag tile : (ArrayList<TileTag>) sheet.choices) {
                        stringBuilder3.append(tile.stats.name() + ",");
                        stringBuilder4.append(tile.rows + ",");
                    }
                    // The trailing comma is cut from each list, so two choices give two
                    // comma-separated names and two comma-separated indexes, such as "A,B" and
                    // "3,5".
                    stringBuilder3.deleteCharAt(stringBuilder3.length() - 1);
                    stringBuilder4.deleteCharAt(stringBuilder4.length() - 1);
                    map.put("blocktypes", stringBuilder3.toString());
                    map.put("blockdindexes", stringBuilder4.toString());
                }
                map.put("bonusPer", sheet.minScore);
                map.put("timeoutPer", sheet.maxScore);
                map.put("timeoutSec", sheet.bonus);
                map.put("scoring", sheet.title);
            } else if (session.isCcMode()) {
                session.cameraMode.getOverlay().matchState.saveState(map);
            } else if (session.isSvMode()) {
                session.screenMode.getSession().publisher.fillStats(map);
            } else if (session.isBsMode()) {
                session.micMode.getController().messageRouter.fillStats(map);
            }
            // The game-list key "gl" is added only when buildGameLists returns a non-empty string.
            String buildGameLists = gameCallbacks.buildGameLists();
            if (!AppUtils.isEmpty(buildGameLists)) {
                map.put("gl", buildGameLists);
            }
            buildXml = gameCallbacks.buildXml("new", map, false, false);
        } catch (Exception exception) {
            exception.printStackTrace();
            buildXml = null;
        }
        if (buildXml != null) {
            ((LiveBroadcastScreen) this.secondary).chatCommandHandler.sendToServer(roomId, buildXml, 447);
        }
    }

    /**
     * Null messages are dropped; others go to the current room with the same code, 447, that
     * sendGameResult uses.
     */
    public void sendRawMessage(String msg) {
        if (msg != null) {
            LiveBroadcastScreen liveBroadcastScreen = (LiveBroadcastScreen) this.secondary;
            liveBroadcastScreen.chatCommandHandler.sendToServer(liveBroadcastScreen.room.getRoomId(), msg, 447);
        }
    }

    /**
     * On success a thumbnail is made from the file and the callback gets the thumbnail path, "|",
     * then the file path. On failure, or if any step throws, it gets the fallback string instead.
     * The finally block dismisses the progress dialog in every case, and any error from dismissing
     * is swallowed.
     */
    public void onDownloadFinished(boolean success) {
        File file = (File) this.owner;
        CameraRecorder cameraRecorder = (CameraRecorder) this.primary;
        DownloadCallback downloadCallback = (DownloadCallback) this.secondary;
        Dialog dialog = (ProgressDialog) this.tertiary;
        String fallback = (String) this.extra;
        try {
            if (success) {
                cameraRecorder.createThumbnail((String) null, 50, file);
                downloadCallback.onSuccesfull(app.json.AppUtils.prepareImageFile(cameraRecorder.thumbnailFile).getAbsolutePath() + "|" + file.getAbsolutePath());
            } else {
                downloadCallback.onSuccesfull(fallback);
            }
        } catch (Exception e2) {
            CrashReporter.instance.logError(e2, false);
            downloadCallback.onSuccesfull(fallback);
        } finally {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Applies one team request to the group whose createdAt equals teamId; an unknown team is
     * ignored. Each request type first checks membership and returns when there is nothing to do,
     * which also skips the dialog refresh and snackbar below. jsonData, when present, is parsed
     * into a PendingRequest that names the other user for APP_REQ and REM_USER.
     */
    public void handleJoinRequest(Member member, Long teamId, RequestType requestType, String jsonData) {
        MatchScreen matchScreen = ((SessionController) this.tertiary).teamState;
        SessionController session = (SessionController) matchScreen.root;
        try {
            GroupInfo group = null;
            for (GroupInfo next : (ArrayList<GroupInfo>) matchScreen.host) {
                if (teamId.equals(next.createdAt)) {
                    group = next;
                    break;
                }
            }
            if (group == null) {
                return;
            }
            PendingRequest request = null;
            if (jsonData != null) {
                request = TeamJson.parseMember(new JSONObject(jsonData));
            }
            // REQ_JOIN calls removeMemberById for the member before adding a new pending entry
            // stamped with the group's createdAt; the group's member list is created if missing.
            if (requestType == RequestType.REQ_JOIN) {
                if (MatchScreen.hasMember(group, member.getId(), true)) {
                    return;
                }
                PendingRequest createPendingRequest = new PendingRequest();
                createPendingRequest.timestamp = group.createdAt;
                createPendingRequest.user = member;
                if (group.members == null) {
                    group.members = new ArrayList();
                }
                matchScreen.removeMemberById(member.getId(), true);
                group.members.add(createPendingRequest);
            } else if (requestType == RequestType.REQ_CANCEL) {
                if (!MatchScreen.hasMember(group, member.getId(), true)) {
                    return;
                }
                MatchScreen.removeTeamMember(group, member.getId(), true);
            } else if (requestType == RequestType.REQ_LEAVE) {
                if (!MatchScreen.hasMember(group, member.getId(), false)) {
                    return;
                }
                matchScreen.removeMemberById(member.getId(), false);
            } else if (requestType == RequestType.APP_REQ) {
                if (request == null || MatchScreen.hasMember(group, request.user.getId(), false)) {
                    return;
                }
                matchScreen.removeMemberById(request.user.getId(), true);
                matchScreen.removeMemberById(request.user.getId(), false);
                if (group.requests == null) {
                    group.requests = new ArrayList();
                }
                group.requests.add(request);
            } else if (requestType == RequestType.REJ_REQ) {
                // REJ_REQ acts on the current user's id, not on the member passed in.
                Long userId = AppSession.instance.currentUser.getUserId();
                if (!MatchScreen.hasMember(group, userId, true)) {
                    return;
                }
                MatchScreen.removeTeamMember(group, userId, true);
            } else if (requestType == RequestType.REM_USER) {
                if (!MatchScreen.hasMember(group, request.user.getId(), false)) {
                    return;
                }
                MatchScreen.removeTeamMember(group, request.user.getId(), false);
            }
            TeamPanel teamPanel = (TeamPanel) matchScreen.worker;
            Dialog dialog = teamPanel.dialog;
            if (dialog != null && dialog.isShowing()) {
                teamPanel.refreshTeams();
            }
            // With live enabled, counts member entries across all groups and shows a snackbar with
            // the total when it is above 0.
            if (session.liveEnabled) {
                Iterator it = ((ArrayList) matchScreen.host).iterator();
                int i = 0;
                while (it.hasNext()) {
                    ArrayList arrayList1 = ((GroupInfo) it.next()).members;
                    if (arrayList1 != null) {
                        i += arrayList1.size();
                    }
                }
                if (i > 0) {
                    View viewById = session.panel.overlayView.findViewById(2131362411);
                    String message = AppUtils.getString(2131951911, i);
                    Position position = Position.TOP;
                    UiUtils.showSnackBar(viewById, message, position);
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Restarts the round: stops the timer, starts a new round in restart mode, plays the refresh
     * sound and, when live, rebuilds the request and restarts the round on the session. Kind 9
     * works through BroadcastController and also clears the board's state; any other kind uses
     * LiveBroadcastController and creates the game through its dialogs. A failure is logged and
     * the remaining steps are skipped.
     */
    public void refreshGame() {
        switch (this.kind) {
            case 9:
                try {
                    stopTimer();
                    startGame(true);
                    ((BroadcastController) this.owner).audioController.playSound(0, "game_refresh");
                    if (((BroadcastController) this.owner).owner.options.liveEnabled) {
                        ((BroadcastController) this.owner).setupDialog.buildRequest();
                        ((BroadcastController) this.owner).owner.options.restartRound();
                    }
                    updateScoreLabel();
                    ((BroadcastController) this.owner).sessionHolder.setState(null);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    stopTimer();
                    startGame(true);
                    ((LiveBroadcastController) this.owner).audioManager.playSoundEffect("game_refresh");
                    if (((LiveBroadcastController) this.owner).holder.options.liveEnabled) {
                        ((LiveBroadcastController) this.owner).dialogs.createGame(true, false);
                        ((LiveBroadcastController) this.owner).holder.options.restartRound();
                    }
                    updateScoreLabel();
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }

    /**
     * Records the camera target: a CaptureCallbacks goes to tertiary and an R.BroadcastController
     * to extra, while any other object leaves both slots unchanged. Stored levels are integers
     * divided by 100, so a stored 80 sets the default to 0.8. The beauty filter is reapplied only
     * when at least one level was stored; the crop ratio from StorySettings is then set whether or
     * not any level was stored.
     */
    public void applyFilterSettings(Object target) {
        try {
            if (target instanceof CaptureCallbacks) {
                this.tertiary = target;
            } else if (target instanceof R.BroadcastController) {
                this.extra = target;
            }
            boolean levelStored = false;
            Integer storedLevel = PrefsHolder.getInstance().beautyParams.getBeautyParam("TONE_LEVEL");
            if (storedLevel != null) {
                MagicBeautyFilter.defaultToneLevel = ((float) storedLevel.intValue()) / 100.0f;
                levelStored = true;
            }
            storedLevel = PrefsHolder.getInstance().beautyParams.getBeautyParam("BEAUTY_LEVEL");
            if (storedLevel != null) {
                MagicBeautyFilter.defaultBeautyLevel = ((float) storedLevel.intValue()) / 100.0f;
                levelStored = true;
            }
            storedLevel = PrefsHolder.getInstance().beautyParams.getBeautyParam("STEP_OFFSET");
            if (storedLevel != null) {
                MagicBeautyFilter.defaultStepoffset = ((float) storedLevel.intValue()) / 100.0f;
                levelStored = true;
            }
            storedLevel = PrefsHolder.getInstance().beautyParams.getBeautyParam("BRIGHTNESS_LEVEL");
            if (storedLevel != null) {
                MagicBeautyFilter.defaultBrightLevel = ((float) storedLevel.intValue()) / 100.0f;
                levelStored = true;
            }
            if (levelStored) {
                applyBeautyFilter();
            }
            setCropRatio2(StorySettings.getCropLevel());
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    // Each timer is toggled: a missing one is created and scheduled, a running one is cancelled.
    public void startTimers() {
        // Because each slot toggles, a second call cancels all four timers and leaves the slots
        // null, and a third call starts them again. A cancelled Timer cannot take new tasks, which
        // is why the slot is cleared rather than rescheduled.
        if (this.tertiary == null) {
            this.tertiary = new Timer();
        } else {
            try {
                ((Timer) this.tertiary).cancel();
                this.tertiary = null;
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, false);
            }
        }
        Timer var = (Timer) this.tertiary;
        if (var != null) {
            // Periods are 6 minutes for refresh task 1, 15 s for dispatch task 15 on this handler,
            // 2 s for refresh task 0 and 5 s for the dispatcher's task 17; each task first runs
            // after one full period.
            var.schedule(new RefreshTimerTask(1), 360000L, 360000L);
        }
        if (this.secondary == null) {
            this.secondary = new Timer();
        } else {
            try {
                ((Timer) this.secondary).cancel();
                this.secondary = null;
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, false);
            }
        }
        var = (Timer) this.secondary;
        if (var != null) {
            var.schedule(new DispatchTimerTask(this, 15), 15000L, 15000L);
        }
        if (this.owner == null) {
            this.owner = new Timer();
        } else {
            try {
                ((Timer) this.owner).cancel();
                this.owner = null;
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, false);
            }
        }
        var = (Timer) this.owner;
        if (var != null) {
            var.schedule(new RefreshTimerTask(0), 2000L, 2000L);
        }
        ActionDispatcher audioManager = (ActionDispatcher) ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).appState.actionDispatcher;
        try {
            if (this.primary == null) {
                this.primary = new Timer();
            } else {
                try {
                    ((Timer) this.primary).cancel();
                    this.primary = null;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
            }
            Timer temp = (Timer) this.primary;
            if (temp != null) {
                temp.schedule(new DispatchTimerTask(audioManager, 17), 5000L, 5000L);
            }
        } catch (Throwable ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Runs when playback finishes: notifies the task handler in owner if there is one, hides every
     * cell in the shot plan's payload, then builds items from tertiary's point with the plan's
     * horizontal and vertical signs and submits them with a GiphyActionHandler of kind 6. A
     * positive vertical sign also plays a laugh named by the player's gender in lower case, so a
     * null gender plays "evil_laugh_m".
     */
    @Override
    public void onFinished() {
        app.live2.LiveBroadcastController controller = (app.live2.LiveBroadcastController) this.primary;
        ShotPlan thunderInfo = (ShotPlan) this.secondary;
        try {
            app.streaming.mux.TaskHandler handler = (app.streaming.mux.TaskHandler) this.owner;
            if (handler != null) {
                handler.onFinished();
            }
            for (TileCell cell : (ArrayList<TileCell>) thunderInfo.payload) {
                cell.setShown(false);
            }
            ReactionOverlay liveScreen = (ReactionOverlay) controller.host;
            Point point = app.json.AppUtils2.copyPoint((Point) this.tertiary);
            CallHolder thunder = new CallHolder();
            thunder.origin = point;
            thunder.overlay = liveScreen;
            thunder.id = DateUtils.generateId();
            ArrayList items = thunder.buildItems(0, thunderInfo.horizontalSign, thunderInfo.verticalSign);
            if (thunderInfo.verticalSign > 0) {
                String gender = thunderInfo.player.model.getGender();
                String genderLetter = gender == null ? "M" : gender;
                app.deviceinfo.SceneController audioManager = ((LiveBroadcastController) ((ReactionOverlay) controller.host).state).audioManager;
                audioManager.playSoundEffect("evil_laugh_" + genderLetter.toLowerCase(AccountHelper.locale));
            }
            controller.submitItems(items, new GiphyActionHandler(this, 6));
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Ends the round without result handling: stops the timer and marks the state over. When live,
     * isPreview also closes the session, and release turns off the setup settings, stops or
     * releases the controller and clears its delegate. Unlike endGame it does not check whether
     * the round was already over, so it runs every time it is called.
     */
    public void stopGame(boolean isPreview, boolean release) {
        switch (this.kind) {
            case 9:
                try {
                    stopTimer();
                    ((BroadcastController) this.owner).stateHolder.setOver(true);
                    SessionController s = ((BroadcastController) this.owner).owner.options;
                    if (s.liveEnabled) {
                        if (isPreview) {
                            s.closeSession();
                        }
                    }
                    if (release) {
                        ((BroadcastController) this.owner).setupDialog.initialSettings.active = false;
                        ((BroadcastController) this.owner).stopSession();
                        ((BroadcastController) this.owner).viewCoordinator.target = null;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    stopTimer();
                    ((LiveBroadcastController) this.owner).boardState.setOver(true);
                    SessionController s = ((LiveBroadcastController) this.owner).holder.options;
                    if (s.liveEnabled) {
                        if (isPreview) {
                            s.closeSession();
                        }
                    }
                    if (release) {
                        ((LiveBroadcastController) this.owner).dialogs.settings.active = false;
                        ((LiveBroadcastController) this.owner).release();
                        ((LiveBroadcastController) this.owner).overlayPanel.delegate = null;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }

    /**
     * Breaks a tile into flying particles, one per cached frame. Frames are cached per key, so
     * each type and colour is sliced into a 4 × 4 grid only once and later tiles reuse the same
     * frames.
     */
    public ArrayList createParticles(Tile tile) {
        ArrayList list = new ArrayList<>();
        SpriteFrameLoader loader = ((BroadcastController) this.owner).eventHandler;
        String key = tile.type.name().toLowerCase(AccountHelper.locale);
        // A colourless tile uses the plain lower-case type name, such as "bomb"; a coloured one
        // adds "-" and its mapped colour key.
        if (tile.column != 0) {
            key = StringMathUtils.newBuilderPair(key, "-").append(StringMathUtils.mapLevelToColorKey(tile.column)).toString();
        }
        HashMap cache = SpriteFrameLoader.cache;
        FrameInfo[] frames = (FrameInfo[]) cache.get(key);
        if (frames == null) {
            // Split the tile image into a 4x4 grid of particle frames.
            Bitmap[] bitmaps = loader.splitGrid(tile.nextFrame().toBitmap(), 4, 4);
            frames = new FrameInfo[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                frames[i] = TextureAtlas.getInstance().addBitmap(androidx.constraintlayout.motion.widget.a_2.r(key, "-frames-", i), bitmaps[i]);
            }
            cache.put(key, frames);
        }
        RectF bounds = tile.bounds;
        int size = Math.round(bounds.right - bounds.left);
        // The speed cap is round(size / 12) halved with integer division: size 60 gives 5 / 2 = 2,
        // and every size below 18 gives 0, which is raised to 1.
        int maxSpeed = Math.round((float) size / 12) / 2;
        if (maxSpeed == 0) {
            maxSpeed = 1;
        }
        Random random = new Random();
        int length = frames.length;
        for (int i = 0; i < length; i++) {
            FrameInfo frame = frames[i];
            // Each particle's side is randomInRange(size / 10, size / 6), and its bottom-right
            // corner lands at a random point inside the tile's span, so a particle can start up to
            // one side left of or above the tile.
            int particleSize = UiUtils.randomInRange(size / 10, size / 6);
            SpriteFrame spriteFrame = new SpriteFrame();
            spriteFrame.image = frame;
            RectF rectF = new RectF();
            float x = tile.bounds.left + UiUtils.randomInRange(0, size);
            float particle = particleSize;
            rectF.left = x - particle;
            float top = rectF.top = tile.bounds.top + UiUtils.randomInRange(0, size) - particle;
            rectF.right = rectF.left + particle;
            rectF.bottom = top + particle;
            spriteFrame.bounds = rectF;
            app.json.AppUtils2.copyRect(rectF);
            double angle = random.nextDouble() * 2.0 * 3.141592653589793;
            // Each component multiplies the cosine or sine of a random angle, its own random sign
            // and its own randomInRange(1, cap) speed, so the final direction is not the drawn
            // angle itself.
            float velocityX = (float) (Math.cos(angle) * (UiUtils.randomInRange(0, 1) == 0 ? 1 : -1) * UiUtils.randomInRange(1, maxSpeed));
            float velocityY = (float) (Math.sin(angle) * (UiUtils.randomInRange(0, 1) == 0 ? 1 : -1) * UiUtils.randomInRange(1, maxSpeed));
            spriteFrame.offsetX = velocityX;
            spriteFrame.offsetY = velocityY;
            list.add(spriteFrame);
        }
        return list;
    }

    /**
     * Null and space types get no frames; other types load icon frames for the type and colour
     * index from the controller's event handler.
     */
    public Tile createBlock(BubbleType mType, int i) {
        BroadcastController controller = (BroadcastController) this.owner;
        Tile mBlock = new Tile();
        mBlock.setType(mType);
        mBlock.column = i;
        if (!(mType == null || mType == BubbleType.SPACE)) {
            mBlock.setFrames(controller.eventHandler.loadIconFrames(mType, i));
        }
        return mBlock;
    }

    /**
     * Clears the entry views and shows recent sends as pinned entries; a failed round then shows
     * the pending queue as top entries, and any other round shows the recent entries.
     */
    public void handleResult(TaskHandler task) {
        SessionController session = (SessionController) this.tertiary;
        LiveOverlayController.clearEntryViews(session.panel.statusPanel);
        BroadcastOverlayController mediaController = session.panel;
        mediaController.statusPanel.showPinnedEntries(mediaController.mediaCache.recentSends, false);
        if (((BaseState) task.target).failed) {
            BroadcastOverlayController panel = session.panel;
            panel.statusPanel.showTopEntries(panel.mediaCache.pendingQueue);
            return;
        }
        session.panel.statusPanel.showRecentEntries();
    }

    /**
     * Builds 16 slots that share one rect centred on the point, one id and the first frame of each
     * asset; each DualLayerDraw gets its own index from 0 to 15. The Paint in tertiary is created
     * once, with dithering and bitmap filtering off, and reused by later calls. On a failure the
     * list returns with whatever slots were added so far, possibly none.
     */
    public ArrayList createRing(Point point, EffectAsset asset, EffectAsset overlayAsset) {
        BroadcastController controller = (BroadcastController) this.owner;
        ArrayList list = new ArrayList<>();
        try {
            Long id = DateUtils.generateId();
            FrameInfo baseFrame = controller.eventHandler.loadEffectFrames(asset)[0];
            FrameInfo overlayFrame = overlayAsset != null ? controller.eventHandler.loadEffectFrames(overlayAsset)[0] : null;
            RectF rectF = rectAround(point);
            if (this.tertiary == null) {
                Paint paint = new Paint();
                this.tertiary = paint;
                paint.setDither(false);
                ((Paint) this.tertiary).setFilterBitmap(false);
            }
            for (int i = 0; i < 16; i++) {
                list.add(createSlot(new DualLayerDraw(this, i, rectF, baseFrame, overlayFrame), rectF, i, 10L, id));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    /**
     * Reads the level grid in config.extra row by row into a fresh tile list, parsing each cell
     * with parseBlock. The column count of row 0 is used for every row, and a grid with no rows
     * gives an empty list.
     */
    public void fillBlockList(BoardState gameBoardState) {
        PhotoTask LevelHolder = gameBoardState.config;
        gameBoardState.tiles = new ArrayList();
        for (int i = 0; i < ((String[][]) LevelHolder.extra).length; i++) {
            for (int column = 0; column < ((String[][]) LevelHolder.extra)[0].length; column++) {
                String code = ((String[][]) LevelHolder.extra)[i][column];
                gameBoardState.tiles.add(parseBlock(code));
            }
        }
    }

    /**
     * Finishes a round once: a missing state, or one already over, makes the call do nothing, so
     * repeat calls have no effect. Otherwise it stops the timer, marks the state over, finishes
     * the live session with active, shows the failed message and end sound for a failed round, and
     * pauses both boards.
     */
    public void endGame(boolean active) {
        switch (this.kind) {
            case 9:
                try {
                    BaseState stateHolder = ((BroadcastController) this.owner).stateHolder;
                    if (stateHolder != null && !stateHolder.over) {
                        stopTimer();
                        ((BroadcastController) this.owner).stateHolder.setOver(true);
                        SessionController s = ((BroadcastController) this.owner).owner.options;
                        if (s.liveEnabled) {
                            s.finishSession(active);
                        }
                        if (((BroadcastController) this.owner).stateHolder.failed) {
                            showMessage(2131952230, false);
                            ((BroadcastController) this.owner).audioController.playSound(0, "game_end");
                        }
                        BubbleBoardController board = ((BroadcastController) this.owner).sessionHolder;
                        // Each board is paused only when its engine exists, and a task of kind 14
                        // is then posted on its activity's handler to run 2000 ms later.
                        if (board.engine != null) {
                            board.paused = true;
                            board.config.activity.getHandler().postDelayed(new ActionRunnable(board, 14), 2000L);
                        }
                        BubbleBoardController gameBoard = ((BroadcastController) this.owner).owner.getController().sessionHolder;
                        if (gameBoard.engine != null) {
                            gameBoard.paused = true;
                            gameBoard.config.activity.getHandler().postDelayed(new ActionRunnable(gameBoard, 14), 2000L);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    BaseState sheet = ((LiveBroadcastController) this.owner).boardState;
                    if (sheet != null && !sheet.over) {
                        stopTimer();
                        ((LiveBroadcastController) this.owner).boardState.setOver(true);
                        SessionController s = ((LiveBroadcastController) this.owner).holder.options;
                        if (s.liveEnabled) {
                            s.finishSession(active);
                        }
                        if (((LiveBroadcastController) this.owner).boardState.failed) {
                            showMessage(2131952230, false);
                            ((LiveBroadcastController) this.owner).audioManager.playSoundEffect("game_end");
                        }
                        BoardLayout board = ((LiveBroadcastController) this.owner).recorder;
                        if (board.renderer != null) {
                            board.ready = true;
                            board.game.activity.getHandler().postDelayed(new app.effects.DispatchTask(board, 16), 2000L);
                        }
                        BoardLayout gameBoard = ((LiveBroadcastController) this.owner).holder.getSession().recorder;
                        if (gameBoard.renderer != null) {
                            gameBoard.ready = true;
                            gameBoard.game.activity.getHandler().postDelayed(new app.effects.DispatchTask(gameBoard, 16), 2000L);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }

    /**
     * Cancels the round timer in tertiary and clears the slot; both kinds do the same. A null slot
     * is skipped, so startGame can call this before any timer exists.
     */
    public void stopTimer() {
        switch (this.kind) {
            case 9:
                try {
                    if (this.tertiary != null) {
                        ((Timer) this.tertiary).cancel();
                        this.tertiary = null;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
            default:
                try {
                    if (this.tertiary != null) {
                        ((Timer) this.tertiary).cancel();
                        this.tertiary = null;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                break;
        }
    }

    /**
     * Receives downloaded bytes for kind 2: writes them to the video file named by the media id,
     * marks the dispatcher in owner completed, then asks the main activity's request handler to
     * run request 77 with the downloader, profile id, media id and type. The inner try keeps a
     * request failure separate from a write failure; a write failure skips both later steps.
     */
    @Override
    public void accept(byte[] data) {
        String mediaId = (String) this.extra;
        try {
            AppUtils.writeBytes(data, CameraRecorder.getVideoFile(mediaId));
            ((ActionDispatcher) this.owner).setCompleted(true);
            MediaDownloader mediaDownloader = (MediaDownloader) this.primary;
            String profileId = (String) this.secondary;
            String mediaType = (String) this.tertiary;
            try {
                ((ImageLoader) ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).appState.requestHandler).execute(mediaDownloader, 77, true, profileId, mediaId, mediaType);
            } catch (Throwable e) {
                CrashReporter.instance.logError(e, true);
            }
        } catch (Throwable e2) {
            CrashReporter.instance.logError(e2, true);
        }
    }

    /**
     * Cancels the four timers that startTimers made and then nulls every slot, so the next
     * startTimers creates fresh ones. The web socket is disconnected only when the secondary timer
     * existed. A failure part-way skips the remaining cancels, but the slots are still cleared
     * after the try.
     */
    public void cancelTimers() {
        try {
            if (this.tertiary != null) {
                ((Timer) this.tertiary).cancel();
            }
            if (this.owner != null) {
                ((Timer) this.owner).cancel();
            }
            if (this.secondary != null) {
                ((Timer) this.secondary).cancel();
                try {
                    WebSocket socket = ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).socket;
                    if (socket != null) {
                        socket.disconnect();
                    }
                } catch (Throwable e) {
                    CrashReporter.instance.logException(e);
                }
            }
            if (this.primary != null) {
                ((Timer) this.primary).cancel();
            }
        } catch (Exception e2) {
            CrashReporter.instance.logException(e2);
        }
        this.tertiary = null;
        this.owner = null;
        this.secondary = null;
        this.primary = null;
    }

    /**
     * Posts ActionRunner kind 1 to the activity in owner, so the work runs on that activity's UI
     * thread whatever thread calls this.
     */
    @Override
    public void onPlay() {
        ActionRunner aVar = new ActionRunner(this, 1);
        ((BaseActivity) this.owner).runOnUiThread(aVar);
    }

    /**
     * Square of side rowCount rounded down to even, centred on the point: rowCount 41 gives half
     * 20 and a rect 40 wide.
     */
    public RectF rectAround(Point point) {
        BroadcastController cVar = (BroadcastController) this.owner;
        int i = cVar.sessionHolder.rowCount / 2;
        return new RectF((float) (point.x - i), (float) (point.y - i), (float) (point.x + i), (float) (point.y + i));
    }

    /**
     * Passes on only the increase since the last report, and a drop is sent as 0: progress 0.3
     * then 0.5 sends 0.2. While secondary is null nothing is sent and the stored progress is not
     * updated either.
     */
    @Override
    public void onProgress(float n) {
        try {
            if (this.secondary != null) {
                StorySharer sharer = (StorySharer) this.primary;
                float delta = n - sharer.progress;
                sharer.progress = n;
                float position = delta < 0.0f ? 0.0f : delta;
                ((BaseActivity) this.owner).runOnUiThread(new DispatchTask(this, position, 2));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Posts ActionRunner kind 0 to the UI thread, then hands the file in extra to the load
     * callback in tertiary at once on the calling thread, without waiting for the posted work.
     */
    @Override
    public void onDone() {
        try {
            ((BaseActivity) this.owner).runOnUiThread(new ActionRunner(this, 0));
            ((LoadCallback) this.tertiary).onSuccesfull((File) this.extra);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * With a camera session in tertiary, turns on beauty in the GPU drawer's render options,
     * creating them first if absent. Otherwise it uses the preview controller in extra: outside
     * WebRTC mode it takes the preview view's filter and updates it if it is either of the two
     * beauty filter types, GraphicFilter checked first. In WebRTC mode the filter stays null,
     * neither instanceof test matches, and nothing changes.
     */
    public void applyBeautyFilter() {
        CaptureCallbacks camera = (CaptureCallbacks) this.tertiary;
        if (camera != null) {
            CameraSession cameraSession = (CameraSession) camera;
            try {
                FaceFilterRenderer faceFilterRenderer = cameraSession.textureHelper.getYuvConverter().getGpuDrawer();
                if (faceFilterRenderer.filter == null) {
                    faceFilterRenderer.filter = new RenderOptions(false, false);
                }
                faceFilterRenderer.filter.setBeautyEnabled(true);
                return;
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
                return;
            }
        }
        R.BroadcastController previewController = (R.BroadcastController) this.extra;
        GPUImageFilter gPUImageFilter = null;
        if (!previewController.liveActivity.webRtcMode) {
            gPUImageFilter = ((SrsCameraView) previewController.previewView).getMagicFilter();
        }
        if (gPUImageFilter instanceof GraphicFilter) {
            ((GraphicFilter) gPUImageFilter).updateBeautySettings(true);
        } else if (gPUImageFilter instanceof MagicBeautyFilter) {
            ((MagicBeautyFilter) gPUImageFilter).updateBeautySettings(true);
        }
    }

    /**
     * Sizes the gift image from the drawable and hides secondary for verified gifts, then plays
     * the gift's sound under a key built from the path in extra. A failure while sizing returns
     * before any sound is played; a failure while building the key only skips the sound.
     */
    @Override
    public void onDrawableReady(Drawable drawable) {
        GifImageView gifImageView = (GifImageView) this.tertiary;
        UserProfile2 gift = (UserProfile2) this.owner;
        GiftPanel gl = (GiftPanel) this.primary;
        boolean verified;
        try {
            if (gift.isVerified()) {
                ((View) this.secondary).setVisibility(View.GONE);
            }
            GiftPanel.sizeGiftImage(gl, gifImageView.getContext(), drawable);
            gifImageView.setLayoutParams(new LinearLayout.LayoutParams(gl.imageWidth, gl.imageHeight));
            verified = gift.isVerified();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }
        String underscoreSafe = (String) this.extra;
        try {
            String key;
            if (verified) {
                // Sum of the characters' low bytes serves as the key.
                int digest = 0;
                if (!AppUtils.isEmpty(underscoreSafe)) {
                    // Each char is cast to a signed byte, so characters above 127 add negative
                    // values; "ab" gives 97 + 98 = 195.
                    for (int i = 0; i < underscoreSafe.length(); i++) {
                        digest += (byte) underscoreSafe.charAt(i);
                    }
                }
                key = String.valueOf(digest);
            } else {
                // The key is the file name after the last slash, up to its first underscore:
                // "x/12_big.gif" gives "12", and a name with no underscore is used whole.
                key = underscoreSafe.substring(underscoreSafe.lastIndexOf("/") + 1).split("_")[0];
            }
            gl.getOrCreateDataHelper().playGiftSound(DateUtils.generateId(), key, true);
        } catch (Exception ex2) {
            CrashReporter.instance.logError(ex2, true);
        }
    }

    /**
     * Chooses its target the same way as applyBeautyFilter: a camera session in tertiary sets the
     * crop on its renderer when a texture helper exists, and otherwise the preview view of the
     * controller in extra is cropped outside WebRTC mode.
     */
    public void setCropRatio2(float level) {
        CaptureCallbacks callbacks = (CaptureCallbacks) this.tertiary;
        if (callbacks != null) {
            CameraSession session = (CameraSession) callbacks;
            try {
                SurfaceTextureHelper helper = session.textureHelper;
                if (helper != null) {
                    session.renderer.setCropRatio(helper.getYuvConverter(), level);
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        } else {
            R.BroadcastController controller = (R.BroadcastController) this.extra;
            SrsCameraView target = !controller.liveActivity.webRtcMode ? (SrsCameraView) controller.previewView : null;
            if (target != null) {
                target.setCropRatio(level);
            }
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Kind 4 reveals a match candidate's views and caption, kind 5 adds secondary to the
        // layout in owner and posts ViewTask 3 on it, and any other kind flies a gift image across
        // the screen.
        switch (this.kind) {
            case 4:
                MatchCandidateController matchCandidateController = (MatchCandidateController) this.primary;
                TextView textView = (TextView) this.extra;
                try {
                    ((View) this.secondary).setVisibility(View.VISIBLE);
                    ((ImageViewObserver) this.owner).setVisibility(View.VISIBLE);
                    // The caption is the member's name cut to 12 characters, a line break, then a
                    // fixed string, pinned 5 dp above the bottom of its parent.
                    textView.setText(AppUtils.truncate(12, ((Member) this.tertiary).getName(), false) + "\n" + AppUtils.getString(2131952020));
                    ViewHelper.applyTextOptions(textView);
                    textView.setTextColor(matchCandidateController.controller.getResources().getColor(2131100923));
                    ((RelativeLayout.LayoutParams) textView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = AppUtils.dpToPx(matchCandidateController.controller, 5);
                    textView.setLayoutParams(textView.getLayoutParams());
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            case 5:
                View view = (View) this.secondary;
                ViewHelper.addViewQuietly((RelativeLayout) this.owner, view);
                view.post(new ViewTask(this, 3));
                return;
            default:
                LiveGiftAnimator liveGiftAnimator = (LiveGiftAnimator) this.primary;
                try {
                    RelativeLayout relativeLayout = (RelativeLayout) this.owner;
                    ImageViewObserver imageViewObserver = (ImageViewObserver) this.secondary;
                    ViewHelper.addViewAt(0, imageViewObserver, relativeLayout);
                    // moveTo gets two points: one 100 dp in from the right edge and 90 dp up from
                    // the bottom, and one taken from tertiary's point. A 1080 × 1920 screen at 3
                    // px per dp gives (780, 1650) for the first.
                    Point screenSize = AppUtils.getScreenSize(liveGiftAnimator.activity);
                    Point point = new Point();
                    int rightInset = AppUtils.dpToPx(liveGiftAnimator.activity, 100);
                    int bottomInset = AppUtils.dpToPx(liveGiftAnimator.activity, 90);
                    point.x = screenSize.x - rightInset;
                    point.y = screenSize.y - bottomInset;
                    Point point2 = new Point();
                    Point point3 = (Point) this.tertiary;
                    point2.x = point3.x;
                    point2.y = point3.y;
                    liveGiftAnimator.moveTo(imageViewObserver, point, point2, (LoadCallback) this.extra, null, true);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }

    /**
     * Outside allowed modes the room's like count is lowered by the points when it covers them,
     * and when the user is the current user ChatOverlayPanel adds the points less the bonus: 20
     * points at a 15 % bonus add 20 − 3 = 17. Allowed modes pass the points to
     * Wallet.refreshUserState instead.
     */
    public void deductCoins(int likePoints, Long userId) {
        boolean allowed = SessionController.isAllowed(((SessionController) this.tertiary).modeCode);
        LiveBroadcastScreen liveBroadcastScreen = (LiveBroadcastScreen) this.secondary;
        if (!allowed) {
            if (liveBroadcastScreen.room.getLikeCount() != null && liveBroadcastScreen.room.getLikeCount().intValue() >= likePoints) {
                liveBroadcastScreen.room.setLikeCount(liveBroadcastScreen.room.getLikeCount().intValue() - likePoints);
                liveBroadcastScreen.updateLikeCount();
            }
            if (AppSession.instance.currentUser.getUserId().equals(userId)) {
                ChatOverlayPanel.addPoints(userId, likePoints - computeBonus(likePoints));
            }
            return;
        }
        app.wallet.Wallet.refreshUserState(liveBroadcastScreen, userId, likePoints, false);
    }

    /**
     * Drops the old tile's markers, rebuilds the new tile's, then rebuilds each neighbour's list
     * so it includes the new tile. All of these are built with wholeBoard false, so their block
     * lookups skip primary's cache.
     */
    public void replaceMarkers(Tile oldBlock, Tile newBlock) {
        if (oldBlock != null) {
            ((HashMap) ((BroadcastController) this.owner).sessionHolder.getBoard().renderer.holder).remove(oldBlock);
        }
        refreshMarkers(newBlock, false);
        for (TileAnimation marker : (List<TileAnimation>) getMarkersFor(newBlock)) {
            refreshMarkers(marker.tile, false);
        }
    }

    /**
     * Stores a fresh neighbour list for the tile in the renderer's map, replacing any old one; a
     * null tile is skipped. A whole-board rebuild of the key bubble also sets the anchor
     * (renderer.target) to its bounds, which getMarkersFor measures shifts from.
     */
    public void refreshMarkers(Tile mBlock, boolean wholeBoard) {
        if (mBlock != null) {
            ArrayList list = collectNeighbors(mBlock, wholeBoard);
            BroadcastController controller = (BroadcastController) this.owner;
            ((HashMap) controller.sessionHolder.getBoard().renderer.holder).put(mBlock, list);
            if (wholeBoard && mBlock.type == BubbleType.KEY_BUBBLE) {
                controller.sessionHolder.getBoard().renderer.target = app.json.AppUtils2.copyRect(mBlock.bounds);
            }
        }
    }

    /**
     * The icon is made INVISIBLE, so it keeps its layout space.
     */
    public void updateScoreLabel() {
        // Shows the state's time formatted by DateUtils.formatMinutes; the two kinds differ only
        // in which controller holds the state.
        switch (this.kind) {
            case 9:
                try {
                    ((TextView) ((View) this.secondary).findViewById(2131362413)).setText(DateUtils.formatMinutes(((BroadcastController) this.owner).stateHolder.time));
                    ((ImageView) ((View) this.secondary).findViewById(2131362370)).setVisibility(View.INVISIBLE);
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    ((TextView) ((View) this.secondary).findViewById(2131362413)).setText(DateUtils.formatMinutes(((LiveBroadcastController) this.owner).boardState.time));
                    ((ImageView) ((View) this.secondary).findViewById(2131362370)).setVisibility(View.INVISIBLE);
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }

    /**
     * Adds a container 60 % of the screen wide and 80 % high, centred horizontally and tagged
     * "game", to the game layout, then asks LottieLoader to play "failed.zip" at that size; a 1080
     * × 1920 screen gives 648 × 1536. The TaskCallback receives both layouts.
     */
    public void showFailedOverlay() {
        RelativeLayout relativeLayout = (RelativeLayout) ((LiveVideoBroadcastActivity) this.owner).findViewById(2131362422);
        GameOverlayController gameOverlayController = (GameOverlayController) this.extra;
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = gameOverlayController.activity;
        try {
            Point screenSize = AppUtils.getScreenSize(liveVideoBroadcastActivity);
            RelativeLayout relativeLayout2 = new RelativeLayout(liveVideoBroadcastActivity);
            int overlayWidth = Math.round(((float) screenSize.x) * 0.6f);
            int overlayHeight = Math.round(((float) screenSize.y) * 0.8f);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(overlayWidth, overlayHeight);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            relativeLayout2.setLayoutParams(layoutParams);
            ViewHelper.addViewQuietly(relativeLayout, relativeLayout2);
            relativeLayout2.setTag(99883322, "game");
            ViewConfig lottieConfig = ViewConfig.create();
            lottieConfig.activity = liveVideoBroadcastActivity;
            lottieConfig.container = relativeLayout2;
            lottieConfig.tag = "failed.zip";
            lottieConfig.width = overlayWidth;
            lottieConfig.height = overlayHeight;
            lottieConfig.scale = 1.0f;
            TaskCallback lottieListener = new TaskCallback(gameOverlayController, 7, relativeLayout, relativeLayout2);
            lottieConfig.callback = lottieListener;
            lottieConfig.rightMargin = 1;
            LottieLoader.instance.createAnimation(lottieConfig);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Builds a column 20 dp from the top and centred horizontally: a pill with a 20 dp coin icon
     * and "+y", and the item's 50 dp image below it. GameOverlayController shows the column as a
     * timed icon in the game layout with a no-op callback.
     */
    public void showCoinAnimation(OverlayItem auxItem) {
        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.owner;
        ImageView imageView = new ImageView(activity);
        int iconSize = AppUtils.dpToPx(activity, 50);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(activity, 20), 0, 0);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        linearLayout.setLayoutParams(layoutParams);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int padding = AppUtils.dpToPx(activity, 2);
        linearLayout2.setPadding(padding * 2, padding, padding * 2, padding);
        linearLayout2.setBackground(activity.getDrawable(2131231699));
        linearLayout2.setGravity(Gravity.CENTER);
        ImageView imageView2 = new ImageView(activity);
        int coinSize = AppUtils.dpToPx(activity, 20);
        imageView2.setLayoutParams(new LinearLayout.LayoutParams(coinSize, coinSize));
        imageView2.setImageDrawable(activity.getDrawable(2131231157));
        View inflate = activity.getLayoutInflater().inflate(2131558527, null);
        TextView textView = (TextView) inflate.findViewById(2131362365);
        textView.setText("+" + String.valueOf(auxItem.y));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        textView.setTypeface(null, Typeface.BOLD);
        textView.setVisibility(View.VISIBLE);
        ViewHelper.addViewQuietly(linearLayout2, imageView2);
        ViewHelper.addViewQuietly(linearLayout2, inflate);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(iconSize, iconSize);
        imageView.setLayoutParams(layoutParams2);
        // The margin is set after setLayoutParams, but on the same params object, so the 4 dp gap
        // still applies at layout.
        layoutParams2.setMargins(0, AppUtils.dpToPx(activity, 4), 0, 0);
        ((SessionController) this.tertiary).panel.loadImage(imageView, auxItem.model);
        ViewHelper.addViewQuietly(linearLayout, linearLayout2);
        ViewHelper.addViewQuietly(linearLayout, imageView);
        RelativeLayout relativeLayout = (RelativeLayout) activity.findViewById(2131362422);
        payment.ui.NoOpCallback debugDispatcher = new payment.ui.NoOpCallback(5);
        ((GameOverlayController) this.extra).showTimedIcon(relativeLayout, 2131231553, linearLayout, debugDispatcher);
    }

    /**
     * Shows "+y" on the first overlay child and posts PostShowRunnable to the text view's queue
     * with the bonus and callback. Nothing happens without an overlay view or a first child.
     */
    public void showScoreAnimation(OverlayItem auxItem, CallbackHandler callback) {
        try {
            if (((SessionController) this.tertiary).panel.overlayView != null) {
                View firstChild = getFirstChild();
                if (firstChild != null) {
                    int computeBonus = computeBonus(auxItem.y);
                    TextView textView = (TextView) firstChild.findViewById(2131362365);
                    textView.setText("+" + String.valueOf(auxItem.y));
                    textView.post(new PostShowRunnable(this, textView, auxItem, firstChild, computeBonus, callback));
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The dialog is built once and kept in secondary, and later calls just show it again. Sliders
     * start at the stored preference when there is one, else at primary's default × 100, so a
     * default of 0.35 starts at 35. Tone, beauty and step offset run 0 to 200, brightness 0 to 100
     * and crop 50 to 100.
     */
    public void showBeautyDialog() {
        if (((ViewDialog) this.secondary) != null) {
            ((ViewDialog) this.secondary).show();
            return;
        }
        ArrayList arrayList = new ArrayList();
        LiveVideoBroadcastActivity liveVideoBroadcastActivity = (LiveVideoBroadcastActivity) this.owner;
        Point screenSize = AppUtils.getScreenSize(liveVideoBroadcastActivity);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenSize.x, screenSize.y / 6);
        View viewFromLayout = liveVideoBroadcastActivity.getViewFromLayout(Integer.valueOf(2131558492), null);
        viewFromLayout.setLayoutParams(layoutParams);
        SwitchCompat switchCompat = (SwitchCompat) viewFromLayout.findViewById(2131362328);
        SwitchCompat switchCompat2 = (SwitchCompat) viewFromLayout.findViewById(2131362327);
        switchCompat2.setOnCheckedChangeListener(new BeautyParamSaver(arrayList, viewFromLayout));
        if (liveVideoBroadcastActivity.webRtcMode) {
            String storedDefault = PrefsHolder.getInstance().beautyParams.cache.store.getString("FACE_FILTER_DEFAULT_BEAUTY");
            // The first switch is checked when the default beauty is off: a stored "true" unchecks
            // it, and with nothing stored the profile setting decides.
            switchCompat.setChecked(!(storedDefault == null ? AppSession.instance.userProfile.getSettings().isBeautyDefault() : "true".equals(storedDefault)));
            switchCompat.setOnCheckedChangeListener(new FaceFilterDefaultListener());
        } else {
            // Outside WebRTC mode the default-beauty switch is hidden.
            switchCompat.setVisibility(View.GONE);
        }
        HashMap hashMap = (HashMap) this.primary;
        SliderConfig sliderConfig = new SliderConfig();
        sliderConfig.maxValue = 200;
        sliderConfig.defaultValue = Math.round(((Float) hashMap.getOrDefault(EditOption.TONE_LEVEL, Float.valueOf(0.0f))).floatValue() * 100.0f);
        Integer storedTone = PrefsHolder.getInstance().beautyParams.getBeautyParam("TONE_LEVEL");
        sliderConfig.text = "TONE_LEVEL";
        sliderConfig.value = storedTone == null ? sliderConfig.defaultValue : storedTone;
        sliderConfig.labelRes = 2131951800;
        SliderConfig sliderConfig2 = new SliderConfig();
        sliderConfig2.maxValue = 200;
        sliderConfig2.defaultValue = Math.round(((Float) hashMap.getOrDefault(EditOption.BEAUTY_LEVEL, Float.valueOf(0.0f))).floatValue() * 100.0f);
        Integer storedBeauty = PrefsHolder.getInstance().beautyParams.getBeautyParam("BEAUTY_LEVEL");
        sliderConfig2.text = "BEAUTY_LEVEL";
        sliderConfig2.value = storedBeauty == null ? sliderConfig2.defaultValue : storedBeauty;
        sliderConfig2.labelRes = 2131951796;
        SliderConfig sliderConfig3 = new SliderConfig();
        sliderConfig3.maxValue = 100;
        sliderConfig3.defaultValue = Math.round(((Float) hashMap.getOrDefault(EditOption.BRIGHTNESS_LEVEL, Float.valueOf(0.0f))).floatValue() * 100.0f);
        Integer storedBrightness = PrefsHolder.getInstance().beautyParams.getBeautyParam("BRIGHTNESS_LEVEL");
        sliderConfig3.text = "BRIGHTNESS_LEVEL";
        sliderConfig3.value = storedBrightness == null ? sliderConfig3.defaultValue : storedBrightness;
        sliderConfig3.labelRes = 2131951797;
        SliderConfig sliderConfig4 = new SliderConfig();
        sliderConfig4.maxValue = 200;
        sliderConfig4.defaultValue = Math.round(((Float) hashMap.getOrDefault(EditOption.STEP_OFFSET, Float.valueOf(0.0f))).floatValue() * 100.0f);
        Integer storedStepOffset = PrefsHolder.getInstance().beautyParams.getBeautyParam("STEP_OFFSET");
        sliderConfig4.text = "STEP_OFFSET";
        sliderConfig4.value = storedStepOffset == null ? sliderConfig4.defaultValue : storedStepOffset;
        sliderConfig4.labelRes = 2131951799;
        SliderConfig sliderConfig5 = new SliderConfig();
        sliderConfig5.minValue = 50;
        sliderConfig5.maxValue = 100;
        sliderConfig5.defaultValue = Math.round(((Float) hashMap.getOrDefault(EditOption.CROP_LEVEL, Float.valueOf(0.0f))).floatValue() * 100.0f);
        Integer storedCrop = PrefsHolder.getInstance().beautyParams.getBeautyParam("CROP_LEVEL");
        sliderConfig5.text = "CROP_LEVEL";
        sliderConfig5.value = storedCrop == null ? sliderConfig5.defaultValue : storedCrop;
        sliderConfig5.labelRes = 2131951798;
        arrayList.add(sliderConfig);
        arrayList.add(sliderConfig2);
        arrayList.add(sliderConfig3);
        arrayList.add(sliderConfig4);
        arrayList.add(sliderConfig5);
        LinearLayout linearLayout = (LinearLayout) viewFromLayout.findViewById(2131362330);
        int margin = AppUtils.dpToPx(liveVideoBroadcastActivity, 3);
        int dialogWidth = (int) Math.round(((double) AppUtils.getScreenSize(liveVideoBroadcastActivity).x) * 0.9d);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            SliderConfig sliderConfig6 = (SliderConfig) it.next();
            LinearLayout linearLayout2 = new LinearLayout(liveVideoBroadcastActivity);
            linearLayout2.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(margin, margin, margin, margin);
            linearLayout2.setLayoutParams(layoutParams2);
            TextView textView = new TextView(liveVideoBroadcastActivity);
            textView.setGravity(Gravity.RIGHT);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (sliderConfig6.labelRes != 0) {
                textView.setText(AppUtils.getString(sliderConfig6.labelRes));
                textView.setTextColor(liveVideoBroadcastActivity.getResources().getColor(2131099678));
                textView.setTextSize(12.0f);
            }
            AppCompatSeekBar appCompatSeekBar = new AppCompatSeekBar(liveVideoBroadcastActivity);
            // Each seek bar is tagged with its preference key, and its listener gets this handler
            // and the second switch; setProgress runs after the listener is attached.
            appCompatSeekBar.setTag(sliderConfig6.text);
            appCompatSeekBar.getThumb().setColorFilter(liveVideoBroadcastActivity.getResources().getColor(2131100751), PorterDuff.Mode.SRC_ATOP);
            appCompatSeekBar.getProgressDrawable().setColorFilter(liveVideoBroadcastActivity.getResources().getColor(2131100702), PorterDuff.Mode.SRC_ATOP);
            appCompatSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            appCompatSeekBar.setPadding(margin * 3, margin, margin * 3, margin);
            appCompatSeekBar.setMin(sliderConfig6.minValue);
            appCompatSeekBar.setMax(sliderConfig6.maxValue);
            appCompatSeekBar.setOnSeekBarChangeListener(new BeautySeekBarListener(this, switchCompat2));
            appCompatSeekBar.setProgress(sliderConfig6.value);
            ViewHelper.addViewQuietly(linearLayout2, textView);
            ViewHelper.addViewQuietly(linearLayout2, appCompatSeekBar);
            ViewHelper.addViewQuietly(linearLayout, linearLayout2);
        }
        // The window's dim flag is cleared, so the screen behind the dialog is not darkened.
        this.secondary = new ViewDialog(liveVideoBroadcastActivity, 2132018018);
        ((ViewDialog) this.secondary).setContentView(viewFromLayout);
        ((ViewDialog) this.secondary).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams attributes = ((ViewDialog) this.secondary).getWindow().getAttributes();
        ((ViewDialog) this.secondary).getWindow().setBackgroundDrawable(liveVideoBroadcastActivity.getDrawable(2131231668));
        attributes.width = dialogWidth;
        // The dialog is 90% of the screen width.
        attributes.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        ((ViewDialog) this.secondary).getWindow().setAttributes(attributes);
        ((ViewDialog) this.secondary).setOnShowListener(new EmptyShowListener());
        ((ViewDialog) this.secondary).show();
    }

    /**
     * Runs under the board lock so the cache and slot list are not changed mid-rebuild. The cache
     * is cleared first so no stale neighbour lists survive. With ensureAnchor true an anchor is guaranteed
     * before markers are rebuilt.
     */
    public void resetBlocks(boolean ensureAnchor) {
        BroadcastController broadcastController = (BroadcastController) this.owner;
        synchronized (broadcastController.sessionHolder.getBoard().lock) {
            ((HashMap) broadcastController.sessionHolder.getBoard().renderer.holder).clear();
            if (ensureAnchor) {
                boolean found = false;
                Iterator it = broadcastController.sessionHolder.getBoard().slots.iterator();
                while (it.hasNext()) {
                    TileSlot mTileHolder = (TileSlot) it.next();
                    if (mTileHolder.tile.type == BubbleType.KEY_BUBBLE) {
                        broadcastController.sessionHolder.getBoard().renderer.target = mTileHolder.tile.bounds;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // No key bubble on the board: place one far above the visible area.
                    Tile mBlock = createBlock(BubbleType.KEY_BUBBLE, 0);
                    TileSlot mTileHolder2 = new TileSlot();
                    int i = broadcastController.sessionHolder.rowCount;
                    // With rowCount 40 the placeholder spans x 40 to 80 and y −12000 to −11960,
                    // far from any real row yet still giving markers an anchor.
                    RectF rectF = new RectF((float) i, (float) (i * -300), (float) (i * 2), (float) (i * -299));
                    mBlock.bounds = rectF;
                    mTileHolder2.tile = mBlock;
                    mBlock.holder = mTileHolder2;
                    mTileHolder2.bounds = rectF;
                    // The placeholder is added to the slot list itself, so it stays on the board
                    // and the next reset finds it instead of adding another.
                    broadcastController.sessionHolder.getBoard().slots.add(0, mTileHolder2);
                    broadcastController.sessionHolder.getBoard().renderer.target = rectF;
                }
            }
            Iterator it2 = broadcastController.sessionHolder.getBoard().slots.iterator();
            while (it2.hasNext()) {
                // Rebuilt through the board's pending-actions handler with wholeBoard true, so the
                // block lookups go through that handler's cache in primary.
                broadcastController.pendingActions.refreshMarkers(((TileSlot) it2.next()).tile, true);
            }
        }
    }

    /**
     * The old timer is stopped before a new one is stored in tertiary. The new timer ticks every
     * second starting at once. restart chooses the restart message over the start message.
     */
    public void startGame(boolean restart) {
        switch (this.kind) {
            case 9:
                try {
                    // stopTimer runs again just before the new timer is stored, so tertiary never
                    // holds two live timers at once.
                    stopTimer();
                    ((BroadcastController) this.owner).removeViews();
                    BaseState state = ((BroadcastController) this.owner).stateHolder;
                    state.over = false;
                    state.failed = false;
                    stopTimer();
                    Timer timer = new Timer();
                    this.tertiary = timer;
                    timer.schedule(new DispatchTimerTask(this, 7), 0L, 1000L);
                    ((BroadcastController) this.owner).audioController.playSound(0, "game_start");
                    ((BroadcastController) this.owner).timerController.showEffectAnimations();
                    if (restart) {
                        showMessage(2131951903, true);
                    } else {
                        showMessage(2131951906, true);
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    stopTimer();
                    ((LiveBroadcastController) this.owner).removeOverlays();
                    BaseState state = ((LiveBroadcastController) this.owner).boardState;
                    state.over = false;
                    state.failed = false;
                    stopTimer();
                    Timer timer = new Timer();
                    this.tertiary = timer;
                    timer.schedule(new DispatchTimerTask(this, 13), 0L, 1000L);
                    ((LiveBroadcastController) this.owner).audioManager.playSoundEffect("game_start");
                    ((LiveBroadcastController) this.owner).playbackPanel.loadOverlayAssets();
                    ((LiveBroadcastController) this.owner).streamer.loadPendingImages(new CallbackHandler(this, 19));
                    // Only the non-9 path loads pending images first, with CallbackHandler 19 on
                    // this handler, before the message is shown.
                    if (restart) {
                        showMessage(2131951903, true);
                    } else {
                        showMessage(2131951906, true);
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }

    /**
     * Posts a MessagePoster to the board view or the controls' root view, so the message is shown
     * from that view's queue. Preview and embedded controllers show nothing, and neither does a
     * missing view.
     */
    public void showMessage(int msgId, boolean appendDetail) {
        switch (this.kind) {
            case 9:
                try {
                    if (((BroadcastController) this.owner).isPreview) {
                        return;
                    }
                    if (((BroadcastController) this.owner).screen.getBoardView() != null) {
                        ((BroadcastController) this.owner).screen.getBoardView().post(new MessagePoster(this, msgId, appendDetail, 0));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    if (((LiveBroadcastController) this.owner).embedded) {
                        return;
                    }
                    if (((LiveBroadcastController) this.owner).controls.getRootView() != null) {
                        ((LiveBroadcastController) this.owner).controls.getRootView().post(new MessagePoster(this, msgId, appendDetail, 2));
                        return;
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
        }
    }

    /**
     * Skips a null activity, an activity already loading and a disconnected socket; otherwise it
     * marks the activity loading and sends type 30 with a fresh id and the group role tagged
     * "sb_gt" when there is one. DispatchTimerTask 16 runs on the activity 10 s later. The Timer
     * in extra is created once and reused by later calls.
     */
    public void sendChatMessage(ChatActivity activity, Long memberId) {
        try {
            WebSocket socket = ((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).getWebSocket();
            if (activity == null || activity.isLoading || (!socket.isConnected())) {
                return;
            }
            activity.isLoading = true;
            Long messageId = DateUtils.generateId();
            String groupRole = activity.getGroupRole();
            if (!AppUtils.isEmpty(groupRole)) {
                groupRole = ChatInputPanel.appendTagged(null, "sb_gt", groupRole);
            }
            socket.send(memberId, null, null, groupRole, messageId, null, 30);
            if (this.extra == null) {
                this.extra = new Timer();
            }
            ((Timer) this.extra).schedule(new DispatchTimerTask(activity, 16), 10000L);
        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    // Kind 10 (the board's pending actions): whether they run; set when a live board finishes on end.
    public boolean enabled;

    // Kind 10: sets whether the pending actions run.
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Kind 10: drops the cached block lookups (primary), so the next markers search the board again.
    public void flush() {
        ((HashMap) this.primary).clear();
    }

    // Kind 10: cancels what is pending: the cached block lookups are dropped.
    public void cancelPending() {
        flush();
    }

    // Kind 10: completes the pending actions: the cache is dropped and they stay enabled only when asked.
    public void complete(boolean keepEnabled) {
        flush();
        this.enabled = keepEnabled;
    }
}
