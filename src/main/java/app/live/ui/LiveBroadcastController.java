/*
 * Builds the helper objects of a live broadcast game session, owns them and releases them. The
 * constructor creates each helper and points it back at this controller (as game, owner, host,
 * context or similar), so the helpers share state through it. The setup dialog gets a default
 * level of 50 and a PhaseFlags count of 20. removeOverlays clears game views from the preview view
 * and from the overlay panel's delegate. release detaches the board renderer and, when the
 * controller is not embedded, removes the preview view from its parent.
 */
package app.live.ui;

import app.broadcast.ui.ControllerHolder;
import app.bubble.BoardRenderer;
import app.bubble.EventRelay;
import app.bubble2.BoardController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.SceneController;
import app.game.PhaseFlags;
import app.game2.BoardState;
import app.gifts.GameHandler;
import app.gifts.LevelManager;
import app.levels.BitmapCache;
import app.levels.BoardLayout;
import app.levels.CallHolder;
import app.levels.DragController;
import app.levels.LevelPicker;
import app.levels.SyncManager;
import app.levels.TurnCodec;
import app.live.overlay.ReactionOverlay;
import app.media2.SoundPlayer;
import app.ui3.GameOverlayController;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

public final class LiveBroadcastController {
    /**
     * The constructor does not set this field, so it stays null until something else assigns it.
     */
    public BoardState boardState;
    public final CallHolder statsTracker;
    public final BoardLayout recorder;
    public final app.live2.LiveBroadcastController playbackPanel;
    public final app.live2.LiveBroadcastController overlayPanel;
    public final SceneController audioManager;
    public final BoardController streamer;
    public final EventRelay publisher;
    public final GameHandler navigator;
    public final DragController cameraController;
    public final GameSetupDialog dialogs;
    // The task handler holding the game's open view dialog (dismissDialog closes it).
    public app.ui3.TaskHandler dialogController;
    public final LiveVideoBroadcastActivity activity;
    public final ControllerHolder holder;
    public final TurnCodec eventSink;
    /**
     * When true, release leaves the holder's preview view attached to its parent.
     */
    public final boolean embedded;
    // Read by the survivor surface view when its surface goes: the renderer's grid is emptied
    // only when this is set; nothing sets it, so the grid is kept.
    public boolean clearOnDestroy;
    public final EngineHolder controls;
    public final BitmapCache audioMixer;
    /**
     * These are created inline, so session, overlay and presenter already exist before the
     * constructor body runs.
     */
    public final game.GameSession session = new game.GameSession();
    public boolean interactive;
    public final overlay.GameOverlay overlay = new overlay.GameOverlay();
    public final app.render.ListPresenter presenter = new app.render.ListPresenter();

