/*
 * Acts as one shared callback object for a live broadcast screen. The kind field picks which
 * behaviour an instance performs, and the four untyped slots state, target, host and store hold
 * what that behaviour needs, cast at each use. Chat reactions flow through enqueueReaction into a
 * queue that drainQueue releases one at a time to handleReaction, which builds emoji or text
 * chips, records them as seats on the matching member and animates them. Board effects are built
 * as timed TileFrame lists from a LiveBroadcastController's geometry and drawn by the particle and
 * label painters. Other paths connect a signaling socket and send gzip-compressed JSON, push
 * camera texture frames to an encoder while applying the newest queued overlay frame, and fill the
 * gift panel's coin and diamond counters.
 */
package app.live.overlay;

import app.dialog.AppTask;

import app.gifts.GameHandler;
import app.gifts.GiftClickListener;


import app.util2.StringMathUtils;

import app.callback.ImageCompareLayout;
import app.callback.ImageLoader;

import app.streaming.mux.TaskHandler;

import app.face.EncodingVideoProcessor;
import app.face.FrameHolder;
import app.face.FrameResultHandler;
import app.face.MarbleRenderState;

import app.media.EffectHolder;
import app.media.MediaEditAction;

import app.media2.MediaResultListener;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import app.ui.ChatInputPanel;
import app.ui.ContactStripPresenter;
import app.ui.MediaCallbacks;
import app.ui.PhotoTask;
import app.ui.StickerPickerPopup;

import app.ui2.GalbeRioRenderer;
import app.ui2.TaskCallback;

import app.ui3.ActionRunnable3;
import app.ui3.BoardEffects;

import app.ui4.CheckBoxToggleListener;
import app.ui4.LoadCallback;
import app.ui4.PairListener;

import app.capture.SpringPair;
import app.capture.LiveGiftAnimator;
import app.capture.ViewTask;

import app.bubble.ActionClickListener;
import app.bubble.BubbleAnimator;
import app.bubble.BubbleBoard;
import app.bubble.EffectAsset;
import app.bubble.EventRelay;
import app.bubble.PauseRunner;
import app.bubble.Renderer;

import app.bubble2.BoardController;
import app.bubble2.DualLayerDraw;
import app.bubble2.EventCallback;
import app.bubble2.FlyingBubble;
import app.bubble2.GlowSprite;
import app.bubble2.HaloSprite;
import app.bubble2.ItemSource;
import app.bubble2.ParticleFilter;

import app.game.Callback2;
import app.game.FallingTile;
import app.game.BubbleType;
import app.game.Tile;
import app.game.TileSlot;

import app.levels.BitmapCache;
import app.levels.SelectionListener;
import app.levels.SurvivorEffect;

import app.live.ui.LiveBroadcastController;

import app.effect.InviteCallback;

import app.game2.MovingTile;
import app.game2.TileCell;
import app.game2.TileData;
import app.game2.TileFrame;
import app.game2.WeaponType;

import app.broadcast.ui.BroadcastController;

import app.call.SignalCallback;
import app.call.SignalingSocket;

import render2.RenderState;

import app.live2.GiphyActionHandler;

import app.group.FrameInfo;

import app.ui4.LottieLoader;

import app.wsclient.SocketClient;
import app.wsconn.SocketConnection;
import app.wsdraft.SocketDraft;
import app.wsframe.BinarySocketFrame;
import app.wsframe.SocketFrame;

import payment.ui.NoOpCallback;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.ChatActivity;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;

import com.mobile.eris.custom.BitmapCallback;
import com.mobile.eris.custom.ImageViewObserver;

import com.mobile.eris.model.Member;
import com.mobile.eris.model.Seat;

import com.mobile.eris.profile.ActionClickListener3;
import com.mobile.eris.profile.PersonProfile;
import com.mobile.eris.profile.ProfileTask;
import com.mobile.eris.profile.UpdateUserFragment;

import R.ChatOverlayPanel;
import R.GameCallbacks;
import R.ImageUploadCallback;
import R.IntPair;
import R.LiveBroadcastScreen;
import R.MultiModeCallback;
import R.ResultListener;
import R.RowHolder;
import R.UserLabel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.common.nativecall.YuvNative;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.zip.GZIPOutputStream;

