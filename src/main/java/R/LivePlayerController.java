/*
 * Controls playback for one live room tile. start fills the pending slot from a LiveRoom and
 * passes it to startPlayback, which frees any old player, sets up cookies and audio routing, and
 * calls setupPlayer. setupPlayer builds either an ExoPlayer bound to a StyledPlayerView or a
 * WebRTC renderer session. Most methods read currentSlot first and fall back to pendingSlot, while
 * start and setHidden work only on pendingSlot. savedVolume, the static volumeBoosted flag and the
 * system AudioManager carry audio state between calls, and endSession undoes routing and releases
 * both slots.
 */
package R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.model.ItemPayload;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.UserProfile2;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.webrtc.AudioTrack;

import app.net2.ResultListener;
import app.ui.StickerManager;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.storage.ImageLoader;
import app.gifts.ActionDispatcher;
import app.broadcast.VideoRendererRegistry;
import app.call.StreamStarter;
import app.call2.CallSession;
import app.streaming.mux.TaskHandler;
import app.extractor.ExtractorSupplier;

/**
 * Drives one live tile. It keeps a current and a pending VideoItemState; a room in WebRTC mode
 * plays through an RTC renderer, any other through ExoPlayer. It also builds and handles gift-list requests
 * 89 and 90.
 */
public final class LivePlayerController implements ResultListener {
    /**
     * Audio mode that restoreAudio puts back; -2 means none was saved and skips that step.
     */
    public final int savedAudioMode;
    /**
     * Set true by setupPlayer only while the controller is not initialized, and false at the start
     * of endSession.
     */
    public boolean playing;
    /**
     * Reset to -1 before each new player is set up, so no earlier state carries over.
     */
    public int lastPlaybackState;
    /**
     * One-shot guard: showGiftPrompt runs its body at most once per controller.
     */
    public boolean giftDialogShown;
    public final Object lock;
    /**
     * Set by start. While true, applyBufferingState does nothing, setupPlayer leaves playing
     * false, startRtc passes no external connection and showGiftPrompt sends no request.
     */
    public boolean initialized;
    /**
     * Room id from start; WebRTC release detaches the renderer by this id.
     */
    public Long sessionId;
    public boolean preparing;
    /**
     * -1 marks nothing saved. setMuted and configureAudioRouting store into it; restoreAudio and
     * unmuting read it back.
     */
    public float savedVolume;
    /**
     * Static, so the voice-call adjustment in configureAudioRouting happens once per process, not
     * once per controller.
     */
    public static boolean volumeBoosted;
    public VideoItemState currentSlot;
    /**
     * Filled by start with a new VideoItemState for each room.
     */
    public VideoItemState pendingSlot;
    public Long lastCheckTime;
    public Long lastSwitchTime;
    public final Long retryDelayMs;
    public LiveVideoBroadcastActivity activity;
    /**
     * Gets playback and peer statistics. releaseSlot clears it whenever it frees a player.
     */
    public ActionDispatcher statsCallback;
    /**
     * Shared by all player controllers, created on first use and installed as the process-wide
     * default cookie handler.
     */
    public static CookieManager cookieManager;

    /**
     * Skips when the controller was started, has no current slot or surface, has no activity, or
     * the tile is open. A muted slot with retry set is checked again after 2000 ms through a
     * DelayedAction; otherwise the buffering spinner is turned off, 0 being ExoPlayer's never-show
     * setting.
     */
    public static void applyBufferingState(LivePlayerController controller, boolean retry) {
        if (controller.initialized) {
            return;
        }
        VideoItemState slot = controller.currentSlot;
        if (slot == null || slot.surface == null) {
            return;
        }
        if (controller.activity == null) {
            return;
        }
        if (slot.owner.isOpen()) {
            return;
        }
        VideoItemState s = controller.currentSlot;
        if (s.muted && retry) {
            controller.activity.getHandler().postDelayed(new DelayedAction(controller, 1), 2000L);
        } else {
            StyledPlayerView view = s.surface instanceof StyledPlayerView ? (StyledPlayerView) s.surface : null;
            view.setShowBuffering(0);
        }
    }