    public LiveBroadcastController(ControllerHolder outerInstance, boolean embedded, LiveVideoBroadcastActivity activity2) {
        this.holder = outerInstance;
        this.activity = activity2;
        this.embedded = embedded;
        GameSetupDialog gameSetupDialog = new GameSetupDialog();
        // Default setup values are level 50 on the dialog and a count of 20 in its PhaseFlags; the
        // confirm dialog shows this count in its count label.
        gameSetupDialog.level = 50;
        gameSetupDialog.controller = this;
        PhaseFlags phaseFlags = new PhaseFlags();
        phaseFlags.count = 20;
        gameSetupDialog.settings = phaseFlags;
        LevelPicker levelPicker = new LevelPicker();
        levelPicker.game = this;
        // LevelManager code 4 receives the activity. The LevelPicker that wraps it becomes the
        // dialog's holder, whose moveSelection the dialog buttons call.
        LevelManager priorityController2 = new LevelManager(4);
        priorityController2.activity = activity2;
        levelPicker.host = priorityController2;
        gameSetupDialog.holder = levelPicker;
        this.dialogs = gameSetupDialog;
        EngineHolder eventSender = new EngineHolder();
        eventSender.dialog = null;
        eventSender.owner = this;
        this.controls = eventSender;
        GameHandler gameStateManager = new GameHandler(13);
        gameStateManager.owner = this;
        this.navigator = gameStateManager;
        this.recorder = new BoardLayout(this);
        BitmapCache bitmapProcessor2 = new BitmapCache();
        bitmapProcessor2.context = this;
        this.audioMixer = bitmapProcessor2;
        app.live2.LiveBroadcastController renderer2 = new app.live2.LiveBroadcastController();
        renderer2.host = this;
        this.overlayPanel = renderer2;
        DragController cameraManager = new DragController();
        cameraManager.gameContext = this;
        this.cameraController = cameraManager;
        BoardController streamManager2 = new BoardController();
        // Each board controller gets its own fresh lock object.
        streamManager2.lock = new Object();
        streamManager2.context = this;
        this.streamer = streamManager2;
        EventRelay messageHandler = new EventRelay(22);
        messageHandler.target = new SyncManager(this);
        this.publisher = messageHandler;
        // release() casts playbackPanel.delegate to app.live2.LiveBroadcastController and playbackPanel.host to TurnCodec,
        // so those types must stay as wired here.
        app.live2.LiveBroadcastController reactionOverlay3 = new app.live2.LiveBroadcastController();
        app.live2.LiveBroadcastController reactionOverlay4 = new app.live2.LiveBroadcastController();
        // The inner panel points back to this controller and hosts a ReactionOverlay. The outer
        // panel wraps it as its delegate and hosts a TurnCodec, which is a separate instance from
        // eventSink.
        reactionOverlay4.delegate = this;
        reactionOverlay4.host = new ReactionOverlay(this);
        reactionOverlay3.delegate = reactionOverlay4;
        TurnCodec renderer3 = new TurnCodec();
        renderer3.game = this;
        reactionOverlay3.host = renderer3;
        this.playbackPanel = reactionOverlay3;
        SceneController priorityController3 = new SceneController(7);
        priorityController3.container = this;
        // "audio" is the name of Android's audio system service, and that is why the result can be
        // cast to AudioManager.
        priorityController3.context = (AudioManager) activity2.getSystemService("audio");
        priorityController3.owner = new SoundPlayer(activity2);
        this.audioManager = priorityController3;
        CallHolder callManager2 = new CallHolder();
        callManager2.host = this;
        this.statsTracker = callManager2;
        TurnCodec headerManager = new TurnCodec();
        headerManager.game = this;
        this.eventSink = headerManager;
    }

    public final void removeOverlays() {
        ControllerHolder outChannel = this.holder;
        // Errors here are logged with false, unlike the true passed everywhere else in this class.
        try {
            ((GameOverlayController) outChannel.options.panel.layoutHost.extra).clearGameViews((ViewGroup) outChannel.previewView);
            ((GameOverlayController) outChannel.options.panel.layoutHost.extra).clearGameViews((ViewGroup) this.overlayPanel.delegate);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, false);
        }
    }

    public final void release() {
        // An embedded controller leaves the preview view where it is. Otherwise the view is
        // removed only while it still has a parent, so a second release does not fail on it.
        if (!this.embedded) {
            ControllerHolder outChannel = this.holder;
            View view = outChannel.previewView;
            if (view != null && view.getParent() != null) {
                ((ViewGroup) outChannel.previewView.getParent()).removeView(outChannel.previewView);
            }
        }
        BoardLayout storageWriter = this.recorder;
        LiveBroadcastController rendererTrigger = storageWriter.game;
        try {
            BoardRenderer renderer2 = storageWriter.renderer;
            // The renderer is null-checked and then cleared after detaching, so calling release
            // twice detaches the surface only once.
            if (renderer2 != null) {
                renderer2.detachSurface(true);
                storageWriter.renderer = null;
                SceneController playbackSync = rendererTrigger.audioManager;
                // These getClass() calls only dereference and cast; a null audioManager or a
                // playbackPanel wired with other types throws here and is caught by the logger
                // below.
                playbackSync.getClass();
                app.live2.LiveBroadcastController channelRegistry = rendererTrigger.playbackPanel;
                ((app.live2.LiveBroadcastController) channelRegistry.delegate).getClass();
                ((TurnCodec) channelRegistry.host).getClass();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }
}