import net.midezo.yasea.ITextureInterceptor;
import net.midezo.yasea.TextureFrameInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReactionOverlay implements MediaResultListener, BitmapCallback, Callback2, ItemSource, EventCallback, InviteCallback, ITextureInterceptor {
    /**
     * Set lazily by getInstance, whose class lock guards its creation.
     */
    public static ReactionOverlay instance;
    public static ReactionOverlay pendingInstance;
    /**
     * Initial checked state given to the panel checkbox each time createPanelView builds the view.
     */
    public static boolean checkedByDefault = true;
    /**
     * Reset to null every time createPanelView builds a new panel.
     */
    public static ReactionOverlay lastClicked;
    // Selects which of the shared callback behaviours this instance performs.
    public final int kind;
    /**
     * The four untyped slots hold different types depending on the constructor and kind. Each
     * method casts them to what it expects, so calling a method on an instance built for another
     * purpose fails with a ClassCastException or a null dereference.
     */
    public Object state;
    public Object target;
    public Object host;
    public Object store;

    /**
     * Leaves every slot null; callers such as getInstance fill them after construction.
     */
    public ReactionOverlay(int kind) {
        this.kind = kind;
    }

    public ReactionOverlay(Object store, Object host, Object target, Object state, int kind) {
        this.kind = kind;
        this.store = store;
        this.host = host;
        this.target = target;
        this.state = state;
    }

    /**
     * Kind 20 keeps the activity in host, which createPanelView casts to BaseActivity to inflate
     * the panel.
     */
    public ReactionOverlay(BaseActivity activity) {
        this.kind = 20;
        this.host = activity;
    }

    /**
     * Kind 17 keeps the controller in state. pointToRect, findTargetAt, expandedRectAt,
     * splitBitmapTiles and the build methods read board spacing, hit padding and effect frames
     * from it.
     */
    public ReactionOverlay(LiveBroadcastController controller) {
        this.kind = 17;
        this.state = controller;
        Paint paint = new Paint();
        this.store = paint;
        paint.setDither(false);
        ((Paint) this.store).setFilterBitmap(false);
    }

    /**
     * Kind 19 serves as the texture interceptor. state is the deque from which onTextureData takes
     * the newest FrameHolder, and target is the encoding processor that every incoming camera
     * frame is pushed to.
     */
    public ReactionOverlay(IntPair size) {
        this.kind = 19;
        this.state = new ConcurrentLinkedDeque<>();
        GiphyActionHandler callback = new GiphyActionHandler(this, 8);
        EncodingVideoProcessor processor = new EncodingVideoProcessor();
        processor.lastThrottleTimeMs = System.currentTimeMillis();
        processor.lock = new Object();
        processor.isBitmapInput = false;
        // Frames the processor reports come back through a GiphyActionHandler bound to this
        // instance.
        processor.frameListener = callback;
        this.target = processor;
        int second = size.second;
        // The render size is filled in only when the processor has no surface context yet. Width
        // comes from size.second and height from size.first.
        if (processor.surfaceContext == null) {
            RenderState frameSize = new RenderState();
            processor.surfaceContext = frameSize;
            frameSize.width = second;
            frameSize.height = size.first;
        }
    }

    /**
     * Kind 10 is the particle painter. host holds the source frames, target the anti-aliased
     * paint, store the live particle list shared by drawBurst and drawParticles, and state the
     * Random used for placement.
     */
    public ReactionOverlay(FrameInfo[] frames) {
        this.kind = 10;
        this.host = frames;
        this.target = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.store = new ArrayList<>();
        this.state = new Random();
    }

    /**
     * Returns an inset copy of rect. One inset value, derived by solveLinearDivide from factor and
     * the height, is taken off all four sides, so the width shrinks by the same absolute amount as
     * the height.
     */
    public static RectF shrinkRect(RectF rect, float factor) {
        RectF copy = app.json.AppUtils2.copyRect(rect);
        float bottom = copy.bottom;
        float top = copy.top;
        float height = bottom - top;
        float inset = StringMathUtils.solveLinearDivide(factor, height, height, 2.0F);
        copy.left += inset;
        copy.right -= inset;
        copy.top = top + inset;
        copy.bottom = bottom - inset;
        return copy;
    }

    /**
     * Routes a JSON reply to the SignalCallback registered in the overlay's store map under its
     * profileId. The entry is removed, so each registration is answered once. A reply whose id has
     * no entry, that lacks profileId, or that is not valid JSON ends in the catch and is only
     * logged.
     */
    public static void handleProfileResponse(ReactionOverlay overlay, String response) {
        try {
            JSONObject object = new JSONObject(response);
            Long profileId = object.getLong("profileId");
            ((SignalCallback) ((HashMap) overlay.store).remove(profileId)).onResponse(object);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Packs one timed board item. time is the tick it starts on, elapsed its duration in ticks,
     * bounds its region (which may be null), and key groups the items built by one call.
     */
    public static TileFrame createItem(SelectionListener renderer, RectF region, long time, long duration, Long key) {
        TileFrame item = new TileFrame();

        item.time = time;
        item.elapsed = duration;
        item.bounds = region;
        item.cell = renderer;
        item.key = key;

        return item;
    }

    /**
     * Returns a copy of rect grown on every side by factor * width - width. For width 100 and
     * factor 1.2 each side moves out by 20, giving width 140. The vertical growth also uses the
     * width, and a factor below 1 shrinks the rect instead.
     */
    public static RectF expandRect(RectF rect, float factor) {
        RectF copy = app.json.AppUtils2.copyRect(rect);
        float right = copy.right;
        float left = copy.left;
        float width = right - left;
        float grow = factor * width - width;
        copy.left = left - grow;
        copy.right = right + grow;
        copy.top -= grow;
        copy.bottom += grow;
        return copy;
    }

    /**
     * Copies each query parameter of url into object as a string, then adds profileId and the full
     * url under httpUrl. For a query of a=1&b=2 the object gains a -> 1 and b -> 2. Values are not
     * URL-decoded, and a value containing '=' is cut at that sign. A parameter with no '=' throws
     * ArrayIndexOutOfBoundsException to the caller.
     */
    public static void appendQueryParams(String url, JSONObject object, Long profileId) throws JSONException {
        int queryStart = url.indexOf("?");
        if (queryStart != -1) {
            String[] params = url.substring(queryStart + 1).split("&");

            for (String param : params) {
                String[] pair = param.split("=");
                object.put(pair[0], pair[1]);
            }
        }

        // Written after the query keys, so a query parameter named profileId or httpUrl is
        // overwritten.
        object.put("profileId", profileId);
        object.put("httpUrl", url);
    }

    /**
     * Lazy singleton guarded by the class lock. target maps ids to EditSession entries for
     * releaseEntry, and host is bound to the main looper.
     */
    public static synchronized ReactionOverlay getInstance() {
        if (instance == null) {
            ReactionOverlay overlay = new ReactionOverlay(0);
            overlay.store = new ArrayList<>();
            overlay.target = new LongSparseArray<>();
            overlay.host = new ReactionHandler(overlay, Looper.getMainLooper(), 0);
            instance = overlay;
        }
        return instance;
    }

    // Shrinks the rect around its centre; the size grows with the step and a random factor.
    public static void scaleRectForStep(RectF rect, int step, int randomRange) {
        // factor ends up as 2 plus a value from randomInt(0, randomRange); with randomRange 0 it
        // is exactly 2.
        int factor = 0;
        if (randomRange != 0) {
            factor = UiUtils.randomInt(0, randomRange);
        }
        factor += 2;
        // The cast makes the division floating point. Step 3 with factor 2 gives 4 / 16 * 2 = 0.5,
        // so a 100-wide rect becomes a 50-square on the old centre. Once (step + 1) * factor
        // exceeds 16 the scale passes 1 and the rect grows instead.
        float scale = (float) (step + 1) / 16 * factor;
        // Both new sides use the width, so the result is a square even when rect is not.
        float size = rect.width() * scale;
        float left = rect.left;
        rect.left = (rect.width() - size) / 2.0F + left;
        float top = rect.top;
        float newTop = rect.top = (rect.height() - size) / 2.0F + top;
        rect.right = rect.left + size;
        rect.bottom = newTop + size;
    }

    /**
     * Queues the reaction on the presenter's LinkedList and tries to show it at once. drainQueue
     * leaves it queued while another reaction is still active.
     */
    public void enqueueReaction(Member member, String reaction) {
        LinkedList queue = (LinkedList) ((ContactStripPresenter) store).holder;
        UserLabel wrapper = new UserLabel();

        wrapper.user = member;
        wrapper.label = reaction;
        queue.add(wrapper);
        this.drainQueue();
    }

    /**
     * Opens a signaling socket to the URL string held in host, which rewriteUrlHost sets. The
     * client replaces state, and sendCompressed then writes through it. A malformed URL is logged
     * and leaves state unchanged; a failure after the client is created leaves that client in
     * state.
     */
    public synchronized void connectSocket(ResultListener gameDict) {
        try {
            URI socketURI = new URI((String) this.host);

            SocketDraft draft = new SocketDraft();

            SocketClient client = new SignalingSocket(this, socketURI, draft, gameDict);
            state = client;
            // Marks the connection as active from this moment.
            client.lastActivityTime = System.currentTimeMillis();
            ((SignalingSocket) state).startConnection();

        } catch (Throwable e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Requires connectSocket to have run so that state holds a SignalingSocket. Cast and I/O
     * failures propagate to the caller rather than being logged.
     */
    public void sendCompressed(JSONObject data) throws IOException {
        ((SignalingSocket) state).lastActivityTime = System.currentTimeMillis() + 600L;
        SocketClient client = (SignalingSocket) state;

        // The JSON text is encoded with the platform default charset before gzip compression.
        String json = data.toString();

        // The string length only sizes the initial buffer; the stream grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(json.length());

        OutputStream out = new GZIPOutputStream(bos);

        out.write(json.getBytes());
        // Closing the gzip stream writes its trailer, so the bytes must be read only after this
        // call.
        out.close();

        byte[] bytes = bos.toByteArray();
        bos.close();

        SocketConnection connection = client.connection;

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        if (buffer == null) {
            throw new IllegalArgumentException("Cannot send 'null' data to a WebSocketImpl.");
        }
        // Masking follows the connection's role value.
        boolean masked = connection.role == 1;

        // The whole compressed payload goes out as one binary frame.
        SocketFrame frame = new BinarySocketFrame(3, 0);
        frame.payload = buffer;
        frame.masked = masked;

        connection.sendFrames((List) Collections.singletonList(frame));
    }

    /**
     * Shows the sticker popup beside view. BOTTOM places it 10 dp below the view, TOP 50 dp above
     * the view's top, and any other gravity at the view's top. x is fixed at a 16 dp margin
     * whatever the view's position. The height passed on is the screen height minus y minus that
     * margin, and bool picks mode 1 when true and 2 when false.
     */
    public void showPopup(View view, Member member, boolean bool, int gravity) {
        Point windowSize = null;
        Point anchor = null;

        // host must be the broadcast activity here.
        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) host;

        try {
            windowSize = AppUtils.getScreenSize(activity);

            anchor = AppUtils.getViewLocation(view);

            if (gravity == Gravity.BOTTOM) {
                anchor.y += view.getHeight();
                anchor.y += AppUtils.dpToPx(activity, 10);

            } else if (gravity == Gravity.TOP) {
                anchor.y -= AppUtils.dpToPx(activity, 50);
            }

            anchor.x = AppUtils.dpToPx(activity, 16);

            ((StickerPickerPopup) state)
                    .show(anchor.x, anchor.y, windowSize.y - anchor.y - anchor.x,
                            bool ? 1 : 2,
                            member, new MultiModeCallback(this, member, 1));

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Inflates the coin and diamond panel and binds this instance to it. target gets the callback,
     * state the coin text view and store the diamond text view, which updateCounters later writes.
     * Calling it again rebinds the instance to the new view.
     */
    public View createPanelView(PairListener callback) {
        lastClicked = null;

        target = callback;
        Integer resource = 2131558428;

        View view = ((BaseActivity) host).getViewFromLayout(resource, null);
        state = (TextView) view.findViewById(2131361871);
        store = (TextView) view.findViewById(2131361878);

        TextView coinLabel = (TextView) view.findViewById(2131361872);
        TextView diamondLabel = (TextView) view.findViewById(2131361877);
        ViewHelper.underlineText(coinLabel);
        ViewHelper.underlineText(diamondLabel);
        // Fills both counters straight away from the current user amounts.
        updateCounters(UpdateUserFragment.getInstance().getCoinAmount(), UpdateUserFragment.getInstance().getDiamondAmountInt());

        diamondLabel.setOnClickListener(new ActionClickListener(this, callback, 14));
        coinLabel.setOnClickListener(new app.ui4.ActionClickListener(this, 0));

        CheckBox checkbox = (CheckBox) view.findViewById(2131361898);
        // The checkbox and its parent row both toggle, so a tap anywhere on the row counts. The
        // two listeners differ only by their mode value.
        checkbox.setOnClickListener(new CheckBoxToggleListener(this, checkbox, 0));
        ((View) checkbox.getParent()).setOnClickListener(new CheckBoxToggleListener(this, checkbox, 1));
        checkbox.setChecked(checkedByDefault);

        return view;
    }

    /**
     * Builds a square of side spacing centred on point. The half size uses integer division, so an
     * odd spacing such as 41 gives a 40-wide square.
     */
    public RectF pointToRect(Point point) {
        int spriteHalf = ((LiveBroadcastController) this.state).recorder.spacing / 2;

        return new RectF((float) (point.x - spriteHalf), (float) (point.y - spriteHalf), (float) (point.x + spriteHalf), (float) (point.y + spriteHalf));
    }

    /**
     * Returns the first cell in board order whose bounds contain point after being widened on
     * every side by the value of recorder.columns, edges included. With bounds 100 to 140 and
     * padding 5, x = 143 still hits. Returns null when no cell matches.
     */
    public TileData findTargetAt(Point point) {
        LiveBroadcastController self = (LiveBroadcastController) this.state;
        int hitPadding = self.recorder.columns;

        for (TileData ball : (ArrayList<TileData>) self.boardState.cells) {

            RectF b = ball.bounds;
            float padding = hitPadding;
            float x = point.x;

            if (b.left - padding <= x && b.right + padding >= x) {
                float y = point.y;
                if (b.top - padding <= y && b.bottom + padding >= y) {
                    return ball;
                }
            }
        }

        return null;
    }

    /**
     * createPanelView must have run first, so that store and state hold the diamond and coin text
     * views.
     */
    public void updateCounters(int coinAmount, int diamondAmount) {
        String diamondText = AppUtils.formatString(2131951650, UpdateUserFragment.getInstance().getFormattedAmount(diamondAmount));
        ((TextView) this.store).setText(diamondText);
        String text = AppUtils.formatString(2131951649, UpdateUserFragment.getInstance().getFormattedAmount(coinAmount));
        ((TextView) this.state).setText(text);
    }

    @Override
    public void onFinished() {
        // Each kind continues a different animation once it finishes. Kind 8 swaps a popped bubble
        // into another slot, kind 9 plays a skull sound and a ring blast at a point, and any other
        // kind resolves a weapon hit.
        switch (this.kind) {
            case 8: {
                PauseRunner afterRemove = (PauseRunner) this.target;
                TileSlot slot = (TileSlot) this.host;
                FlyingBubble bubble = (FlyingBubble) this.state;
                BubbleBoard itemSource = (BubbleBoard) this.store;

                try {
                    // movedTile is taken by copyBlock before the first pop, from the tile as it
                    // was then.
                    Tile currentTile = slot.tile;
                    Tile movedTile = GameHandler.copyBlock(currentTile);
                    itemSource.popBubble(afterRemove, bubble, slot.tile, 4);
                    // The tile in the slot after the pop is the one the search below must skip.
                    Tile popped = slot.tile;

                    ArrayList movedItems = itemSource.getBubbleList();
                    ListIterator iterator = movedItems.listIterator(movedItems.size());
                    TileSlot targetSlot = null;

                    // Search from the end for a regular, visible tile other than the popped one.
                    while (iterator.hasPrevious()) {
                        TileSlot candidate = (TileSlot) iterator.previous();
                        Tile candidateTile = candidate.tile;
                        if (candidateTile.type == BubbleType.REGULAR && candidateTile.bounds.top >= 0.0F && !popped.equals(candidateTile)) {
                            targetSlot = candidate;
                            break;
                        }
                    }

                    // With no suitable target the bubble is marked unsettled and nothing moves.
                    if (targetSlot == null) {
                        bubble.settled = false;
                        return;
                    }

                    Tile replacedTile = targetSlot.tile;

                    // The target's own tile is popped before the moved tile takes its place.
                    itemSource.popBubble(afterRemove, bubble, replacedTile, 4);

                    targetSlot.tile = movedTile;
                    movedTile.holder = targetSlot;
                    // The moved tile shares the target slot's bounds object rather than keeping
                    // its own.
                    movedTile.bounds = targetSlot.bounds;

                    // Pending actions that referred to the replaced tile are pointed at the moved
                    // one.
                    itemSource.game.pendingActions.replaceMarkers(replacedTile, movedTile);

                    FallingTile dBlock = new FallingTile();

                    // A zero-size rect at the slot centre, so the drop starts from a point.
                    dBlock.bounds = new RectF(targetSlot.bounds.centerX(), targetSlot.bounds.centerY(), targetSlot.bounds.centerX(), targetSlot.bounds.centerY());

                    dBlock.landed = true;
                    // When the drop finishes, a TaskHandler of kind 7 continues with the target
                    // slot.
                    dBlock.onDone = new app.ui3.TaskHandler(this, 7, targetSlot, false);
                    targetSlot.drop = dBlock;
                    return;

                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    bubble.settled = false;
                }
                return;
            }
            case 9: {
                GalbeRioRenderer mediaStage = (GalbeRioRenderer) ((EffectHolder) this.store).renderer;
                try {
                    ((BroadcastController) mediaStage.primary).audioController.playSound(0, "token_destroyed_skull");
                    // Both steps share one try, so a failure in the sound call also skips the ring
                    // effect.
                    mediaStage.buildFaceGroups(((GameHandler) mediaStage.workMat).createRing((Point) this.host, EffectAsset.GLOWING2, EffectAsset.BLAST12), new EventRelay(this, 1));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            default: {
                ImageUploadCallback holder = (ImageUploadCallback) this.store;
                WeaponType weaponType;
                int blastLevel;
                try {
                    weaponType = (WeaponType) holder.value;
                    // BOMB maps to blast level 3 and GRENADE to 1. Any other weapon maps to 0,
                    // which takes the placement path instead of a blast.
                    if (WeaponType.BOMB == weaponType) {
                        blastLevel = 3;
                    } else if (WeaponType.GRENADE == weaponType) {
                        blastLevel = 1;
                    } else {
                        blastLevel = 0;
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }

                Point hitPoint = (Point) this.target;

                try {
                    // Level 0 hands the weapon, the hit point and the point in state to
                    // dispatchPlacement, passing both points through copyPoint.
                    if (blastLevel == 0) {
                        ((BoardController) holder.host)
                                .dispatchPlacement((BoardEffects) this.host, (TileCell) holder.suffix, weaponType, app.json.AppUtils2.copyPoint(hitPoint),
                                        app.json.AppUtils2.copyPoint((Point) this.state), (TileData) holder.source, (Long) holder.key, false);
                        return;
                    }
                    // Levels 1 and 3 play a blast at the hit point, and an EventRelay of kind 24
                    // receives its completion.
                    BoardController.playBombBlast((BoardController) holder.host, holder.isImage, blastLevel, app.json.AppUtils2.copyPoint(hitPoint),
                            (WeaponType) holder.value, new EventRelay(this, 24));
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }

    @Override
    public void onCompleted(boolean flag) {
        // store is the chat input panel. host holds the message type string, target the message
        // id, and state a value sent on as text.
        ChatInputPanel panel = (ChatInputPanel) this.store;
        ChatActivity chatActivity = panel.chatActivity;
        if (chatActivity != null) {
            // The list is refreshed only while the chat activity is attached.
            chatActivity.controller.adapter.notifyDataSetChanged();
        }

        // For type A the recording is saved under the message id before the message is created.
        boolean isAdd = "A".equals((String) this.host);
        Long messageId = (Long) this.target;
        if (isAdd) {
            panel.recordTimer.saveRecording(String.valueOf(messageId), false);
        }

        Long recipientId = panel.recipientId;
        // String.valueOf on a null state yields the text null rather than failing.
        String value = String.valueOf((Long) this.state);

        panel.createMessage(messageId, recipientId, null, (String) this.host, value, 0);
    }

    @Override
    public boolean canIntercept() {
        // True when the encoder has at least one active filter.
        return ((EncodingVideoProcessor) this.target).getOrCreateEncoder().activeFilters.size() > 0;
    }

    /**
     * Looks the session up in the target map. An unknown id returns without change; otherwise each
     * action's checkExists runs before the entry is removed. The method lock is the same one
     * createSession takes.
     */
    public synchronized void releaseEntry(long id) {
        EditSession slot = (EditSession) ((LongSparseArray) this.target).get(id);

        if (slot == null) {
            return;
        }
        for (MediaEditAction renderer : (ArrayList<MediaEditAction>) slot.actions) {
            renderer.checkExists();
        }

        ((LongSparseArray) this.target).remove(id);
    }

    public void drainQueue() {
        // The presenter's monitor guards the busy flag in maxItems and the start time in activity.
        // handleReaction re-enters this block on the same thread, which Java's reentrant locks
        // allow.
        synchronized (((ContactStripPresenter) this.store)) {
            ContactStripPresenter gate = (ContactStripPresenter) this.store;
            // Handle the next reaction when idle or when the last one started more than 5 seconds ago.
            if (!((LinkedList) gate.holder).isEmpty() && (gate.maxItems == 0 || (Long) gate.activity == null || DateUtils.currentTimeMillis() - (Long) gate.activity > 5000L)) {

                ((ContactStripPresenter) this.store).maxItems = 1;
                ((ContactStripPresenter) this.store).activity = DateUtils.currentTimeMillis();

                // The busy flag and start time are set before handleReaction runs, so a reaction
                // arriving meanwhile stays queued. handleReaction clears the flag only when no
                // member matches. Otherwise the next entry waits until the flag is cleared again
                // or 5 seconds pass.
                UserLabel entry = (UserLabel) ((LinkedList) ((ContactStripPresenter) this.store).holder).poll();
                this.handleReaction(entry.user, entry.label);
            }
        }
    }

    @Override
    public void onBitmapReady(Bitmap ready) {
        // What a loaded bitmap triggers depends on kind. Kind 5 adds a card view, 6 frames an
        // avatar, 7 positions a bar for animation, 14 shows a framed avatar in a row, and any
        // other kind schedules a profile mode preview.
        switch (this.kind) {
            case 5: {
                RelativeLayout cardView = (RelativeLayout) this.target;
                ViewHelper.addViewQuietly((RelativeLayout) this.host, cardView);
                // The follow-up is posted to the card's queue, so it runs after this callback
                // returns.
                cardView.post(new ViewTask(this, 5));
                return;
            }
            case 6: {
                ImageViewObserver avatarImage = (ImageViewObserver) this.target;
                LoadCallback callback = (LoadCallback) this.host;
                try {
                    // The tag marks the avatar as done, so only the first bitmap delivered is
                    // applied and the callback fires once.
                    if (avatarImage.getTag() == null) {
                        avatarImage.setTag("updated");
                        avatarImage.setImageBitmap(ImageLoader.framedAvatar(((LiveGiftAnimator) this.store).activity, ready));
                        callback.onSuccesfull((RelativeLayout) this.state);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 7: {
                View bar = (View) this.host;
                LiveGiftAnimator giftAnimator = (LiveGiftAnimator) this.store;

                try {
                    bar.setVisibility(View.VISIBLE);
                    int[] loc = new int[2];
                    ((TextView) this.target).getLocationOnScreen(loc);

                    // A 10 dp pad is added to both end coordinates but only to the start x.
                    int pad = AppUtils.dpToPx(giftAnimator.activity, 10);

                    Point end = new Point();
                    end.x = loc[0] + pad;
                    end.y = loc[1] + pad;

                    Point start = new Point();
                    // The start point comes from a fixed view in the activity; loc is reused for
                    // its coordinates.
                    giftAnimator.activity.findViewById(2131362315).getLocationOnScreen(loc);
                    start.x = loc[0] + pad;
                    start.y = loc[1];

                    NoOpCallback endCallback = (NoOpCallback) this.state;

                    SpringPair springPair = new SpringPair();

                    try {
                        bar.setVisibility(View.VISIBLE);
                        // The bar is first placed at the end point. The posted AppTask receives
                        // the start point and a new SpringPair.
                        bar.setTranslationX((float) end.x);
                        bar.setTranslationY((float) end.y);
                        bar.post(new AppTask(giftAnimator, bar, endCallback, start, springPair));
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
            case 14: {
                // The frame drawable becomes the avatar's background before the avatar joins the
                // target row.
                Drawable frame = ((PersonProfile) this.store).activity.getDrawable(2131231657);
                View avatarView = (ImageViewObserver) this.host;
                avatarView.setBackground(frame);
                ViewHelper.addViewQuietly((LinearLayout) this.target, avatarView);

                View container = (View) this.state;
                // The container is revealed only if it was gone; an invisible container stays
                // invisible.
                if (container.getVisibility() == View.GONE) {
                    container.setVisibility(View.VISIBLE);
                }

                avatarView.setOnClickListener(new ActionClickListener3(this, 3));
                return;
            }
            default: {
                PersonProfile profile = (PersonProfile) this.store;
                View profileAvatarView = (ImageViewObserver) this.host;

                try {
                    // Runs only once per avatar, and only when the profile has a mode other than
                    // -1.
                    if (profileAvatarView.getTag() == null && profile.person.getMode() != null && profile.person.getMode().intValue() != -1) {
                        profileAvatarView.setTag("mode-preview");
                        // new Handler() binds to the calling thread's looper, so this path must
                        // run on a looper thread.
                        new Handler().postDelayed(new ProfileTask(this, 4), 1L);
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
                return;
            }
        }
    }

    /**
     * Builds 16 timed items for the cell under the host point. Every tile bitmap of that cell is
     * split by the controller overlay in state into an 8x8 grid placed in the square around the
     * target point, and each item carries the whole mapping plus its frame index. Items start on
     * ticks time to time + 15. With no cell there, or a cell with no tiles, the list is empty.
     */
    public ArrayList buildReactionItems(long time, boolean highPriority) {
        Long key = (Long) this.store;
        ReactionOverlay self = (ReactionOverlay) this.state;
        ArrayList list = new ArrayList<>();
        try {
            HashMap mapping = new HashMap<>();
            TileData ball = self.findTargetAt((Point) this.host);
            if (ball != null) {
                ArrayList cells = ball.cells;
                if (cells != null && !cells.isEmpty()) {

                    RectF region = self.pointToRect((Point) this.target);

                    for (TileCell cell : (ArrayList<TileCell>) ball.cells) {

                        Bitmap img = cell.bitmap;

                        // Each cell's split is keyed by its model's joinedAt value, so repeated
                        // effects reuse the cached pieces.
                        mapping.put(cell, ((ReactionOverlay) this.state).splitBitmapTiles(cell.model.getJoinedAt(), img, highPriority, region));
                    }

                    for (int i = 0; i < 16; ++i) {

                        long t = time + (long) i;

                        MediaCallbacks src = new MediaCallbacks(mapping, i, 5);
                        // Math.round(20L) is just 20, so frames 7, 8 and 9 last 20 ticks, twice as
                        // long as the others.
                        long dur = i <= 6 || i >= 10 ? 10L : Math.round(20L);

                        list.add(createItem(src, null, t, dur, key));
                    }
                }
            }
        } catch (Exception e) {
            // A failure returns whatever items were added before it.
            CrashReporter.instance.logError(e, true);
        }
        return list;
    }

    @Override
    public boolean hasPhotoOrScreenSharing() {
        return ((EncodingVideoProcessor) this.target).getOrCreateEncoder().hasPhotoFilter();
    }

    /**
     * Builds a small reaction chip with the member's avatar and a Lottie animation loaded from the
     * session prefix plus /img plus label. The animation is 26 dp square, or 30 dp for a wide
     * emoji, inside a fixed 40 by 30 dp chip with a 7 dp right margin. A non-action chip dims the
     * avatar to 60 percent.
     */
    public View createEmojiView(Member member, String label, boolean action) {
        Integer resource = 2131558578;
        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.host;
        View view = activity.getViewFromLayout(resource, null);
        ImageView avatar = (ImageView) view.findViewById(2131362766);
        LottieAnimationView animation = (LottieAnimationView) view.findViewById(2131362764);
        String url = UiUtils.getSessionToken() + "/img" + label;

        int sizeDp;
        if (AppUtils.isWideEmoji(label)) {
            sizeDp = 4;
        } else {
            sizeDp = 0;
        }
        sizeDp += 26;
        int size = AppUtils.dpToPx(activity, sizeDp);

        animation.getLayoutParams().width = size;
        animation.getLayoutParams().height = size;
        LiveBroadcastScreen.loadAvatar(avatar, member);
        // TaskHandler's context must be the MainActivity, whose app state owns the Lottie loader.
        MainActivity mainActivity = (MainActivity) TaskHandler.getInstance().context;
        ((LottieLoader) mainActivity.appState.lottieLoader).load(url, animation, -1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(activity, 40), AppUtils.dpToPx(activity, 30));

        params.rightMargin = AppUtils.dpToPx(activity, 7);

        view.setLayoutParams(params);
        if (!action) {
            avatar.setAlpha(0.6F);
        }
        return view;
    }

    // Splits the bitmap into an 8x8 grid of moving tiles with random offsets.
    public ArrayList splitBitmapTiles(Long id, Bitmap bitmap, boolean highPriority, RectF region) {
        ArrayList list = new ArrayList<>();
        BitmapCache bitmapCache = ((LiveBroadcastController) this.state).audioMixer;
        HashMap cache = BitmapCache.cache;
        Bitmap[] pieces;
        // The cache is shared and keyed by the id text under BitmapCache.lock, so a bitmap is
        // split once per id. Later calls with the same id reuse those pieces and ignore the bitmap
        // passed in.
        synchronized (BitmapCache.lock) {
            pieces = (Bitmap[]) cache.get(String.valueOf(id));
            if (pieces == null) {
                pieces = bitmapCache.splitBitmap(bitmap, 8, 8);
                cache.put(String.valueOf(id), pieces);
            }
        }
        int width = Math.round(region.right - region.left);
        // Piece size uses integer division, so a 160-wide region gives 20-pixel pieces. maxOffset
        // is width / 16 scaled by 1.2 for high priority or 1.1 otherwise, so 160 gives round(11.0)
        // = 11 at normal priority.
        int pieceSize = width / 8;
        int maxOffset = Math.round((highPriority ? 1.2F : 1.1F) * width / 16);
        int count = pieces.length;
        int index = 0;
        for (int i = 0; i < count; i++) {
            Bitmap piece = pieces[i];
            MovingTile tile = new MovingTile();
            tile.bitmap = piece;
            RectF bounds = new RectF();
            // Pieces fill the grid row by row: index % 8 picks the column and index / 8 the row.
            // Any pieces past 64 continue in rows below the region.
            float left = bounds.left = region.left + index % 8 * pieceSize;
            float top = bounds.top = region.top + index / 8 * pieceSize;
            float size = pieceSize;
            bounds.right = left + size;
            bounds.bottom = top + size;
            tile.bounds = bounds;
            // limits keeps the tile's starting cell through copyRect.
            tile.limits = app.json.AppUtils2.copyRect(bounds);
            int range = maxOffset * 2;
            // Each offset is randomInt(0, 2 * maxOffset) shifted down by maxOffset, centring it on
            // zero. For maxOffset 11 that is randomInt(0, 22) minus 11.
            int offsetX = UiUtils.randomInt(0, range) - maxOffset;
            int offsetY = UiUtils.randomInt(0, range) - maxOffset;
            tile.dx = offsetX;
            tile.dy = offsetY;
            list.add(tile);
            index++;
        }
        return list;
    }

    /**
     * Builds a text reaction chip whose layout depends on action. A non-action chip is 30 dp high
     * and at most 60 dp wide with a 7 dp right margin. It also dims its avatar and scrolls the
     * text as a single-line marquee, which needs setSelected(true) to run.
     */
    public View createTextBubble(Member member, String text, int colorIndex, boolean action) {
        Integer resource = action ? 2131558579 : 2131558580;
        LiveVideoBroadcastActivity activity = (LiveVideoBroadcastActivity) this.host;
        View view = activity.getViewFromLayout(resource, null);
        if (!action) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 30));
            params.rightMargin = AppUtils.dpToPx(activity, 7);
            ((ConstraintLayout) view).setMaxWidth(AppUtils.dpToPx(activity, 60));
            view.setLayoutParams(params);
        }
        ImageView avatar = (ImageView) view.findViewById(2131362766);
        TextView label = (TextView) view.findViewById(2131362767);
        label.setText(text);
        LiveBroadcastScreen.loadAvatar(avatar, member);
        int strokeColor = activity.getResources().getColor(2131100816);
        int[] colors = new int[2];
        // colorIndex must be a valid index into bubbleColorsPrimary; handleReaction draws it from
        // 0 to 9.
        int baseColor = activity.getResources().getColor(LiveGiftAnimator.bubbleColorsPrimary[colorIndex]);
        GradientDrawable background = new GradientDrawable();
        background.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
        // The gradient runs right to left from the base colour at alpha 220 to the same colour at
        // alpha 180.
        colors[0] = ColorUtils.setAlphaComponent(baseColor, 220);
        colors[1] = ColorUtils.setAlphaComponent(baseColor, 180);
        background.setColors(colors);
        // Shape 0 is GradientDrawable's rectangle, rounded by the 24-pixel corner radius below.
        background.setShape(0);
        background.setStroke(AppUtils.dpToPx(activity, 1), strokeColor);
        background.setCornerRadius(24.0F);
        label.setBackground(background);
        if (!action) {
            avatar.setAlpha(0.6F);
            label.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            label.setSelected(true);
            label.setSingleLine(true);
        }
        return view;
    }

    // Takes the scheme and the part from the port on from serverUrl, keeping the host of streamUrl.
    public void rewriteUrlHost(String streamUrl, String serverUrl) {
        int httpsPart = serverUrl.indexOf(":");
        String q = streamUrl.substring(0, streamUrl.indexOf(":"));
        String v = serverUrl.substring(0, httpsPart);

        // replace swaps every occurrence of the old scheme text, not only the leading one.
        streamUrl = streamUrl.replace(q, v);

        int protocolEnd = streamUrl.indexOf("//") + 2;

        // The host ends at the first colon after the slashes. With no port it ends at the next
        // slash, or at the end of the string.
        int portIndex = streamUrl.indexOf(":", protocolEnd);
        if (portIndex == -1) {
            portIndex = streamUrl.indexOf("/", protocolEnd);

            if (portIndex == -1) {
                portIndex = streamUrl.length();
            }
        }

        // The same rule finds where the server's port or path begins.
        int serverPortIndex = serverUrl.indexOf(":", serverUrl.indexOf("//") + 2);
        if (serverPortIndex == -1) {
            serverPortIndex = serverUrl.indexOf("/", serverUrl.indexOf("//") + 2);

            if (serverPortIndex == -1) {
                serverPortIndex = serverUrl.length();
            }
        }

        // connectSocket reads this string as the socket address.
        this.host = streamUrl.substring(0, portIndex) + serverUrl.substring(serverPortIndex);
    }

    /**
     * Draws and ages the existing bursts, removes those ParticleFilter(1) matches, then adds 24
     * new ones around the rect's centre. host is replaced by rect on each call. store, target and
     * state must hold the spark list, paint and Random set up by the kind 10 constructor.
     */
    public void drawBurst(Canvas canvas, RectF rect, int size) {
        this.host = rect;

        ArrayList sparks = (ArrayList) this.store;

        for (HaloSprite spark : (ArrayList<HaloSprite>) sparks) {
            Paint paint = (Paint) this.target;

            paint.setShader(spark.heat);
            paint.setAlpha(spark.life);
            // phase and energy give the circle centre and alpha its radius, while life is the
            // paint alpha.
            canvas.drawCircle(spark.phase, spark.energy, spark.alpha, paint);
            // Each frame the radius shrinks by 10 percent and life falls by 16, so a spark
            // starting at 255 reaches 0 on its 16th draw.
            spark.alpha *= 0.9F;
            spark.life -= 16;
            if (spark.life < 0) {
                spark.life = 0;
            }
        }

        sparks.removeIf(new ParticleFilter(1));

        float cx = rect.centerX();
        float cy = rect.centerY();

        float maxOffset = (float) size / 2.0F;

        for (int i = 0; i < 24; ++i) {
            RectF bounds = (RectF) this.host;

            Random random = (Random) this.state;
            HaloSprite spark = new HaloSprite();

            // Offsets span from minus to plus a quarter of size. For size 40, maxOffset is 20, so
            // x lands within 10 of the centre, and the radius runs from 6 to 26 before being
            // clamped to 20.
            spark.phase = cx + random.nextFloat() * maxOffset - maxOffset / 2.0F;
            float y = spark.energy = cy + random.nextFloat() * maxOffset - maxOffset / 2.0F;
            spark.alpha = random.nextFloat() * maxOffset + 6.0F;
            float left = bounds.left;

            // Only the x coordinate is clamped to the rect; y may lie outside it.
            if (spark.phase < left) {
                spark.phase = left;
            }

            float right = bounds.right;

            if (spark.phase > right) {
                spark.phase = right;
            }

            if (spark.alpha > maxOffset) {
                spark.alpha = maxOffset;
            }

            spark.life = 255;
            // The gradient fades from pale yellow at the centre through half-alpha orange to
            // transparent at the edge.
            int[] colors = {Color.argb(255, 255, 255, 200), Color.argb(spark.life / 2, 255, 140, 0), Color.argb(0, 100, 0, 0)};

            Shader.TileMode mode = Shader.TileMode.CLAMP;

            spark.heat = new RadialGradient(spark.phase, y, spark.alpha, colors, new float[]{0.0F, 0.5F, 1.0F}, mode);
            sparks.add(spark);
        }
    }

    /**
     * Follows the same cycle as drawBurst but with bitmap sparks. Existing sparks are drawn scaled
     * into their area with the paint alpha set to life. Life falls by 5 per frame, so a new spark
     * lasts 51 frames. New sparks are added only when playExplosionEffect is true, one per frame
     * held in host.
     */
    public void drawParticles(Canvas canvas, RectF rect, boolean playExplosionEffect) {
        ArrayList sparks = (ArrayList) this.store;

        for (GlowSprite spark : (ArrayList<GlowSprite>) sparks) {
            Paint paint = (Paint) this.target;

            paint.setShader(spark.fog);
            paint.setAlpha(spark.life);
            canvas.drawBitmap(spark.glow, null, spark.area, paint);

            spark.alpha *= 0.9F;
            spark.life -= 5;
            if (spark.life < 0) {
                spark.life = 0;
            }
        }

        sparks.removeIf(new ParticleFilter(0));
        if (!playExplosionEffect) {
            return;
        }

        for (int index = 0; index < ((FrameInfo[]) this.host).length; index++) {
            FrameInfo[] frames = (FrameInfo[]) this.host;
            Random random = (Random) this.state;
            Bitmap bitmap = frames[index].toBitmap();
            boolean multiSpark = frames.length > 1;

            GlowSprite spark = new GlowSprite();
            spark.glow = bitmap;

            // With several frames, sparks spread over half the rect width and take a radius of
            // width / 10. With a single frame they stay within a tenth of the width and take width
            // / 6.
            int spread = multiSpark ? 2 : 10;

            float centerX = rect.centerX();
            float nextX = random.nextFloat();
            float offsetX = rect.width() * nextX;
            float spreadF = spread;
            float width = rect.width();
            float doubleSpread = spread * 2;
            // vy stores the x centre. For width 120 and one frame, x falls within 6 of the centre
            // and the radius is 20, giving a 40-pixel square area.
            float x = spark.vy = offsetX / spreadF + centerX - width / doubleSpread;
            float centerY = rect.centerY();
            float nextY = random.nextFloat();
            float y = rect.width() * nextY / spreadF + centerY - rect.width() / doubleSpread;

            spark.alpha = Math.abs(rect.width() / (multiSpark ? 10 : 6));

            float left = rect.left;
            // As in drawBurst, only x is clamped to the rect.
            if (x < left) {
                spark.vy = left;
            }

            float right = rect.right;
            if (spark.vy > right) {
                spark.vy = right;
            }

            RectF bounds = new RectF();
            spark.area = bounds;
            float sx = spark.vy;
            float radius = spark.alpha;
            bounds.left = sx - radius;
            bounds.top = y - radius;
            bounds.right = sx + radius;
            bounds.bottom = y + radius;

            spark.life = 255;
            int[] colors = {Color.argb(255, 255, 255, 200), Color.argb(spark.life / 2, 255, 140, 0), Color.argb(0, 100, 0, 0)};

            Shader.TileMode mode = Shader.TileMode.CLAMP;

            spark.fog = new RadialGradient(spark.vy, y, spark.alpha, colors, new float[]{0.0F, 0.5F, 1.0F}, mode);
            sparks.add(spark);
        }
    }

    /**
     * Builds one timed item per frame of a split effect around point. Shapes 1, 2 and 3 choose a
     * 3x3, 1x3 or 4x4 effect, with default durations 40, 60 and 20 and padding factors 0.8, 0.0
     * and 0.6. A size of -1 takes the default; any other value is used as the duration. An unknown
     * shape, or no cell at point, gives an empty list.
     */
    public ArrayList buildSplitItems(long time, Long key, Point point, int size, int shape) {
        ArrayList list = new ArrayList<>();

        TileData zone = findTargetAt(point);

        if (zone != null) {
            LiveBroadcastController parent = (LiveBroadcastController) this.state;

            try {

                Bitmap[] pieces;

                float spacing;

                if (shape == 1) {

                    pieces = parent.audioMixer.getEffectFrames(SurvivorEffect.SPLIT6_3x3);

                    if (size == -1) {

                        size = 40;
                    }
                    spacing = 0.8F;

                } else if (shape == 3) {

                    pieces = parent.audioMixer.getEffectFrames(SurvivorEffect.SPLIT8_4x4);

                    if (size == -1) {

                        size = 20;
                    }
                    spacing = 0.6F;

                } else if (shape == 2) {

                    pieces = parent.audioMixer.getEffectFrames(SurvivorEffect.SPLIT13_1x3);

                    if (size == -1) {

                        size = 60;
                    }
                    spacing = 0.0F;

                } else {

                    return list;
                }

                int count = pieces.length;

                // All items share this rect and start one tick apart.
                RectF start = expandedRectAt(point, spacing);

                for (int i = 0; i < count; ++i) {

                    PhotoTask frame = new PhotoTask(0);

                    frame.extra = zone;
                    // PhotoTask's width and height carry the shape and the frame index, not sizes.
                    frame.width = shape;
                    frame.source = pieces;
                    frame.height = i;
                    frame.target = start;

                    list.add(createItem(frame, start, time + (long) i, (long) size, key));
                }

            } catch (Exception e) {

                CrashReporter.instance.logError(e, true);
            }
        }

        return list;
    }

    @Override
    public void onTextureData(ByteBuffer buffer, int width, int height) {
        // Pushes each camera frame to the encoder, then applies the newest queued overlay frame,
        // if any, to the interceptor in host.
        try {
            FrameHolder frame = new FrameHolder();
            if (buffer != null) {
                ((Buffer) buffer).rewind();
                frame.format = 4;
                YuvNative.getInstance().yuvlib_rotateFlipRGBA(buffer, width, height, height, width, true, 180);
                // array() needs a heap buffer; a direct buffer throws
                // UnsupportedOperationException, which the outer catch logs.
                frame.data = buffer.array();
            }
            frame.height = height;
            frame.width = width;
            // output refers to the same array as data. With a null buffer no data is assigned and
            // only the size fields are set.
            frame.output = frame.data;
            frame.outputHeight = height;
            frame.outputWidth = width;
            ((EncodingVideoProcessor) this.target).pushFrameToEncoder(frame);
            try {
                // store is reused as scratch for the newest queued frame.
                this.store = null;
                // Keep only the newest queued frame.
                while (!((ConcurrentLinkedDeque) this.state).isEmpty()) {
                    this.store = (FrameHolder) ((ConcurrentLinkedDeque) this.state).poll();
                }
                // With an empty queue the overlay is cleared by applying a null bitmap at offset
                // zero.
                FrameHolder latest = (FrameHolder) this.store;
                // A pending event travels with the frame and fires after the frame has been
                // applied. A failure in the event is logged without stopping the frame.
                if (latest != null) {
                    ((TextureFrameInterceptor) this.host).applyFrame(latest.bitmap, latest.offsetX, latest.offsetY);
                    MarbleRenderState resultHandler = latest.pendingEvent;
                    if (resultHandler != null) {
                        try {
                            resultHandler.callback.onEvent(resultHandler.event);
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, false);
                        }
                    }
                    return;
                }
                ((TextureFrameInterceptor) this.host).applyFrame(null, 0, 0);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, false);
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Draws a rounded counter badge, green with light text, whose label appendInt builds from
     * type. The margin is size / 8 and both corner radii are size / 6, so size 48 gives a 6-pixel
     * margin and 8-pixel corners.
     */
    public void drawCounter(Renderer renderer, int type, int size, float scale, RectF rect) {
        String text = StringMathUtils.appendInt(type, "+");
        float sizeF = size;
        float radius = sizeF / 6.0F;
        this.drawLabel(renderer, text, scale, rect, sizeF / 8.0F, radius, radius, Color.parseColor("#2B8E30"), Color.parseColor("#FFE9D6"));
    }

    /**
     * Builds 16 items over one square at point. Each draws the first frame of effectA and, when
     * effectB is given, the first frame of effectB. A fresh key groups them. When remote is true,
     * frames 7 to 9 last 20 ticks; otherwise all frames last 10.
     */
    public ArrayList buildPairItems(long time, Point point, SurvivorEffect effectA, SurvivorEffect effectB, boolean remote) {
        LiveBroadcastController mixer = (LiveBroadcastController) this.state;
        ArrayList list = new ArrayList<>();

        try {
            Long key = DateUtils.generateId();
            // An effect with no frames throws here, and the empty list is returned after logging.
            Bitmap fg1 = mixer.audioMixer.getEffectFrames(effectA)[0];

            Bitmap fg2 = null;

            if (effectB != null) {

                fg2 = mixer.audioMixer.getEffectFrames(effectB)[0];
            }

            RectF start = pointToRect(point);

            for (int i = 0; i < 16; ++i) {

                long t = i + time;

                list.add(createItem(new DualLayerDraw(this, i, start, fg1, fg2), start, t,
                        remote && (i > 6 && i < 10) ? Math.round(20L) : 10L, key));
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

        return list;
    }

    /**
     * The fill paint in host and the TextPaint in target are created on first use and then reused,
     * so this instance's host and target must be null or hold those types.
     */
    public void drawLabel(Renderer renderer, String text, float size, RectF rect, float margin, float rx, float ry, int color, int textColor) {
        if ((Paint) this.host == null) {
            Paint paint = new Paint();
            this.host = paint;
            paint.setStrokeWidth(5.0F);
        }

        ((Paint) this.host).setColor(color);
        if ((TextPaint) this.target == null) {
            TextPaint gc = new TextPaint();
            this.target = gc;
            gc.setTextAlign(Paint.Align.CENTER);
        }

        ((TextPaint) this.target).setColor(textColor);
        ((TextPaint) this.target).setTextSize(size);
        // Shifts the baseline so the text box is centred on the rect. With ascent -20 and descent
        // 5, the offset is 25 / 2 - 5 = 7.5.
        float offset = (((TextPaint) this.target).descent() - ((TextPaint) this.target).ascent()) / 2.0F - ((TextPaint) this.target).descent();
        // The rounded rect is inset by margin horizontally only.
        float left = rect.left + margin;
        float top = rect.top;
        float right = rect.right - margin;
        float bot = rect.bottom;

        renderer.canvas.drawRoundRect(left, top, right, bot, rx, ry, (Paint) this.host);
        left = rect.centerX();
        top = rect.centerY();

        // Align.CENTER makes the x position the text's centre.
        renderer.canvas.drawText(text, left, top + offset, (TextPaint) this.target);
    }

    /**
     * Starts a session with an empty action list, stamped with the current time. releaseEntry
     * later finds sessions by id in target.
     */
    public synchronized EditSession createSession() {
        EditSession session = new EditSession();

        session.actions = new ArrayList<>();
        session.createdAt = System.currentTimeMillis();
        return session;
    }

    @Override
    public void setTextureFrameInterceptor(TextureFrameInterceptor interceptor) {
        // onTextureData applies frames through this interceptor. Until it is set, applying a frame
        // fails and is logged.
        this.host = interceptor;
    }

    /**
     * Grows the pointToRect square by round(scale * spacing) on every side. Spacing 40 and scale
     * 0.8 give a pad of 32, turning the 40-wide square into 104. A scale of 0 leaves it unchanged.
     */
    public RectF expandedRectAt(Point point, float scale) {
        RectF rect = pointToRect(point);
        int pad = Math.round(scale * ((LiveBroadcastController) this.state).recorder.spacing);
        if (pad != 0) {
            rect.left -= (float) pad;
            rect.top -= (float) pad;
            rect.right += (float) pad;
            rect.bottom += (float) pad;
        }
        return rect;
    }

    @Override
    public void onEvent(TaskHandler result) {
        // Counts finished events in progress.width. When the count reaches halfWidth, the
        // follow-up ActionRunnable3 is posted to the board view, and every later event at or past
        // that count posts it again.
        try {
            ImageCompareLayout progress = (ImageCompareLayout) this.host;
            progress.width++;
            BubbleAnimator animator = (BubbleAnimator) this.store;
            TaskHandler task = (TaskHandler) this.target;
            GameCallbacks callbacks = (GameCallbacks) this.state;

            if (progress.width >= progress.halfWidth) {
                animator.gameContext.screen.getBoardView().post(new ActionRunnable3(animator, 13, callbacks, task));
                return;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Shows one queued reaction. It reads the member id, emoji, type and, for type 1, the text
     * from payload, then finds the member in the message list. It records the reaction as a seat
     * on that member and animates a chip from the member's row. If no member matches, the busy
     * flag is cleared and the next queued reaction is taken.
     */
    public void handleReaction(Member sender, String payload) {
        try {
            // An id that is missing or not numeric throws here, so the catch logs it and the busy
            // flag set by drainQueue is not cleared.
            Long memberId = Long.parseLong(AppUtils.getParam(0, payload, "re_id"));
            String emoji = AppUtils.getParam(0, payload, "re_emj");
            String type = AppUtils.getParam(0, payload, "re_type");
            int reactionType = 0;

            // An empty type means 0, the emoji form; any other value produces a text chip.
            if (!AppUtils.isEmpty(type)) {
                reactionType = Integer.parseInt(type);
            }

            String valueTag = null;
            if (reactionType == 1) {
                valueTag = AppUtils.getParam(0, payload, "re_text");
            }

            View view = null;
            Member user = null;
            boolean found = false;

            // Scans the adapter from the last item back, so the newest entry for the id wins. The
            // visible rows are then searched for that member's view, which stays null when the row
            // is off screen; found is set either way.
            for (int i = ((LiveBroadcastScreen) this.target).messageAdapter.getCount() - 1; i >= 0; --i) {
                user = (Member) ((LiveBroadcastScreen) this.target).messageAdapter.getItem(i);
                if (user.getMemberId() != null && user.getMemberId().equals(memberId)) {
                    for (int child = 0; child < ((LiveBroadcastScreen) this.target).messageList.getChildCount(); ++child) {
                        RowHolder holder = (RowHolder) ((LiveBroadcastScreen) this.target).messageList.getChildAt(child).getTag();
                        Member item = holder.item;
                        if (item != null && item.getMemberId() != null && holder.item.getMemberId().equals(memberId)) {
                            view = ((LiveBroadcastScreen) this.target).messageList.getChildAt(child);
                            break;
                        }
                    }
                    found = true;
                    break;
                }
            }

            if (found) {
                boolean isEmojiType = reactionType == 0;

                // One colour index is shared by the seat chip and the animated chip.
                int colorIndex = new Random().nextInt(10);

                View emojiView;
                if (isEmojiType) {
                    emojiView = this.createEmojiView(sender, emoji, false);
                } else {
                    emojiView = this.createTextBubble(sender, valueTag, colorIndex, false);
                }

                if (user.getSeats() == null) {
                    user.setSeats(new ArrayList<>());
                }

                Seat newSeat = new Seat(0);

                newSeat.setMember(sender);
                newSeat.setLabel(emoji);
                newSeat.setAvatar(emojiView);
                newSeat.setPosition(reactionType);
                emojiView.setVisibility(View.INVISIBLE);

                Seat existing = null;

                // A seat from the same sender, matched by joinedAt, with the same reaction type is
                // replaced rather than duplicated.
                for (Object entry : user.getSeats()) {
                    Seat seat = (Seat) entry;
                    if (sender.getJoinedAt().equals(seat.getMember().getJoinedAt()) && seat.getPosition() == newSeat.getPosition()) {
                        existing = seat;
                        break;
                    }
                }

                if (existing != null) {
                    user.getSeats().remove(existing);
                }

                // Dropping the last seat when more than 9 remain, before inserting at the front,
                // caps the list at 10 with the newest first.
                if (user.getSeats().size() > 9) {
                    user.getSeats().remove(user.getSeats().size() - 1);
                }

                user.getSeats().add(0, newSeat);
                // A second, full-opacity chip is made for the animation, while the dimmed one
                // lives in the seat.
                View bubbleView = isEmojiType ? this.createEmojiView(sender, emoji, true) : this.createTextBubble(sender, valueTag, colorIndex, true);

                ((LiveBroadcastScreen) this.target).messageAdapter.notifyDataSetChanged();
                bubbleView.setVisibility(View.INVISIBLE);
                ChatOverlayPanel panel = (LiveBroadcastScreen) this.target;
                // The TaskCallback receives the seat chip and the row view when the animation
                // ends.
                panel.giftAnimator.animateOverlay(bubbleView, valueTag, view, panel.messageList, false, isEmojiType, new TaskCallback(this, 2, emojiView, view));

                // Tapping the seat chip passes the sender, type, row, animated chip and text to a
                // GiftClickListener.
                emojiView.setOnClickListener(new GiftClickListener(this, sender, isEmojiType, view, bubbleView, valueTag));
                return;
            }
            // Nothing matched, so the flag is released and the next reaction is tried straight
            // away.
            synchronized (((ContactStripPresenter) this.store)) {
                ((ContactStripPresenter) this.store).maxItems = 0;
                this.drainQueue();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