    /**
     * Builds a live ExoPlayer for url with the given renderers factory, parsing through
     * ExtractorSupplier. The player is set to play when ready but is not prepared here;
     * setupPlayer calls prepare after it attaches listeners.
     */
    public static ExoPlayer createExoPlayer(Context context, DefaultRenderersFactory factory, String url) {
        Uri uri = Uri.parse(url);
        MediaItem item = new MediaItem.Builder().setUri(uri).build();
        ExtractorSupplier extractors = new ExtractorSupplier();
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(context, extractors);
        MediaSource source = mediaSourceFactory.createMediaSource(item);
        DefaultLivePlaybackSpeedControl speedControl = (new DefaultLivePlaybackSpeedControl.Builder()).build();
        // Buffers of 100 ms minimum, 200 ms maximum and 100 ms before starting or resuming keep
        // very little media queued, so playback stays near the live edge.
        LoadControl loadControl = (new DefaultLoadControl.Builder()).setBufferDurationsMs(100, 200, 100, 100).build();
        ExoPlayer player = new ExoPlayer.Builder(context, factory, mediaSourceFactory).setLivePlaybackSpeedControl(speedControl).setLoadControl(loadControl).build();
        player.setMediaSource(source);
        player.setPlayWhenReady(true);
        return player;
    }

    /**
     * Both timestamps start at creation time, and savedVolume starts at its -1 sentinel.
     */
    public LivePlayerController() {
        this.savedVolume = -1.0F;
        this.currentSlot = null;
        this.pendingSlot = null;
        this.lastCheckTime = DateUtils.currentTimeMillis();
        this.lastSwitchTime = DateUtils.currentTimeMillis();
        this.retryDelayMs = 2000L;
        this.savedAudioMode = -2;
        this.playing = false;
        this.lastPlaybackState = -1;
        this.giftDialogShown = false;
        this.statsCallback = null;
        this.lock = new Object();
    }

    /**
     * Captures the frame of the current slot, or of the pending one when there is no current, and
     * hands it to callback. Returns false when there is no slot, the tile is open, the surface is
     * null or the view is neither a SurfaceView nor a TextureView. half halves both screen sides,
     * for example 1080x1920 becomes 540x960.
     */
    public final boolean captureFrame(boolean half, LoadCallback callback) {
        Bitmap bitmap4;
        boolean success = false;

        VideoItemState slot = this.currentSlot;
        if (slot == null) {
            slot = this.pendingSlot;
        }

        if (slot != null && !slot.owner.isOpen() && slot.surface != null) {
            View renderView = slot.owner.getSurfaceView();

            // A StyledPlayerView draws into an inner surface view, and that inner view is what
            // gets copied.
            if (renderView instanceof StyledPlayerView) {
                renderView = ((StyledPlayerView) renderView).getVideoSurfaceView();
            } else if (!(renderView instanceof CustomSurfaceViewRenderer)) {
                renderView = null;
            }

            Point screenSize = AppUtils.getScreenSize(this.activity);

            int desiredWidth;
            int desiredHeight;
            if (half) {
                desiredWidth = screenSize.x / 2;
                desiredHeight = screenSize.y / 2;
            } else {
                desiredWidth = screenSize.x;
                desiredHeight = screenSize.y;
            }

            if (renderView instanceof SurfaceView) {
                SurfaceView surfaceView = (SurfaceView) renderView;
                Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);

                if (surfaceView.getHolder().getSurface().isValid()) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    PixelCopyCallback copyCallback = new PixelCopyCallback(callback, bitmap);
                    // PixelCopy runs asynchronously: true is returned at once, and the bitmap
                    // reaches callback later on the main thread through PixelCopyCallback.
                    PixelCopy.request(surfaceView, bitmap, copyCallback, handler);
                    success = true;
                    return success;
                }

                // Fall back to reading the GL frame buffer at the main activity's size
                TaskHandler taskHandler = TaskHandler.getInstance();
                MainActivity mainActivity = (MainActivity) taskHandler.context;
                Point mainSize = AppUtils.getScreenSize(mainActivity);
                int width = mainSize.x;
                int height = mainSize.y;

                // This path reads the whole frame buffer at the main activity's screen size, so
                // half has no effect here.
                int totalPixels = width * height;

                try {
                    IntBuffer pixelBuffer = IntBuffer.allocate(totalPixels);
                    GLES20.glReadPixels(0, 0, width, height, 6408, 5121, pixelBuffer);
                    int[] pixelArray = new int[totalPixels];
                    int[] buffer = pixelBuffer.array();

                    // GL rows start at the bottom, so flip them vertically
                    int row;
                    int col;
                    for (row = 0; row < height; ++row) {
                        for (col = 0; col < width; ++col) {
                            int pixel = buffer[row * width + col];
                            // Swaps the lowest and third bytes and keeps the other two, for
                            // example 0x11223344 becomes 0x11443322; the row index is mirrored so
                            // the top row comes first.
                            pixelArray[(height - row - 1) * width + col] = (pixel & 0xff00ff00) | ((pixel << 16) & 0x00ff0000) | ((pixel >> 16) & 0xff);
                        }
                    }

                    bitmap4 = Bitmap.createBitmap(pixelArray, width, height, Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, false);
                    bitmap4 = null;
                }

                // This path reports true even when the read failed and callback gets null.
                callback.onSuccesfull(bitmap4);
                return true;
            }

