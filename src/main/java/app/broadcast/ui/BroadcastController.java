/*
 * Builds and owns one game session for the live broadcast activity. The constructor creates the
 * helpers (setup dialog, board controller, handlers, renderers, sound player, stream state) and
 * gives each a back-reference to this controller, so they reach one another through its public
 * fields. ControllerHolder lazily creates at most one instance with isPreview true and one with
 * false, each under its lock. removeViews detaches the game overlay views and stopSession shuts
 * down the running board engine; both log exceptions to CrashReporter instead of throwing.
 */
package app.broadcast.ui;

import app.bubble.BubbleBoardController;
import app.bubble.BoardRenderer;
import app.bubble.BubbleAnimator;
import app.bubble.LevelPicker;
import app.bubble.EventRelay;
import app.bubble.GameSyncTask;
import app.bubble.SoundPlayer;
import app.bubble.SpriteFrameLoader;
import app.bubble.StorageKeys;
import app.deviceinfo.CrashReporter;
import app.game.BoardState;
import app.game.PhaseFlags;
import app.gifts.GameHandler;
import app.gifts.LevelManager;
import app.ui2.GalbeRioRenderer;
import app.ui3.GameOverlayController;
import app.ui3.TaskHandler;

import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;

import java.util.HashMap;

public final class BroadcastController
{
    public final LiveVideoBroadcastActivity activity;
    /**
     * True for the preview instance; stopSession removes the owner's preview view only when this
     * is false.
     */
    public final boolean isPreview;
    public final GameSyncTask streamBinding;
    /** The BS setup dialog, which SessionController.showModeDialog shows. */
    public final CoinDialogController setupDialog;
    public final BubbleAnimator activityRef;
    /**
     * The only non-final field of this class; the constructor leaves it null.
     */
    public BoardState stateHolder;
    public final BoardController screen;
    public final EventRelay messageRouter;
    public final BubbleBoardController sessionHolder;
    public final TaskHandler viewCoordinator;
    public final SpriteFrameLoader eventHandler;
    public final GameHandler bridge;
    public final GameHandler pendingActions;
    public final SoundPlayer audioController;
    public final GalbeRioRenderer timerController;
    public final StreamState streamState;
    public final ControllerHolder owner;
    // The help popup's view (PopupShowTask sets it); its close button hides it.
    public final app.overlay.GameHost.Overlay helpPanel = new app.overlay.GameHost.Overlay();
    // The device's vibrator, for the preview's short pulse (GameHandler.vibrate).
    public final android.os.Vibrator vibrator;

