/*
 * Routes callbacks from several UI and media interfaces into one class whose fixed mode picks the
 * behavior. In onValueChanged, a switch change saves a notification, beauty or story preference.
 * In onCompleted(long), a pending EditSession is marked canceled. Static helpers read stream
 * volume from the system AudioManager, scale a WebRTC AudioTrack's volume by the user's volume
 * setting, and build TileTag pieces from a variant index and a BlockType. A shared instance is
 * created on first use with mode 13, and the other interface methods have empty bodies.
 */
package R;

import android.content.Context;
import android.media.AudioManager;
import android.util.LongSparseArray;

import alerts.AlertManager;
import appcontext.AlertConfig;
import app.ui4.AppSession;
import app.ui4.PrefsHolder;
import app.ui4.StorySettings;
import app.streaming.mux.TaskHandler;
import app.callback.BeautyPhotoDialog;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CheckValidator;
import app.live.overlay.EditSession;
import app.live.overlay.ReactionOverlay;
import app.ui2.TitleBarController;
import app.deviceinfo.CrashReporter;

import java.util.Random;

import org.webrtc.AudioTrack;

/**
 * One object implements every listener, and each instance's mode decides which branch of the
 * switch-based callbacks runs, so two instances with different modes react differently to the same
 * call.
 */
public final class AppCallbacks implements app.net2.ProfileActions, app.ui4.ProgressListener, CheckValidator, app.bubble2.ItemSource, app.bubble2.EventCallback, app.ui3.QueueCallback, app.media2.MediaResultListener, app.live.ui.ValueChangeListener {
    /**
     * Filled by getInstance on first use; nothing here clears it.
     */
    public static AppCallbacks instance;
    /**
     * Fixed at construction and read by onValueChanged and onCompleted(long) to choose a branch.
     */
    public final int mode;

    @Override
    public void onAction() {
    }

    @Override
    public void onCompleted(boolean z) {
    }

    /**
     * Saves the new checked state under the key tied to this mode, as the text "true" or "false",
     * and every branch that returns gives false, even after a logged failure. Case order does not
     * affect matching: mode 3 still reaches case 3 although it follows default. Any other unlisted
     * mode, such as 13 from getInstance, writes the story-visit key in default.
     */
    @Override
    public boolean onValueChanged(String key, boolean isChecked) {
        switch (this.mode) {
            case 16:
                try {
                    PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_ALERTS", String.valueOf(isChecked));
                    // Registration with the alert manager happens only when alerts are switched
                    // on; switching off just stores "false".
                    if (isChecked) {
                        // The cast throws when the task handler's context is not a MainActivity.
                        // The inner catch logs it and skips registration, and the preference
                        // written above stays saved.
                        try {
                            ((MainActivity) TaskHandler.getInstance().context).getClass();
                            ((AlertManager) MainActivity.holder.notifier).register(AlertConfig.create());
                        } catch (Exception e2) {
                            CrashReporter.instance.logError(e2, true);
                        }
                    }
                    return false;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return false;
                }
            case 17:
                // Modes 17 to 22 each write one key without a try block, so a store failure
                // reaches the caller instead of being logged.
                PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_INSIDE_ALERTS", String.valueOf(isChecked));
                return false;
            case 18:
                PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_GROUPS", String.valueOf(isChecked));
                return false;
            case 19:
                PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_LIVE_STREAMS", String.valueOf(isChecked));
                return false;
            case 20:
                PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_STORIES", String.valueOf(isChecked));
                return false;
            case 21:
                PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_EMOJI_REACTIONS", String.valueOf(isChecked));
                return false;
            case 22:
                PrefsHolder.getInstance().appParams.cache.store.putString("NOTIFY_INVITATIONS", String.valueOf(isChecked));
                return false;
            case 23: {
                // The static flag changes before the write, so the in-memory value is updated even
                // when saving fails. This case writes to the holder's own store rather than
                // through appParams, and logs failures with false as the second argument.
                BeautyPhotoDialog.sharedFlag = isChecked;
                PrefsHolder prefsHolder = PrefsHolder.getInstance();
                prefsHolder.getClass();
                try {
                    prefsHolder.store.putString("BEAUTY_FILTER", isChecked ? "true" : "false");
                } catch (Exception e4) {
                    CrashReporter.instance.logError(e4, false);
                }
                return false;
            }
            case 24:
                try {
                    PrefsHolder.getInstance().storyParams.cache.store.putString("STORY_SHOW_STORIES", String.valueOf(isChecked));
                    // Asks the title bar to refresh once the story visibility preference is saved;
                    // skipped if the write threw.
                    TitleBarController.getInstance().scheduleUpdate(false);
                    return false;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return false;
                }
            default:
                try {
                    // The key passes through StorySettings.storyKey before use, unlike the fixed
                    // keys of the other branches.
                    PrefsHolder.getInstance().storyParams.cache.store.putString(StorySettings.storyKey("STORY_SHOW_MYSTORY_VISITS"), String.valueOf(isChecked));
                    return false;
                } catch (Exception e3) {
                    CrashReporter.instance.logError(e3, true);
                    return false;
                }
            case 3:
                // Mode 3 only changes a shared in-memory setting; nothing is written to
                // preferences.
                app.ui3.BroadcastSettingsDialog.sharedSettings.enabled = isChecked;
                return false;
        }
    }