            if (renderView instanceof TextureView) {
                TextureView textureView = (TextureView) renderView;
                // TextureView copies at once, scaled to the desired size; a null bitmap means
                // nothing was available and gives false.
                bitmap4 = textureView.getBitmap(desiredWidth, desiredHeight);

                if (bitmap4 != null) {
                    callback.onSuccesfull(bitmap4);
                    return true;
                }

                return false;
            }

            return false;
        }

        return false;
    }

    /**
     * Stops this controller: sends command 402 with empty text while a current slot exists,
     * restores audio, then releases the current and pending slots with delay set. The server
     * notice has its own try, so a failure there still lets audio and players be released.
     */
    public final void endSession() {
        try {
            this.playing = false;

            try {
                if (this.currentSlot != null) {
                    ChatCommandHandler chatManager = this.activity.screen.chatCommandHandler;
                    chatManager.sendToServer(chatManager.screen.session.getUserId(), "", 402);
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, false);
            }

            try {
                this.preparing = false;
                this.restoreAudio();

                VideoItemState currentSlot = this.currentSlot;
                this.releaseSlot(currentSlot, true);
                releaseSlot(pendingSlot, true);

            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Puts back the saved player volume only when one was saved and the current player sits at 0,
     * so a level changed since is left alone. If this part throws, the method returns before the
     * audio mode step.
     */
    public final void restoreAudio() {
        try {
            if (this.savedVolume != -1.0F) {
                VideoItemState slot = this.currentSlot;
                if (slot != null) {
                    Player currentPlayer = slot.player;
                    if (currentPlayer != null && currentPlayer.getVolume() == 0.0F) {
                        this.currentSlot.player.setVolume(this.savedVolume);
                    }
                }
            }
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
            return;
        }

        int mode = this.savedAudioMode;

        if (mode != -2) {
            try {
                AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
                boolean headsetOn = audioManager.isWiredHeadsetOn();
                boolean bluetoothOn = audioManager.isBluetoothA2dpOn();
                // The speakerphone is on only when neither a wired headset nor Bluetooth A2DP
                // output is connected.
                audioManager.setSpeakerphoneOn(!headsetOn && !bluetoothOn);
                audioManager.setMode(mode);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    /**
     * Routes audio to the speaker unless a headset is present. In WebRTC mode it also adjusts
     * the voice-call volume once, then saves the music stream volume.
     */
    public final void configureAudioRouting() {
        try {
            AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);

            boolean headsetOn = audioManager.isWiredHeadsetOn();
            boolean bluetoothOn = audioManager.isBluetoothA2dpOn();
            audioManager.setSpeakerphoneOn(!headsetOn && !bluetoothOn);

            LiveVideoBroadcastActivity liveActivity = this.activity;
            audioManager.isMusicActive();
            ArrayList players = liveActivity.sessions;

            if (players != null) {
                try {
                    if (players.size() > 0) {
                        for (Object item : players) {
                            LivePlayerController controller = (LivePlayerController) item;
                            VideoItemState current = controller.currentSlot;
                            if (current != null && current.player != null) {
                                break;
                            }

                            VideoItemState pending = controller.pendingSlot;
                            if (pending != null && pending.player != null) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }
            }

            // Once per process, scale the voice-call volume to the music volume when it is lower
            if (this.activity.webRtcMode && !volumeBoosted) {
                volumeBoosted = true;

                int currentVol = AppCallbacks.getInstance().getStreamVolume(this.activity, 3);
                int currentValue = AppCallbacks.getInstance().getStreamVolume(this.activity, 0);

                if (currentVol > currentValue) {
                    int maxVol = AppCallbacks.getInstance().getStreamMaxVolume(this.activity, 3);
                    int maxValue = AppCallbacks.getInstance().getStreamMaxVolume(this.activity, 0);

                    // Maps the music level onto the voice scale: music at 10 of 15 with a voice
                    // maximum of 5 gives 5 / 15 × 10 = 3.33, rounded to 3.
                    double ratio = (double) maxValue / maxVol;
                    double newValue = ratio * currentVol;
                    int newValueInt = (int) Math.round(newValue);

                    audioManager.setStreamVolume(0, newValueInt, 0);
                }
            }

            // Stores the music stream level as a volume index; setMuted and restoreAudio reuse
            // this value later.
            this.savedVolume = (float) audioManager.getStreamVolume(3);
            audioManager.getStreamVolume(0);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Takes over a room: marks the controller initialized, frees any earlier pending player
     * without delay, then builds a fresh pending slot from the room and starts playback. The stats
     * dispatcher is assigned after that release because releaseSlot clears it.
     */
    public final void start(LiveVideoBroadcastActivity activity, LiveRoom member, ActionDispatcher stats) {
        this.initialized = true;
        this.sessionId = member.getId();
        this.activity = activity;

        releaseSlot(this.pendingSlot, false);
        this.statsCallback = stats;

        this.pendingSlot = new VideoItemState();
        this.pendingSlot.position = member.getId();

        VideoItemState slot = this.pendingSlot;
        slot.owner = member;
        slot.surface = member.getSurfaceView();

        // A room without a subtitle uses its id as text; the CDN lookup below is keyed by this
        // value.
        if (AppUtils.isEmpty(member.getSubtitle())) {
            member.setSubtitle(String.valueOf(member.getId()));
        }

        // title holds the stream URL that setupPlayer passes to ExoPlayer; url holds the CDN
        // address.
        this.pendingSlot.title = member.getStreamUrl();
        this.pendingSlot.url = AppSession.instance.userProfile.getStreamConfig().getCdnUrl(member.getSubtitle());

        slot = this.pendingSlot;
        // paused is set before playback begins, so showGiftPrompt sends no gift request for this
        // slot.
        slot.paused = true;
        this.startPlayback(slot);
    }

    /**
     * When both slots exist, the pending slot's player and source win because they are read last.
     * A WebRTC source is muted through its audio track volume, a player through its own gain.
     */
    public final void setMuted(boolean muted) {
        CallSession source = null;
        Player player = null;

        if (this.currentSlot != null) {
            VideoItemState currentSlot = this.currentSlot;
            player = currentSlot.player;
            source = currentSlot.source;
        }

        if (this.pendingSlot != null) {
            VideoItemState pending = this.pendingSlot;
            player = pending.player;
            source = pending.source;
        }

        if (source != null) {
            if (muted) {
                AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);

                // The music level is saved before muting so unmuting can return to it.
                float streamVolume = audioManager.getStreamVolume(3);
                this.savedVolume = streamVolume;

                audioManager.getStreamVolume(0);
            }

            LiveVideoBroadcastActivity act = this.activity;
            AudioTrack trackTmp = source.audioTrack;

            double volume;
            if (muted) {
                volume = 0.0D;
            } else {
                volume = Math.round(this.savedVolume);
            }
            // The track volume is set on stream 3 through AppCallbacks, then the method returns,
            // so the player path below is not used.
            AppCallbacks.getInstance().setTrackVolume(act, trackTmp, 3, volume);

            return;
        }

        if (player != null) {
            if (muted) {
                this.savedVolume = player.getVolume();
                player.setVolume(0.0F);
            } else {
                float prev = this.savedVolume;
                // With no saved volume the player keeps its current gain.
                if (prev != -1.0F) {
                    player.setVolume(prev);
                }
            }
        }
    }

    /**
     * open=true hides the surface and, outside WebRTC mode, detaches the player from the view without
     * stopping it. open=false shows the view, keeps the screen on, reattaches the player and seeks
     * to the default position, which for live media is the live edge.
     */
    public final void setHidden(boolean open) {
        try {
            // Other methods read this open flag: captureFrame, startPlayback and
            // applyBufferingState skip open tiles.
            this.pendingSlot.owner.setOpen(open);

            if (open) {
                this.pendingSlot.surface.setVisibility(View.GONE);

                if (!this.activity.webRtcMode) {
                    View view;

                    if (this.pendingSlot.surface instanceof StyledPlayerView) {
                        view = this.pendingSlot.surface;
                    } else {
                        view = null;
                    }

                    StyledPlayerView styledPlayerView = (StyledPlayerView) view;
                    // Detaching keeps the player decoding while no view shows it.
                    styledPlayerView.setPlayer(null);
                }
            } else {
                VideoItemState slot = this.pendingSlot;
                slot.surface.setVisibility(View.VISIBLE);
                slot.surface.setKeepScreenOn(true);

                if (!this.activity.webRtcMode) {
                    View surface = this.pendingSlot.surface;
                    StyledPlayerView styledPlayerView;

                    if (surface instanceof StyledPlayerView) {
                        styledPlayerView = (StyledPlayerView) surface;
                    } else {
                        styledPlayerView = null;
                    }

                    styledPlayerView.setPlayer(this.pendingSlot.player);
                    // Seeking drops whatever played while the tile was hidden.
                    this.pendingSlot.player.seekToDefaultPosition();
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Readies a slot and starts it. Any old player in the slot is released first, ExoPlayer mode
     * gets the shared cookie handler, a tile that is not open is shown and kept awake, and audio
     * is routed before setupPlayer creates the player.
     */
    public final void startPlayback(VideoItemState member) {
        try {
            this.releaseSlot(member, true);

            if (!this.activity.webRtcMode) {
                // Player traffic goes through the shared cookie manager; it is reinstalled only
                // when another handler has replaced it.
                if (cookieManager == null) {
                    cookieManager = new CookieManager();
                    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
                }

                CookieHandler currentHandler = CookieHandler.getDefault();
                if (currentHandler != cookieManager) {
                    CookieHandler.setDefault(cookieManager);
                }
            }

            if (!member.owner.isOpen()) {
                member.surface.setVisibility(View.VISIBLE);
                member.surface.setKeepScreenOn(true);
            }
            this.configureAudioRouting();
            this.setupPlayer(member);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Creates the media pipeline for a slot. Outside WebRTC mode the player is bound to the slot's
     * StyledPlayerView when there is one, gets a state listener and, when a stats dispatcher is
     * set, an analytics listener, and is prepared last so the listeners see each state change.
     */
    public final void setupPlayer(VideoItemState member) {
        try {
            this.lastPlaybackState = -1;

            if (this.activity.webRtcMode) {
                startRtc(member);
            } else {
                DefaultRenderersFactory factory = new LiveRenderersFactory(this, this.activity);
                ExoPlayer player = createExoPlayer(this.activity, factory, member.title);
                member.player = player;

                if (member.surface != null) {
                    View view;

                    if (member.surface instanceof StyledPlayerView) {
                        view = member.surface;
                    } else {
                        view = null;
                    }

                    StyledPlayerView styledPlayerView = (StyledPlayerView) view;
                    styledPlayerView.setPlayer(player);
                }

                member.player.addListener(new PlayerStateListener(this, member));

                if (this.statsCallback != null) {
                    PlaybackStateListener listener = new PlaybackStateListener(this);
                    member.player.addAnalyticsListener(listener);
                }

                member.player.prepare();
            }

            // Only a controller that is not yet initialized is marked playing here.
            if (!this.initialized) {
                this.playing = true;
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Creates a WebRTC renderer session for the slot's CustomSurfaceViewRenderer and stores it as
     * the slot's source. A controller that is not initialized passes the StreamStarter stored
     * under RTC_EXT_CONN in the TaskHandler map; a started one passes null.
     */
    public final void startRtc(VideoItemState member) {
        try {
            CustomSurfaceViewRenderer renderer = (CustomSurfaceViewRenderer) member.surface;
            StreamStarter target = null;
            TaskHandler entry;
            if (!this.initialized) {
                entry = TaskHandler.getInstance();
                HashMap map = (HashMap) entry.target;
                target = (StreamStarter) map.get("RTC_EXT_CONN");
            }

            VideoRendererRegistry registry = VideoRendererRegistry.getInstance();

            ActivityActionHandler callbacks =
                    new ActivityActionHandler(this, member, 10);

            CallSession session = registry.createRenderer(target, renderer, member, callbacks);
            member.source = session;
            ActionDispatcher dispatcher = statsCallback;
            // Forwards peer statistics to the same dispatcher the player path uses.
            session.peer.statsTimer.dispatcher = dispatcher;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * WebRTC mode detaches by sessionId whatever the slot holds. A player is stopped, then released, and
     * release still runs when stop throws. A null slot is ignored.
     */
    public final void releaseSlot(VideoItemState slot, boolean delay) {
        if (slot != null) {
            try {
                if (this.activity.webRtcMode) {
                    VideoRendererRegistry.getInstance().detachRenderer(this.sessionId, delay);
                } else {
                    Player player = slot.player;
                    if (player != null) {
                        try {
                            player.stop();
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, false);
                        }
                        slot.player.release();

                        // With statsCallback cleared, the next setupPlayer adds no analytics
                        // listener until start sets a dispatcher again.
                        slot.player = null;
                        slot.surface = null;
                        statsCallback = null;
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * WebRTC mode attaches the renderer to the current slot, else the pending one. A player is detached from
     * the old view before it is bound to the new one, so only one view renders it.
     */
    public final void setRenderView(View view) {
        if (this.activity.webRtcMode) {
            VideoItemState current = this.currentSlot;
            if (current != null) {
                current.source.attachRenderer((CustomSurfaceViewRenderer) view);
            } else {
                VideoItemState pending = this.pendingSlot;
                if (pending != null) {
                    pending.source.attachRenderer((CustomSurfaceViewRenderer) view);
                }
            }
        } else {
            VideoItemState slot = this.currentSlot;
            if (slot == null) {
                slot = this.pendingSlot;
            }

            // Without a current slot it falls back to the pending one, as captureFrame does.
            View surface = slot.surface;
            if (surface != null && surface instanceof StyledPlayerView) {
                ((StyledPlayerView) surface).setPlayer(null);
            }

            StyledPlayerView player = (StyledPlayerView) view;
            player.setPlayer(slot.player);
            // Recording the new view lets the next swap, hide or release act on it.
            slot.surface = view;
        }
    }

    /**
     * Runs once per controller. It creates the broadcast screen if needed and hides a view. When
     * the controller is not initialized, a current slot exists and the member is not paused, it
     * marks the member paused and starts gift task 89 with type player. If the screen is still
     * null, the guard stays unset and a later call can try again.
     */
    public final void showGiftPrompt(VideoItemState member) {
        if (this.activity.screen == null) {
            this.activity.createScreen();
        }

        if (this.activity.screen != null && !this.giftDialogShown) {
            this.giftDialogShown = true;
            this.preparing = false;

            this.activity.findViewById(2131362517).setVisibility(View.GONE);

            try {
                if (!this.initialized) {
                    if (!member.paused) {
                        if (this.currentSlot != null) {
                            member.paused = true;

                            TaskHandler entry = TaskHandler.getInstance();
                            MainActivity mainActivity = (MainActivity) entry.context;

                            ImageLoader loader = (ImageLoader) MainActivity.appState.giftLoader;
                            // Task id 89 and "player" come back in onPreExecute as taskId and
                            // params[0].
                            loader.execute(this, 89, false, "player");
                        }
                    }
                }
            } catch (Exception ex) {
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    @Override
    public final String onPreExecute(MainActivity activity, int taskId, Object... params) {
        if (taskId == 89) {
            String groupCodes = StickerManager.standardGroupKey +
                    "_" + StickerManager.jsonGroupKey + "_" + StickerManager.svgaGroupKey;

            ImageLoader cache = (ImageLoader) MainActivity.appState.priceStore;
            // The total that onPostExecute stored from an earlier task-89 result.
            String price = cache.get("STANDARD_GIFT_TOTAL_PRICE");

            String query = "&groupCodes=" + groupCodes +
                    "&totalPrice=" + price;

            StringBuilder builder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953123, new Object[0], builder, "?gender=");
            return builder.append(AppSession.instance.currentUser.getGender())
                    .append("&type=")
                    .append(params[0])
                    .append(query)
                    .toString();
        }

        if (taskId == 90) {
            StringBuilder builder = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953128, new Object[0], builder, "?type=");
            return builder.append(params[0]).toString();
        }

        return null;
    }

    @Override
    public final void onPostExecute(MainActivity activity, int taskId, ItemPayload result) {
        if (result.isEnabled() && taskId == 89 && this.activity.screen != null) {
            TreeMap params = app.json.AppUtils.parseDataMap(result.getExtras());
            UserProfile2[] standardGifts = null;
            UserProfile2[] jsonGifts = null;
            UserProfile2[] svgaGifts = null;

            if (params != null) {
                standardGifts = (UserProfile2[]) params.get(StickerManager.standardGroupKey);
                jsonGifts = (UserProfile2[]) params.get(StickerManager.jsonGroupKey);
                svgaGifts = (UserProfile2[]) params.get(StickerManager.svgaGroupKey);
            }

            GameCallbacks callback = new GameCallbacks(this, 11);

            StickerManager manager;
            UserProfile2 tmp;

            // STANDARD gifts
            if (standardGifts != null) {
                ImageLoader cache = (ImageLoader) MainActivity.appState.priceStore;

                int total = 0;
                try {
                    // Adds up numeric prices, for example "5", "abc", "10" give 15; if parsing
                    // throws, the partial sum is still stored.
                    for (UserProfile2 g : standardGifts) {
                        String priceStr = g.getCity();

                        if (priceStr != null && AppUtils.isNumeric(priceStr)) {
                            total = total + Integer.parseInt(priceStr);
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.instance.logError(e, true);
                }

                // Stored under the key onPreExecute reads, so the next task-89 request sends this
                // total.
                cache.put("STANDARD_GIFT_TOTAL_PRICE", String.valueOf(total));

                manager = StickerManager.INSTANCE;
                manager.saveStandardGifts(standardGifts);

                this.activity.screen.showEmoticonButton();
            } else {
                manager = StickerManager.INSTANCE;
                if (manager.loadStandardGifts() == null) {
                    // A placeholder profile carries only the group key, set as its name.
                    tmp = new UserProfile2(0);
                    tmp.setName(StickerManager.standardGroupKey);
                    manager.requestGiftGroup(callback, tmp);
                } else {
                    this.activity.screen.showEmoticonButton();
                }
            }

            // JSON gifts
            if (jsonGifts != null) {
                manager = StickerManager.INSTANCE;
                manager.saveJsonGifts(jsonGifts);

                this.activity.screen.showEmoticonButton();
            } else {
                manager = StickerManager.INSTANCE;
                if (manager.loadJsonGifts() == null) {
                    tmp = new UserProfile2(0);
                    tmp.setName(StickerManager.jsonGroupKey);
                    manager.requestGiftGroup(callback, tmp);
                } else {
                    this.activity.screen.showEmoticonButton();
                }
            }

            // SVGA gifts
            if (svgaGifts != null) {
                manager = StickerManager.INSTANCE;
                manager.saveSvgaGifts(svgaGifts);

                this.activity.screen.showEmoticonButton();
            } else {
                manager = StickerManager.INSTANCE;
                if (manager.loadSvgaGifts() == null) {
                    tmp = new UserProfile2(0);
                    tmp.setName(StickerManager.svgaGroupKey);
                    manager.requestGiftGroup(callback, tmp);
                } else {
                    this.activity.screen.showEmoticonButton();
                }
            }

            // Runs once after all three groups, whatever happened to each.
            this.activity.screen.setupPublisherView();
        }
    }
}