    /**
     * Creates each helper, hands it this controller right after creating it, and stores it in its
     * final field.
     */
    public BroadcastController(ControllerHolder controllerHolder, boolean flag, LiveVideoBroadcastActivity livevideobroadcastactivity)
    {
        super();
        owner = controllerHolder;
        activity = livevideobroadcastactivity;
        vibrator = (android.os.Vibrator) livevideobroadcastactivity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        isPreview = flag;
        CoinDialogController dynamicImageFetcher = new CoinDialogController();
        // The setup dialog starts with a bet amount of 50.
        dynamicImageFetcher.betAmount = 50;
        dynamicImageFetcher.session = this;
        // Becomes the first text of the settings dialog's count field, as for the SV setup.
        dynamicImageFetcher.initialSettings = new PhaseFlags();
        dynamicImageFetcher.initialSettings.count = 20;
        dynamicImageFetcher.sceneView = new LevelPicker();
        dynamicImageFetcher.sceneView.broadcastController = this;
        // The level picker gets its own LevelManager, bound to the same activity.
        dynamicImageFetcher.sceneView.levelManager = new LevelManager(1);
        dynamicImageFetcher.sceneView.levelManager.activity = livevideobroadcastactivity;
        setupDialog = dynamicImageFetcher;
        BoardController boardController= new BoardController();
        boardController.dialog = null;
        boardController.session = this;
        screen = boardController;
        GameHandler bridgeHandler = new GameHandler(9);
        bridgeHandler.owner = this;
        bridge = bridgeHandler;
        sessionHolder = new BubbleBoardController(this);
        SpriteFrameLoader spriteFrameLoader = new SpriteFrameLoader();
        spriteFrameLoader.config = this;
        eventHandler = spriteFrameLoader;
        TaskHandler taskHandler = new TaskHandler(13);
        taskHandler.holder = this;
        viewCoordinator = taskHandler;
        GameHandler gameHandler = new GameHandler(10);
        gameHandler.primary = new HashMap();
        gameHandler.owner = this;
        pendingActions = gameHandler;
        // The relay forwards to a StorageKeys whose BubbleAnimator is a different instance from
        // the activityRef created below.
        EventRelay callbackRouter = new EventRelay(0);
        StorageKeys immortalityManager = new StorageKeys();
        immortalityManager.context = this;
        BubbleAnimator virtualMachine = new BubbleAnimator();
        virtualMachine.gameContext = this;
        immortalityManager.animator = virtualMachine;
        callbackRouter.target = immortalityManager;
        messageRouter = callbackRouter;
        timerController = new GalbeRioRenderer(this);
        SoundPlayer soundController = new SoundPlayer();
        soundController.config = this;
        // "audio" is the value of Context.AUDIO_SERVICE, so this is the system AudioManager.
        AudioManager audiomanager = (AudioManager)livevideobroadcastactivity.getSystemService("audio");
        soundController.audioManager = audiomanager;
        // The fully qualified name selects the media2 SoundPlayer, which is then wrapped by the
        // app.bubble SoundPlayer stored in audioController.
        app.media2.SoundPlayer soundplayer = new app.media2.SoundPlayer(livevideobroadcastactivity);
        soundController.soundEngine = soundplayer;
        audioController = soundController;
        streamState = new StreamState();
        streamState.player = this;
        activityRef = new BubbleAnimator();
        activityRef.gameContext = this;
        streamBinding = new GameSyncTask();
        streamBinding.context = this;
    }

    /**
     * Uses the session's GameOverlayController to clear the game views from the owner's preview
     * view and from the task handler's target. A null anywhere in that chain, or an extra of
     * another type, throws and is only logged. If the first clear throws, the second one is
     * skipped.
     */
    public final void removeViews()
    {
        try
        {
            ((GameOverlayController)owner.options.panel.layoutHost.extra).clearGameViews((ViewGroup)owner.previewView);
            ((GameOverlayController)owner.options.panel.layoutHost.extra).clearGameViews((ViewGroup)viewCoordinator.target);
            return;
        }
        catch(Exception exception)
        {
            CrashReporter.instance.logError(exception, false);
        }
    }

    /**
     * Detaches the preview view when this is the live instance, then shuts the board engine down
     * if one is running and clears the renderer's effects.
     */
    public final void stopSession()
    {
        if (!isPreview)
        {
            View view = owner.previewView;
            // Both checks are needed because removeView is called on the parent, so a view that
            // was never attached, or was already removed, is skipped.
            if (view != null && view.getParent() != null)
            {
                ((ViewGroup)owner.previewView.getParent()).removeView(owner.previewView);
            }
        }
        // The sound and timer helpers are read from the board controller's config, not from this
        // directly.
        BubbleBoardController layout = sessionHolder;
        BroadcastController controller = layout.config;
        try
        {
            BoardRenderer renderer = layout.engine;
            if (renderer != null)
            {
                // The engine is set to null right after shutdown, so a second call finds no
                // renderer and ends without clearing effects again.
                renderer.shutdown(true);
                layout.engine = null;
                // getClass() is called only so that it throws when the sound player or the
                // renderer's scratchMat is null, or when scratchMat is not a BubbleAnimator;
                // control then goes to the catch before clearEffects runs.
                controller.audioController.getClass();
                GalbeRioRenderer avatarCaptureAnimator = controller.timerController;
                ((BubbleAnimator)avatarCaptureAnimator.scratchMat).getClass();
                avatarCaptureAnimator.clearEffects();
                return;
            }
        }
        catch(Exception exception)
        {
            CrashReporter.instance.logError(exception, true);
        }
    }
}
