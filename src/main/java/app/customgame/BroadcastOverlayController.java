/*
 * Sets up and ties together the parts of a candy-swap game shown as an overlay in a live video
 * broadcast activity. The constructor builds the helpers and hands each one a back reference to
 * this controller, so helpers reach one another through its public final fields instead of holding
 * each other directly. The other methods connect the game to the ControllerHolder's views:
 * finishTransition ends a level transition, clearViews empties the game containers, completeTask
 * frees the first media channel before running a task, and release stops rendering, detaching the
 * preview view first for a non-host.
 */
package app.customgame;

import app.gifts.ParticleRenderer;

import app.ui.MatchScreen;

import app.ui3.GameOverlayController;
import app.ui3.ChannelState;


import app.bubble2.BoardController;
import app.bubble.EventRelay;


import app.broadcast.ui.ControllerHolder;

import app.effects.SurfaceRenderer;
import app.effects.RenderThread;
import app.effects.PaintSet;
import app.effects.ParticleBuilder;
import app.effects.BitmapCache;
import app.effects.MatchStateCodec;
import app.effects.EffectEngine;
import app.effects.GameConstants;

import app.deviceinfo.CrashReporter;

import app.media2.SoundPlayer;

import app.candy.CandyCellAnimator;

import game.board.BoardSnapshot;
import game.board.LevelState;
import game.board.PieceKind;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import app.game.PhaseFlags;
import app.gifts.LevelManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public final class BroadcastOverlayController {
    /**
     * Not assigned by the constructor: dialog, sheet and playServicesHelper start null and
     * stateFlag starts false.
     */
    public BoardSnapshot dialog;
    public LevelState sheet;
    public androidx.credentials.playservices.b playServicesHelper;
    public boolean stateFlag;
    public final ControllerHolder overlayHost;
    public final LiveVideoBroadcastActivity activity;
    /**
     * Fixed at construction (true for the holder's preview slot); release() detaches the preview
     * view only when this is false. MatchScreen plays such a board's swaps locally ("offline").
     */
    public boolean isHost;
    /**
     * Stopped by release in both the host and the non-host case.
     */
    public final SurfaceRenderer sessionHandler;
    public final GameBoard board;
    public final GameDialogController gameDialog;
    public final BoardController itemList;
    public final MatchStateCodec matchState;
    public final SpecialPieceRules specialPieces;
    public final BitmapCache imageLoader;
    public final EffectEngine effectEngine;
    public final ParticleBuilder paintStyles;
    public final SoundController audioController;
    public final MatchScreen matchScreen;
    public final CustomLevelDialog setupDialog;
    // The game's start state; its start item is the level sheet's config.
    public final BoardSnapshot state = new BoardSnapshot();
    // Runs the candy swaps, matches and cascades (BoardController.onSwipe hands swaps to it).
    public final GameConstants processor;
    // Whether a swap or the level's transition is being animated.
    public final BoardAnimator animator;
    // What the current level has reached so far (its key cell).
    public final GameProgress progress;
    // The overlay's game view; redrawn when the countdown ticks.
    public final overlay.GameOverlay view = new overlay.GameOverlay();

    /**
     * Order matters in places: activity is stored before SoundController asks it for the audio
     * service and a SoundPlayer, and the BitmapCache is built before the ParticleBuilder that
     * shares it. Helpers receive this before construction ends, so they must not read controller
     * fields that are still unassigned.
     */
    public BroadcastOverlayController(ControllerHolder controllerHolder, boolean isHost, LiveVideoBroadcastActivity activity) {
        this.overlayHost = controllerHolder;
        this.activity = activity;
        this.isHost = isHost;
        SurfaceRenderer surfaceRenderer = new SurfaceRenderer();
        surfaceRenderer.lock = new Object();
        surfaceRenderer.game = this;
        surfaceRenderer.renderThread = new RenderThread(this);
        this.sessionHandler = surfaceRenderer;
        GameBoard board = new GameBoard();
        // -1 lies below any valid index, so the board starts with nothing selected.
        board.selectedIndex = -1;
        board.controller = this;
        ActivityBinding binding = new ActivityBinding(2);
        binding.activity = activity;
        board.activityBinding = binding;
        CandyCellAnimator animator = new CandyCellAnimator();
        // The candy animations read this controller from data.
        animator.data = this;
        board.animator = animator;
        this.board = board;
        GameDialogController dialogController = new GameDialogController();
        // Stays null until a dialog is created; ClickHandler kind 0 dismisses whatever this holds.
        dialogController.dialog = null;
        dialogController.host = this;
        this.gameDialog = dialogController;
        BoardController boardCtl = new BoardController();
        boardCtl.context = this;
        this.itemList = boardCtl;
        MatchStateCodec codec = new MatchStateCodec();
        // Twenty keys, one per codec field, all distinct and sharing one prefix; renaming one
        // changes the key used for that value.
        codec.valueAKey = "ca_mtc";
        codec.valueBKey = "ca_shc";
        codec.valueCKey = "ca_svc";
        codec.valueDKey = "ca_wrc";
        codec.valueFKey = "ca_gmc";
        codec.scoreKey = "ca_sco";
        codec.valueGKey = "ca_bgc";
        codec.valueHKey = "ca_kei";
        codec.valueIKey = "ca_kcl";
        codec.posKey = "ca_til";
        codec.upgradeTypeKey = "ca_ttp";
        codec.topKey = "ca_nti";
        codec.bottomKey = "ca_ati";
        codec.countsKey = "ca_crl";
        codec.timeKey = "ca_pti";
        codec.levelKey = "ca_pmc";
        codec.comboKey = "ca_tsc";
        codec.labelKey = "ca_lin";
        codec.minKey = "ca_ssi";
        codec.maxKey = "ca_sdi";
        codec.app = this;
        this.matchState = codec;
        SpecialPieceRules rules = new SpecialPieceRules();
        ArrayList<PieceKind> pieceKinds = new ArrayList<>();
        // rules holds this same ArrayList, so the four adds below land in its list, in that order.
        rules.pieceKinds = pieceKinds;
        rules.controller = this;
        pieceKinds.add(PieceKind.COLOR_BOMB);
        pieceKinds.add(PieceKind.WRAPPED);
        pieceKinds.add(PieceKind.STRIPED_HORIZONTAL);
        pieceKinds.add(PieceKind.STRIPED_VERTICAL);
        this.specialPieces = rules;
        BitmapCache cache = new BitmapCache();
        cache.lastUsedTimes = new HashMap<>();
        cache.skin = "img_pale_circle";
        cache.game = this;
        this.imageLoader = cache;
        EffectEngine engine = new EffectEngine();
        // The engine has two separate monitors: lock, and stateLock, which OverlayTask takes to
        // set stopped.
        engine.lock = new Object();
        engine.entries = new ArrayList<>();
        engine.lookup = new HashMap<>();
        engine.stateLock = new Object();
        engine.registry = new HashMap<>();
        engine.cache = new HashMap<>();
        engine.extras = new HashMap<>();
        engine.controller = this;
        engine.random = new Random();
        this.effectEngine = engine;
        ParticleBuilder builder = new ParticleBuilder();
        // Color.argb packs alpha 200 of 255 with a light grey; this one value is shared by the
        // stroke, alternate stroke and glow stroke paints.
        int lineColor = Color.argb(200, 240, 240, 240);
        builder.accentColor = Color.argb(220, 144, 255, 255);
        builder.lightAccentColor = Color.argb(220, 214, 255, 255);
        // The builder's counts, in the order its fields stand: a match burst is particleCount frames.
        builder.firstStyle = EffectEngine.FIRST_STYLE;
        builder.repeatCount = 28;
        builder.secondStyle = EffectEngine.SECOND_STYLE;
        builder.size = 14;
        builder.thirdStyle = EffectEngine.THIRD_STYLE;
        builder.offset = 10;
        builder.fourthStyle = EffectEngine.FOURTH_STYLE;
        builder.steps = 18;
        builder.fifthStyle = EffectEngine.FIFTH_STYLE;
        builder.itemCount = 14;
        builder.sixthStyle = EffectEngine.SIXTH_STYLE;
        builder.particleCount = 21;
        builder.seventhStyle = EffectEngine.SEVENTH_STYLE;
        // initLock is kept in a local as well, so the synchronized block below locks the very
        // object the builder holds.
        Object initLock = builder.initLock = new Object();
        builder.host = this;
        builder.cache = cache;
        ParticleRenderer particleRenderer = new ParticleRenderer();
        particleRenderer.lock = new Object();
        particleRenderer.owner = this;
        particleRenderer.serializable = new Random();
        builder.layout = particleRenderer;
        builder.random = new Random();
        try {
            // The paints are built once, guarded by initLock
            if (!builder.initialized) {
                synchronized (initLock) {
                    // The second check inside the lock stops a thread that waited on initLock from
                    // building the paints again.
                    if (!builder.initialized) {
                        builder.paints = new PaintSet();
                        // One blur filter of radius 16 is shared by the glow stroke, outer glow
                        // and inner glow paints.
                        BlurMaskFilter filter = new BlurMaskFilter(16.0F, BlurMaskFilter.Blur.NORMAL);
                        builder.paints.outerPath = new Path();
                        builder.paints.innerPath = new Path();
                        builder.paints.borderPath = new Path();
                        builder.paints.strokePaint = new Paint();
                        Paint strokePaint = builder.paints.strokePaint;
                        Paint.Style stroke = Paint.Style.STROKE;
                        strokePaint.setStyle(stroke);
                        builder.paints.strokePaint.setColor(lineColor);
                        builder.paints.altStrokePaint = new Paint();
                        builder.paints.altStrokePaint.setStyle(stroke);
                        builder.paints.altStrokePaint.setColor(lineColor);
                        builder.paints.fillPaint = new Paint();
                        // -1 is 0xFFFFFFFF, opaque white.
                        builder.paints.fillPaint.setColor(-1);
                        Paint fillPaint = builder.paints.fillPaint;
                        Paint.Style fill = Paint.Style.FILL;
                        fillPaint.setStyle(fill);
                        builder.paints.glowStrokePaint = new Paint();
                        PaintSet paints1 = builder.paints;
                        // Paint.set copies every setting of the white fill paint; the calls after
                        // it must follow the copy, or it would undo the glow stroke's own colour,
                        // style, join, cap and blur.
                        paints1.glowStrokePaint.set(paints1.fillPaint);
                        builder.paints.glowStrokePaint.setColor(lineColor);
                        builder.paints.glowStrokePaint.setStyle(stroke);
                        builder.paints.glowStrokePaint.setStrokeJoin(Paint.Join.ROUND);
                        builder.paints.glowStrokePaint.setStrokeCap(Paint.Cap.ROUND);
                        builder.paints.glowStrokePaint.setMaskFilter(filter);
                        builder.paints.outerStrokePaint = new Paint();
                        builder.paints.outerStrokePaint.setColor(-1);
                        builder.paints.outerStrokePaint.setStyle(stroke);
                        builder.paints.outerGlowPaint = new Paint();
                        PaintSet paints2 = builder.paints;
                        paints2.outerGlowPaint.set(paints2.outerStrokePaint);
                        builder.paints.outerGlowPaint.setStyle(fill);
                        // Alpha 96 of 255 leaves these glows about 38 percent opaque.
                        builder.paints.outerGlowPaint.setColor(Color.argb(96, 224, 224, 224));
                        builder.paints.outerGlowPaint.setMaskFilter(filter);
                        builder.paints.innerStrokePaint = new Paint();
                        builder.paints.innerStrokePaint.setColor(-1);
                        builder.paints.innerStrokePaint.setStyle(stroke);
                        builder.paints.innerGlowPaint = new Paint();
                        PaintSet paints3 = builder.paints;
                        paints3.innerGlowPaint.set(paints3.innerStrokePaint);
                        builder.paints.innerGlowPaint.setStyle(fill);
                        builder.paints.innerGlowPaint.setColor(Color.argb(96, 224, 224, 224));
                        builder.paints.innerGlowPaint.setMaskFilter(filter);
                        builder.paints.borderPaint = new Paint();
                        builder.paints.borderPaint.setColor(-1);
                        builder.paints.borderPaint.setStyle(stroke);
                        builder.paints.bitmapPaint = new Paint();
                        // With dithering and bitmap filtering off, scaled bitmaps are sampled
                        // without smoothing.
                        builder.paints.bitmapPaint.setDither(false);
                        builder.paints.bitmapPaint.setFilterBitmap(false);
                        // Set only after every paint is in place; if a step above throws, it stays
                        // false and the catch below takes over.
                        builder.initialized = true;
                    }
                }
            }
        } catch (Exception exception) {
            // The error is logged and construction goes on, so the controller is still built when
            // paint setup fails.
            CrashReporter.instance.logError(exception, true);
        }
        this.paintStyles = builder;
        SoundController sounds = new SoundController(5);
        sounds.controller = this;
        // "audio" is the value of Context.AUDIO_SERVICE, so the cast to AudioManager holds.
        sounds.audioManager = (AudioManager) this.activity.getSystemService("audio");
        sounds.soundPlayer = new SoundPlayer(this.activity);
        this.audioController = sounds;
        MatchScreen screen = new MatchScreen();
        screen.host = this;
        this.matchScreen = screen;
        CustomLevelDialog setup = new CustomLevelDialog();
        setup.presenter = this;
        // Becomes the first text of the settings dialog's count field, as for the SV setup.
        PhaseFlags flags = new PhaseFlags();
        flags.count = 20;
        setup.settings = flags;
        setup.levelStore = new LevelManager(activity);
        this.setupDialog = setup;
        // The swap processor's collections all start empty; stateLock and threadLock are separate
        // monitors.
        GameConstants processor = new GameConstants();
        processor.game = this;
        processor.random = new Random();
        processor.stateLock = new Object();
        processor.threadLock = new Object();
        processor.pendingActions = new HashMap();
        processor.spawnedTiles = new HashMap();
        processor.replacedTiles = new HashMap();
        processor.upgradedTiles = new HashMap();
        processor.animations = new ArrayList();
        this.processor = processor;
        this.animator = new BoardAnimator();
        this.progress = new GameProgress();
    }

    /**
     * Ends the level's transition: the listener (EventRelay kind 6, made when none is given) slides
     * out a pending move and sends the board to the room.
     */
    public final void finishTransition(EventRelay listener) {
        if (listener == null) {
            listener = new EventRelay(this, 6);
        }
        listener.onFinished();
    }

    /**
     * Both calls reach the same GameOverlayController through a chain of holder fields; the cast
     * fails if that extra object is of any other type, and previewView must be a ViewGroup.
     */
    public final void clearViews() {
        ControllerHolder holder = this.overlayHost;
        ((GameOverlayController) holder.options.panel.layoutHost.extra).clearGameViews((ViewGroup) holder.previewView);
        ((GameOverlayController) holder.options.panel.layoutHost.extra).clearGameViews(this.gameDialog.rootView);
    }

    /**
     * Channel 0 is marked not busy before the task runs, so the task already sees the channel
     * free; a null task only frees the channel. The channels list must hold at least one entry.
     */
    public final void completeTask(Task task) {
        ((ChannelState) this.overlayHost.options.panel.mediaCache.channels.get(0)).busy = false;
        if (task != null) {
            task.runTask();
        }
    }

    /**
     * Both branches end in stopRender; a non-host first takes the preview view out of whatever
     * parent holds it, skipping that step when the view is null or unattached.
     */
    public final void release() {
        if (this.isHost) {
            this.sessionHandler.stopRender();
        } else {
            View previewView = this.overlayHost.previewView;
            if (!(previewView == null || previewView.getParent() == null)) {
                ((ViewGroup) this.overlayHost.previewView.getParent()).removeView(this.overlayHost.previewView);
            }
            this.sessionHandler.stopRender();
        }
    }
}