    @Override
    public void onActionFailed() {
    }

    @Override
    public void onEvent(TaskHandler taskHandler) {
    }

    @Override
    public void onValueSet(int i) {
    }

    @Override
    public void accept(app.ui3.OverlayItem overlayItem) {
    }

    /**
     * Both branches do the same thing: the EditSession stored under callbackId in the overlay's
     * LongSparseArray is flagged canceled. An unknown id changes nothing, and exceptions,
     * including a target that is not a LongSparseArray, are logged.
     */
    @Override
    public void onCompleted(long callbackId) {
        switch (this.mode) {
            case 1:
                try {
                    ReactionOverlay reactionOverlay = ReactionOverlay.getInstance();
                    // Lookup and flag write happen under the overlay's monitor, so they are
                    // ordered with any other code that locks the same ReactionOverlay instance.
                    synchronized (reactionOverlay) {
                        EditSession entry = (EditSession) ((LongSparseArray) reactionOverlay.target).get(callbackId);
                        if (entry != null) {
                            entry.canceled = true;
                        }
                    }
                    return;
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                    return;
                }
            default:
                try {
                    ReactionOverlay reactionOverlay2 = ReactionOverlay.getInstance();
                    synchronized (reactionOverlay2) {
                        EditSession entry2 = (EditSession) ((LongSparseArray) reactionOverlay2.target).get(callbackId);
                        if (entry2 != null) {
                            entry2.canceled = true;
                        }
                    }
                    return;
                } catch (Exception e2) {
                    CrashReporter.instance.logError(e2, true);
                    return;
                }
        }
    }

    private final void releaseResources() {
    }

    // The stream's current and highest volume index, as the audio manager reports them.
    public final int getStreamVolume(Context context, int stream) {
        // "audio" is the value of Context.AUDIO_SERVICE, so this obtains the system AudioManager.
        return ((AudioManager) context.getSystemService("audio")).getStreamVolume(stream);
    }

    public final int getStreamMaxVolume(Context context, int stream) {
        return ((AudioManager) context.getSystemService("audio")).getStreamMaxVolume(stream);
    }

    /**
     * Sets the track to d divided by the stream's maximum index, times the user's volume level.
     * For d = 5, a maximum of 15 and a level of 3, that gives 5 / 15 * 3 = 1.0. A null or disposed
     * track is left alone.
     */
    public static void setTrackVolume(Context context, AudioTrack audioTrack, int stream, double d) {
        if (audioTrack != null) {
            double scaledVolume = d / ((AudioManager) context.getSystemService("audio")).getStreamMaxVolume(stream)
                    * AppSession.instance.userProfile.getSettings().getVolumeLevel().intValue();
            double volume = 0.0d;
            // Only the lower end is clamped, to 0; results above 1.0 pass through unchanged.
            if (scaledVolume < 0.0d) {
                scaledVolume = 0.0d;
            }
            // Stream 0 with d exactly 1.0 mutes the track, leaving volume at 0.0 whatever the
            // scaled value was; every other combination uses the scaled value.
            if (stream != 0 || d != 1.0d) {
                volume = scaledVolume;
            }
            if (!audioTrack.isDisposed()) {
                audioTrack.setVolume(volume);
            }
        }
    }

    /**
     * Builds a TileTag from a variant index and a shape. The index chooses the values stored in
     * counts and resId and is also copied into rows. The shape chooses the grid of 0/1 cells, one
     * inner array per row. For example, shape C with index 2 gives a single row {1, 1, 1} and a
     * two-element counts array.
     */
    public static app.ui3.TileTag createPiece(app.ui3.BlockType shape, int i) {
        int[] ids;
        app.ui3.TileTag piece = new app.ui3.TileTag();
        int resId = -1;
        // -1 picks a random variant
        if (i == -1) {
            // nextInt(8) yields 0 to 7, so a random pick always lands on one of the eight defined
            // variants.
            i = new Random().nextInt(8);
        }
        piece.rows = i;
        if (i == 0) {
            ids = new int[]{2131231327, 2131231328, 2131231329};
            resId = 2131231299;
        } else if (i == 1) {
            ids = new int[]{2131231323, 2131231324, 2131231325, 2131231326};
            resId = 2131231300;
        } else if (i == 2) {
            ids = new int[]{2131231341, 2131231342};
            resId = 2131231301;
        } else if (i == 3) {
            ids = new int[]{2131231314, 2131231315, 2131231316};
            resId = 2131231302;
        } else if (i == 4) {
            ids = new int[]{2131231318, 2131231319, 2131231320, 2131231321, 2131231322};
            resId = 2131231303;
        } else if (i == 5) {
            ids = new int[]{2131231335, 2131231336, 2131231337, 2131231338, 2131231339};
            resId = 2131231304;
        } else if (i == 6) {
            ids = new int[]{2131231330, 2131231331, 2131231332, 2131231333, 2131231334};
            resId = 2131231305;
        } else if (i == 7) {
            // Variant 7 reuses the first three counts values of variant 6, with a different resId.
            ids = new int[]{2131231330, 2131231331, 2131231332};
            resId = 2131231306;
        } else {
            // Any index outside 0 to 7, other than -1, leaves counts null and resId at -1, while
            // rows still records the given index.
            ids = null;
        }
        piece.counts = ids;
        // Shapes are compared with equals on each listed constant, so a null shape, or one
        // matching no branch, leaves grid as the TileTag constructor set it.
        if (app.ui3.BlockType.A.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1, 0}, new int[]{0, 1, 1}};
        } else if (app.ui3.BlockType.B.equals(shape)) {
            piece.grid = new int[][]{new int[]{0, 1}, new int[]{1, 1}, new int[]{1, 0}};
        } else if (app.ui3.BlockType.C.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1, 1}};
        } else if (app.ui3.BlockType.D.equals(shape)) {
            piece.grid = new int[][]{new int[]{1}, new int[]{1}, new int[]{1}};
        } else if (app.ui3.BlockType.E.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 0}, new int[]{1, 1}};
        } else if (app.ui3.BlockType.F.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1, 1, 1}};
        } else if (app.ui3.BlockType.G.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1, 1, 1, 1}};
        } else if (app.ui3.BlockType.H.equals(shape)) {
            piece.grid = new int[][]{new int[]{1}, new int[]{1}, new int[]{1}, new int[]{1}};
        } else if (app.ui3.BlockType.I.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1, 1}, new int[]{0, 0, 1}, new int[]{0, 0, 1}};
        } else if (app.ui3.BlockType.J.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1}};
        } else if (app.ui3.BlockType.K.equals(shape)) {
            piece.grid = new int[][]{new int[]{1}, new int[]{1}};
        } else if (app.ui3.BlockType.L.equals(shape)) {
            piece.grid = new int[][]{new int[]{1}};
        } else if (app.ui3.BlockType.M.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1}, new int[]{1, 1}};
        } else if (app.ui3.BlockType.N.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{1, 0}};
        } else if (app.ui3.BlockType.O.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1, 1}, new int[]{0, 1, 0}};
        } else if (app.ui3.BlockType.P.equals(shape)) {
            piece.grid = new int[][]{new int[]{0, 1}, new int[]{1, 0}};
        } else if (app.ui3.BlockType.R.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 0, 0}, new int[]{0, 1, 0}, new int[]{0, 0, 1}};
        } else if (app.ui3.BlockType.S.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 0, 0}, new int[]{1, 0, 0}, new int[]{1, 1, 1}};
        } else if (app.ui3.BlockType.T.equals(shape)) {
            piece.grid = new int[][]{new int[]{0, 1, 1}, new int[]{1, 1, 0}};
        } else if (app.ui3.BlockType.U.equals(shape)) {
            piece.grid = new int[][]{new int[]{0, 1}, new int[]{1, 1}};
        } else if (app.ui3.BlockType.V.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 0}, new int[]{1, 0}, new int[]{1, 1}};
        } else if (app.ui3.BlockType.Y.equals(shape)) {
            piece.grid = new int[][]{new int[]{1, 1}, new int[]{0, 1}, new int[]{0, 1}};
        }
        piece.resId = resId;
        piece.stats = shape;
        return piece;
    }

    /**
     * Creates the shared instance with mode 13 on the first call. With that mode, onValueChanged
     * writes the story-visit key and onCompleted(long) takes its default branch.
     */
    public static AppCallbacks getInstance() {
        if (instance == null) {
            instance = new AppCallbacks(13);
        }
        return instance;
    }

    private final void resetState() {
    }

    private final void handleLevel(int i) {
    }

    private final void handleIndex(int i) {
    }

    private final void refreshView() {
    }

    private final void syncSettings() {
    }

    private final void updateBadge() {
    }

    private final void stopPlayback() {
    }

    private final void hideOverlay() {
    }

    private final void showOverlay() {
    }

    public AppCallbacks(int mode) {
        this.mode = mode;
    }
}
