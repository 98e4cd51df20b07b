/*
 * Runs a broadcaster's live stream in one of two modes, chosen by liveActivity.webRtcMode: an RTMP
 * path that drives an SrsPublisher bound to the camera preview view, and a WebRTC path that goes
 * through VideoRendererRegistry and RtcManager. init binds the activity, room and preview view,
 * then calls startPreview, which builds the publisher or attaches the local viewer;
 * startPublishing then starts sending, sets up audio routing and schedules a repeating timer task
 * every 2000 ms. The server call goes through the ImageLoader as request 89: sendBroadcastRequest
 * starts it, onPreExecute builds its query and onPostExecute applies the returned room, while
 * stopPublishing may send request 90. The RTMP callbacks update connected and connectedTime under
 * connectionLock, and lock is held while the publisher is built.
 */
package R;

import app.net2.ResultListener;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Size;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import video.CameraSession;
import video.CaptureCallbacks;

import com.github.faucamp.simplertmp.RtmpHandler;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.custom.CustomSurfaceViewRenderer;
import com.mobile.eris.profile.UpdateUserFragment;

import app.streaming.mux.TaskHandler;

import app.face.EncodingVideoProcessor;

import app.json.MediaUtils;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import app.call.CodecPrefs;
import app.call.RtcManager;

import net.midezo.yasea.SrsCameraView;
import net.midezo.yasea.SrsEncodeHandler;
import net.midezo.yasea.SrsPublisher;
import net.midezo.yasea.SrsRecordHandler;


import org.json.JSONException;
import org.json.JSONObject;

import app.live.overlay.ReactionOverlay;

import app.broadcast.seats.BroadcastSeatManager;

import app.storage.ImageLoader;

import app.ui4.AppSession;
import app.ui4.LoadCallback;

import app.ui2.DispatchTimerTask;

import app.util2.StringMathUtils;

import app.deviceinfo.VersusRoundController;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.AppUtils;

import app.broadcast.VideoRendererRegistry;

/**
 * Listens for the results of server requests 89 and 90 and for the publisher's RTMP, record and
 * encode events. Only the connect, connecting, disconnect, frame-sent and video-bitrate callbacks
 * do anything; the others are empty.
 */
public final class BroadcastController implements ResultListener, RtmpHandler.RtmpListener, SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {
    public LiveVideoBroadcastActivity liveActivity;
    /**
     * The size the encoder sends. On RTMP, initPreviewSize sets it; in WebRTC mode,
     * startPublishing copies it from the current stats. startPublishing passes it to
     * setOutputResolution reversed, second then first.
     */
    public IntPair outputResolution;
    /**
     * Created only by startPreview on the RTMP path, so it stays null in WebRTC mode. Calls that
     * use it must first check webRtcMode or test it for null.
     */
    public SrsPublisher publisher = null;
    /**
     * Reset to 0 by both cancelTimer and startPublishing whenever the repeating timer is started
     * or dropped.
     */
    public long timerStart;
    /**
     * startPublishing reuses it while it is non-null. cancelTimer cancels it and nulls it, because
     * a cancelled java.util.Timer throws IllegalStateException on any later schedule.
     */
    public Timer reconnectTimer;
    /**
     * Wall-clock millis from DateUtils at the moment startPublishing schedules the timer.
     */
    public Long startTime = null;
    /**
     * Makes onRtmpConnected's write of connected plus connectedTime and onRtmpDisconnected's check
     * of them happen as whole steps.
     */
    public final Object connectionLock = new Object();
    /**
     * Time of the last RTMP connect; onRtmpDisconnected measures its 15-second grace period from
     * it.
     */
    public Long connectedTime;
    /**
     * Set true once request 89 returns an enabled payload; stopPublishing sends request 90 only
     * while this is true.
     */
    public boolean broadcastStarted;
    /**
     * The R.id.pubTxt view. It is cast to SrsCameraView on the RTMP path and to
     * CustomSurfaceViewRenderer in WebRTC mode, so its type must match the mode.
     */
    public View previewView;
    /**
     * Set by onRtmpConnected. Cleared by stopPublishing or by a disconnect outside the grace
     * period. init reads it to decide whether to pause first.
     */
    public boolean connected = false;
    /**
     * -2 is the "nothing saved" marker; restoreAudioMode and the unmute branch of enableEcho skip
     * setMode while it holds.
     */
    public int savedAudioMode = -2;
    /**
     * The camera preview size chosen by initPreviewSize. It is null when no camera was open then,
     * which blocks the overlay and changes how the resolution dialog preselects.
     */
    public IntPair previewResolution;
    /**
     * IntPair sizes offered by the resolution dialog. initPreviewSize fills it from the camera's
     * preview sizes; in WebRTC mode the first dialog open fills it from the supported sizes.
     */
    public ArrayList resolutions;
    /**
     * Set true only by onRtmpConnecting; a successful connect leaves it true, and only
     * stopPublishing clears it.
     */
    public boolean reconnecting;
    /**
     * The callback last given to startPublishing; its onComplete runs on every RTMP connect,
     * including reconnects.
     */
    public Refreshable statusCallback = null;
    /**
     * When true, startPreview skips starting the camera and sizing the preview, and
     * modifyAudioOnly hides or pauses the video.
     */
    public boolean audioOnly;
    // Whether the broadcaster's microphone is sent (setMicMuted keeps it).
    public boolean audioEnabled = true;
    /**
     * The room taken from the screen in init; onPreExecute reads isModeOne from it for the
     * protocol parameter.
     */
    public com.mobile.eris.model.LiveRoom currentStream;
    /**
     * The dialog created by the latest showResolutionDialog; a new one replaces it on each open.
     */
    public ResolutionPickerDialog resolutionDialog;
    /**
     * Held by startPreview while it picks the camera and builds and configures the publisher.
     */
    public final Object lock = new Object();
    /**
     * The overlay put on the camera frames once by attachTextureInterceptor. Its target is cast to
     * EncodingVideoProcessor to release the encoder.
     */
    public ReactionOverlay textureInterceptor;
    /**
     * -1 means no camera has been chosen yet. startPreview resets it on every call before reading
     * the saved setting.
     */
    public int cameraId = -1;
    // camera id -> true for a back-facing camera
    public static final HashMap cameraFacing = new HashMap();
    /**
     * Makes initPreviewSize run its body only once per controller, so later startPreview calls
     * keep the first sizes found.
     */
    public boolean resolutionsInitialized = false;
    /**
     * Null from the start of publishing until onRtmpFrameSent stamps the first frame sent.
     */
    public Long lastFrameSentTime;

    /**
     * When a quality was picked in the resolution dialog (qualityConfig is non-null), copies its
     * preview width, preview height and max bitrate onto the StreamConfig the user profile
     * returns; otherwise the profile's config is returned as it is. init clears qualityConfig, so
     * each init starts again from the profile values.
     */
    public static com.mobile.eris.model.StreamConfig getPreviewConfig() {
        com.mobile.eris.model.StreamConfig config = ResolutionPickerDialog.qualityConfig;
        com.mobile.eris.model.StreamConfig settings = AppSession.instance.userProfile.getStreamConfig();
        if (config != null) {
            settings.setPreviewWidth(config.getPreviewWidth());
            settings.setPreviewHeight(config.getPreviewHeight());
            settings.setMaxBitrate(config.getMaxBitrate());
        }
        return settings;
    }
    /**
     * Fills the shared cameraFacing map only while it is empty, adding each camera that faces
     * front or back. For example, a back camera 0 and a front camera 1 give {0=true, 1=false}. A
     * map that already has entries is never rescanned, and an exception ends the scan, keeping the
     * cameras found so far.
     */
    public static void loadCameraIds() {
        HashMap facings = cameraFacing;
        try {
            if(facings.size() == 0){
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0;i < numberOfCameras;i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK || cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        facings.put(i, cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK);
                    }
                }
            }
        }catch (Exception e){
            return;
        }
    }
    /**
     * Starts server request 89 with this object as listener. The values after "broadcaster" are
     * passed by position, and onPreExecute appends items[0..11] in that same order, so reordering
     * arguments changes which query key each value lands under. String.valueOf turns a null
     * blockedCountry or comment into the text "null".
     */
    public final void sendBroadcastRequest(boolean privateStream, Integer blockedCountry, String allowedGender, String allowedCountry, String sharingGroup, boolean isPaid, boolean blackListed, boolean blockMedia,
                                           Long comment, String extraStream, boolean playlistSelect){
        try {
            ((MainActivity) TaskHandler.getInstance().context).getClass();
            ((ImageLoader) MainActivity.appState.activityRef).execute(this, 89, false,
                    "broadcaster", String.valueOf(privateStream), allowedGender, allowedCountry, sharingGroup,
                    String.valueOf(blockedCountry), String.valueOf(isPaid), String.valueOf(comment), extraStream, String.valueOf(blackListed), String.valueOf(blockMedia), String.valueOf(playlistSelect));
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * In WebRTC mode the registry switches the camera. On RTMP, it finds the publisher's camera
     * among the cameraFacing keys and moves to the next id, wrapping to 0 at size-1: with two
     * cameras, 0 goes to 1 and 1 goes to 0. It then saves the new id as the selected-camera
     * setting, which startPreview reads back.
     */
    public final void switchCamera() {
        try {
            if(liveActivity.webRtcMode){
                VideoRendererRegistry.getInstance().switchCamera();
            }else {
                int cameraId = publisher.getCameraId();
                loadCameraIds();
                Iterator it = cameraFacing.keySet().iterator();
                // Stays -1 when the publisher's camera is not among the known ids, and then no
                // switch happens.
                int i = -1;
                while (it.hasNext()) {
                    Integer next = (Integer) it.next();
                    if (next == cameraId) {
                        i = next;
                        break;
                    }
                }
                if (i != -1) {
                    // move on to the next camera id, wrapping around to the first one
                    int nextCameraId = i == cameraFacing.size() - 1 ? 0 : i + 1;
                    // With a single camera, i is 0 and the next id is also 0, so this check skips
                    // a pointless switch and save.
                    if (nextCameraId != publisher.getCameraId()) {
                        publisher.switchCameraFace(nextCameraId);
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) MainActivity.appState.callback).putSetting(app.json.AppUtils2.getSelectedCameraAction(liveActivity.webRtcMode), String.valueOf(nextCameraId));
                    }
                }
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Installs the overlay only once, and only when overlays are enabled, a preview size is known
     * and the view is an SrsCameraView. In audio-only mode previewResolution can still be null,
     * and then nothing is attached.
     */
    public final void attachTextureInterceptor(){
        try {
            if (textureInterceptor == null && liveActivity.isOverlayEnabled() && previewResolution != null && this.previewView instanceof SrsCameraView) {
                SrsCameraView cameraView = (SrsCameraView) this.previewView;
                textureInterceptor = new ReactionOverlay(previewResolution);
                cameraView.setITextureInterceptor(textureInterceptor);
                cameraView.setMeasureCallback(new MeasureListener(this, cameraView));
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    // The seats layer of the activity's screen, as the face-effect session and the seat dialogs reach it.
    public final app.broadcast.seats.StreamSession getSeatManager() {
        return liveActivity.screen.getSeatManager();
    }

    /**
     * In WebRTC mode, muting saves the current audio mode and switches to mode 3
     * (MODE_IN_COMMUNICATION); unmuting puts back the saved mode, if one exists. The echo change
     * goes to the audio record, the listener gets the result with the given action, and the return
     * is 2 for mute or 4 otherwise, whether or not the change succeeded. On RTMP the publisher
     * handles the whole call and its value is returned. savedAudioMode is shared with
     * prepareAudio, so whichever saved last is what gets restored.
     */
    public final int enableEcho(boolean mute, int action, EchoCancellationListener echoCancellation) {
        boolean shared = liveActivity.screen.isShared();
        if(liveActivity.webRtcMode){
            boolean success = true;
            try {
                AudioManager audioManager = (AudioManager) liveActivity.getSystemService("audio");
                if (mute) {
                    savedAudioMode = audioManager.getMode();
                    audioManager.setMode(3);
                } else if (savedAudioMode != -2) {
                    audioManager.setMode(savedAudioMode);
                }
                VideoRendererRegistry registry = VideoRendererRegistry.getInstance();
                success = RtcManager.getInstance().audioModule.getAudioRecord().updateEcho(mute, shared);
                synchronized (registry) {
                }
            }catch (Exception e){
                CrashReporter.instance.logError(e, true);
                // If the audio path throws, the listener is still told success.
                success = true;
            }
            if (echoCancellation != null) {
                echoCancellation.onChanged(null, success, action);
            }
            return mute ? 2 : 4;
        }
        return publisher.enableDisableEcho(mute, shared, action, echoCancellation);
    }
    /**
     * WebRTC gives a new pair from the current target stats on each call. RTMP gives
     * previewResolution, which is null before initPreviewSize runs or when no camera was open.
     */
    public final IntPair getPreviewSize() {
        if(liveActivity.webRtcMode){
            return new IntPair(VideoRendererRegistry.getInstance().getCurrentStats().targetWidth, VideoRendererRegistry.getInstance().getCurrentStats().targetHeight);
        }
        return previewResolution;
    }
    /**
     * Binding the activity, room and preview view must come first, because startPreview reads
     * liveActivity and previewView. The preview is made visible unless audio-only, but it is never
     * hidden here.
     */
    public final void init(LiveVideoBroadcastActivity liveVideoBroadcastActivity, boolean stopIfConnected, boolean audioOnlyMode) {
        try {
            ResolutionPickerDialog.qualityConfig = null;
            audioOnly = audioOnlyMode;
            liveActivity = liveVideoBroadcastActivity;
            currentStream = liveVideoBroadcastActivity.screen.room;
            previewView = liveVideoBroadcastActivity.findViewById(R.id.pubTxt);
            if (previewView != null) {
                if (!audioOnlyMode) {
                    previewView.setVisibility(View.VISIBLE);
                }
                previewView.setKeepScreenOn(true);
            }
            // When asked, a live connection is stopped without request 90 before a new preview is
            // built over it.
            if (stopIfConnected && connected) {
                pauseBroadcast(false, false);
            }
            startPreview();
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * On RTMP, sets the preview's visibility and tells the publisher; the callback comes through
     * ActivityActionHandler with code 8. In WebRTC mode, it pauses or resumes the user's own
     * video, then reports success at once and refreshes the tiles. With a null callback, as
     * startPublishing passes, the tiles are not refreshed.
     */
    public final void modifyAudioOnly(boolean mode, final LoadCallback callback) {
        try {
            audioOnly = mode;
            if(!liveActivity.webRtcMode) {
                if (mode) {
                    previewView.setVisibility(View.GONE);
                } else {
                    previewView.setVisibility(View.VISIBLE);
                }
                publisher.modifyAudioOnlyMode(audioOnly, new ActivityActionHandler(this, callback, 8));
            }else {
                VideoRendererRegistry.getInstance()
                        .setVideoPaused(AppSession.instance.currentUser.getId(), audioOnly);
                if(callback != null) {
                    callback.onSuccesfull();
                    liveActivity.screen.layoutManager.refreshTiles();
                }
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Does nothing until init has set liveActivity. It stops publishing with mode false, so no
     * request 90 is sent, restores audio, and releases the overlay encoder, passing saveStream on.
     */
    public final void pauseBroadcast(boolean saveStream, boolean closeStream) {
        if (liveActivity != null) {
            stopPublishing(false, closeStream);
            restoreAudioMode();
            if (textureInterceptor != null) {
                ((EncodingVideoProcessor) textureInterceptor.target).releaseEncoder(saveStream);
            }
        }
    }
    // The shared media file the publisher mixes in (SharingController.startPlayback puts it on
    // MediaStack under its id) pauses and resumes there.
    public final void pauseMediaFile(int id) {
        net.midezo.yasea.MediaStack.getInstance().pauseMedia(id);
    }
    // Pauses the shared media file (SharingController keeps it on MediaStack under 9999593).
    public final void pauseSharing() {
        pauseMediaFile(9999593);
    }
    // Ends the filter drawn on the camera frames: the encoder's drawer is closed (released as given).
    public final void finishFilter(boolean released) {
        if (textureInterceptor != null) {
            ((EncodingVideoProcessor) textureInterceptor.target).releaseEncoder(released);
        }
    }
    // How long, in ms, a reconnect may run before the connection error is shown again.
    public final long getTimeout() {
        return 10000L;
    }
    // The stream's options: the resolution picker, the controller's one options dialog.
    public final void showOptions() {
        showResolutionDialog();
    }
    /**
     * Counterpart of pauseMediaFile: the publisher's media stack resumes the file stored under
     * this id.
     */
    public final void resumeMediaFile(int id) {
        net.midezo.yasea.MediaStack.getInstance().resumeMedia(id);
    }
    /**
     * Synchronized on the controller. In WebRTC mode, local video restarts on the current viewer,
     * if any. On RTMP, the publisher restarts and echo is set again unless the layout's
     * requestState is 4; for example, requestState 2 calls enableEcho(true, 2, null).
     */
    public final synchronized void restartPublishing() {
        try {
            if(liveActivity.webRtcMode){
                CaptureCallbacks videoRenderer = VideoRendererRegistry.getInstance().getCurrentViewer();
                if(videoRenderer != null) {
                    ((CameraSession) videoRenderer).startLocalVideo();
                }
            }else if (publisher != null) {
                publisher.restartBroadcasting(liveActivity);
                int followContent = liveActivity.screen.layoutManager.requestState;
                boolean echoEnabled = followContent != 4;
                if (echoEnabled) {
                    enableEcho(true, followContent, null);
                }
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Puts back the saved mode, if any, and routes sound to the speaker only when neither a wired
     * headset nor Bluetooth A2DP is on, then disconnects Bluetooth SCO. savedAudioMode is not
     * reset, so a later call restores that same mode again.
     */
    public final void restoreAudioMode() {
        if (liveActivity != null) {
            AudioManager audioManager = (AudioManager) liveActivity.getSystemService("audio");
            if (savedAudioMode != -2) {
                audioManager.setMode(savedAudioMode);
            }
            audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn());
            BluetoothScoManager.INSTANCE.disconnect();
        }
    }
    /**
     * Saves the current mode for restoreAudioMode, unmutes the microphone, applies the same
     * speaker rule and connects Bluetooth SCO. startPublishing calls it after the stream has
     * started.
     */
    public final void prepareAudio() {
        try {
            if (liveActivity != null) {
                AudioManager audioManager = (AudioManager) liveActivity.getSystemService("audio");
                savedAudioMode = audioManager.getMode();
                audioManager.setMicrophoneMute(false);
                audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn());
                BluetoothScoManager.INSTANCE.connect(liveActivity);
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * audioEnabled is recorded before either path runs, so it changes even when the audio module
     * or the publisher is null and nothing else is muted.
     */
    public final void setMicMuted(boolean mute) {
        audioEnabled = !mute;
        if(liveActivity.webRtcMode){
           VideoRendererRegistry.getInstance().getClass();
           if(RtcManager.getInstance().audioModule != null){
               RtcManager.getInstance().audioModule.setMicrophoneMute(mute);
           }
        }else if (publisher != null) {
            publisher.setStreamedMuted(mute);
        }
    }
    /**
     * Any fragment tagged "dialog" is removed in the same transaction, so only one dialog stays
     * shown. The preselected size is previewResolution if known; otherwise the open camera's
     * picture size, 720x480 when there is no camera or no parameters, or the session's target size
     * in WebRTC mode. An empty list gives a snackbar instead.
     */
    public final void showResolutionDialog(){
        try {
            FragmentTransaction ft = liveActivity.getSupportFragmentManager().beginTransaction();
            Fragment prev = liveActivity.getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // WebRTC mode has no initPreviewSize pass, so the sizes for the current camera are
            // loaded on the first open and then kept.
            if(resolutions == null && liveActivity.webRtcMode){
                resolutions = app.json.AppUtils2.getSupportedSizes(liveActivity, app.json.AppUtils2.getCurrentCameraId());
            }
            if (resolutions != null && resolutions.size() > 0) {
                resolutionDialog = new ResolutionPickerDialog();
                if (previewResolution != null) {
                    resolutionDialog.selectedWidth = previewResolution.first;
                    resolutionDialog.selectedHeight = previewResolution.second;
                    resolutionDialog.resolutionAdapter.items = resolutions;
                } else {
                    int height;
                    int width;
                    if (!liveActivity.webRtcMode) {
                        SrsCameraView view = (SrsCameraView) previewView;
                        if (view.getCamera() == null || view.getCamera().getParameters() == null) {
                            width = 720;
                            height = 480;
                        } else {
                            Camera.Size size = view.getCamera().getParameters().getPictureSize();
                            width = size.width;
                            height = size.height;
                        }
                    } else {
                        IntPair frameSize = liveActivity.getCurrentSession().getTargetSize();
                        width = frameSize.first;
                        height = frameSize.second;
                    }
                    resolutionDialog.selectedWidth = width;
                    resolutionDialog.selectedHeight = height;
                    resolutionDialog.resolutionAdapter.items = resolutions;
                }
                resolutionDialog.show(ft, "dialog");
            } else {
                liveActivity.showSnackBar("No resolution available");
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Ignores disabled payloads and any method other than 89. A JSON room in "data" is parsed, and
     * the user's coin amount is written onto it only when it is at most 1000: 800 is set, while
     * 1500 keeps the parsed value. broadcastStarted becomes true even when the screen is null.
     */
    @Override
    public final void onPostExecute(MainActivity context, int method, com.mobile.eris.model.ItemPayload items) throws JSONException {
        if (!items.isEnabled()) {
            return;
        }
        if (method == 89) {
            Object data = items.getExtras().get("data");
            String extraStream = null;
            com.mobile.eris.model.LiveRoom joinStream;
            if (data instanceof JSONObject) {
                joinStream = app.json.AppUtils.parseStream((JSONObject) data);
                int coinAmount = UpdateUserFragment.getInstance().getCoinAmount();
                if (coinAmount <= 1000) {
                    joinStream.setCoinAmount(coinAmount);
                }
            } else {
                joinStream = null;
            }
            LiveBroadcastScreen presenter = liveActivity.screen;
            if(presenter != null) {
                // For a shared screen, the menu's option ids and contact ids are joined with
                // commas: options [1,3] and contact [42] give
                // "<bnt_shareTypes>1,3</bnt_shareTypes><bnt_contacts>42</bnt_contacts>". For an
                // unshared screen, extraStream stays null.
                if (presenter.isShared()) {
                    FilterMenu dialog = liveActivity.screen.getShareMenu();
                    StringBuilder sb = new StringBuilder();
                    sb.append("<bnt_shareTypes>");
                    ArrayList shIds = dialog.selectedOptions;
                    if (shIds.size() > 0) {
                        StringBuilder ids = new StringBuilder();
                        Iterator it = shIds.iterator();
                        while (it.hasNext()) {
                            ids.append(((Integer) it.next()) + ",");
                        }
                        // Drops the trailing comma; the size check above means the builder is
                        // never empty here.
                        ids.deleteCharAt(ids.length() - 1);
                        sb.append(ids);
                    }
                    sb.append("</bnt_shareTypes><bnt_contacts>");
                    ArrayList list = dialog.customItems;
                    if (list.size() > 0) {
                        StringBuilder contacts = new StringBuilder();
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            contacts.append(((Long) it.next()) + ",");
                        }
                        contacts.deleteCharAt(contacts.length() - 1);
                        sb.append(contacts);
                    }
                    sb.append("</bnt_contacts>");
                    extraStream = sb.toString();
                }
                liveActivity.screen.shareState.update(extraStream);

                // The share string is also handed to a CanvasTarget (code 6), which runs 5000 ms
                // later on the activity's handler.
                liveActivity.getHandler().postDelayed(new CanvasTarget(this, extraStream, 6), 5000);
                if(joinStream != null){
                    joinStream.setCategory(AppSession.instance.currentUser);
                    com.mobile.eris.model.LiveRoom lastAdded = liveActivity.screen.room;
                    if(lastAdded != null){
                        // The new room keeps the open flag of the room it replaces.
                        joinStream.setOpen(lastAdded.isOpen());
                    }
                    liveActivity.screen.room = joinStream;
                    liveActivity.screen.refreshStream();
                }
            }
            broadcastStarted = true;
        }

    }
    @Override
    public final String onPreExecute(MainActivity context, int method, Object... items) {
        if (method == 89) {
            AppSession session = AppSession.instance;
            String languageCode = session.currentUser.getLanguageCode();
            StringBuilder sb = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953123, new Object[0], sb, "?gender=");
            String baseUrl = sb.append(session.currentUser.getGender()).append("&type=").append(items[0]).append("&privateStream=").append(items[1])
                    .append("&groupCode=grpg&allowedGender=").append(items[2]).append("&allowedCountry=").append(items[3])
                    .append("&blockedCountry=").append(items[4]).append("&diamondCount=").append(items[5])
                    .append("&onlyFavoritedMembers=").append(items[6]).append("&selectedGroupId=").append(items[7])
                    .append("&langInfo=").append(languageCode).append("&password=").append(Uri.encode(String.valueOf(items[8]))).append("&blockMedia=")
                    .append(items[9]).append("&secured=").append(items[10]).append("&streamConversion=").append(items[11])
                    .append("&protocol=").append(this.currentStream.isModeOne() ? 1 : 0).toString();
            if (liveActivity.webRtcMode) {
                baseUrl = StringMathUtils.newBuilderPair(baseUrl, "&codec=").append(CodecPrefs.selectCodec()).toString();
            }
            if (session.userProfile.getStreamConfig() != null) {
                if (!AppUtils.isEmpty(session.userProfile.getStreamConfig().getWebrtcUrl())) {
                    baseUrl = StringMathUtils.newBuilderPair(baseUrl, "&node=").append(session.userProfile.getStreamConfig().getWebrtcUrl()).toString();
                }
                if (!AppUtils.isEmpty(session.userProfile.getStreamConfig().getHlsUrl())) {
                    baseUrl = StringMathUtils.newBuilderPair(baseUrl, "&streamKey=").append(session.userProfile.getStreamConfig().getHlsUrl()).toString();
                }
            }
            return baseUrl;
        } else if (method == 90) {
            StringBuilder sb2 = new StringBuilder();
            com.huawei.hms.activity.StringFormatter.appendFormatted(2131953128, new Object[0], sb2, "?type=");
            sb2.append(items[0]);
            return sb2.toString();
        }
        return null;
    }
    /**
     * Record events, encode errors, network-weak or network-resume notices, RTMP exceptions, stop,
     * audio changes and fps changes are all accepted and ignored.
     */
    @Override
    public final void onRecordPause() {
    }
    @Override
    public final void onRecordResume() {
    }
    @Override
    public final void onRecordStarted(String str) {
    }
    @Override
    public final void onRecordFinished(String str) {
    }
    @Override
    public final void onRecordIllegalArgumentException(IllegalArgumentException illegalArgumentException) {
    }
    @Override
    public final void onRecordIOException(IOException iOException) {
    }
    @Override
    public final void onNetworkResume() {
    }
    @Override
    public final void onNetworkWeak() {
    }
    @Override
    public final void onEncodeIllegalArgumentException(IllegalArgumentException illegalArgumentException) {
    }
    @Override
    public final void onRtmpAudioBitrateChanged(long bitrate) {
    }
    @Override
    public final void onRtmpAudioStreaming() {
    }
    /**
     * The flag and timestamp are written together under connectionLock before the callback, header
     * and snackbar are updated; any failure there is logged, not thrown.
     */
    @Override
    public final void onRtmpConnected(String str) {
        try {
            synchronized (connectionLock) {
                connected = true;
                connectedTime = DateUtils.currentTimeMillis();
            }
            if (statusCallback != null) {
                statusCallback.onComplete();
            }
            liveActivity.screen.header.onConnected();
            liveActivity.hideSnackBar();
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    @Override
    public final void onRtmpConnecting(String str) {
        reconnecting = true;
    }
    /**
     * A message containing "srt" shows a snackbar for 600000 ms and leaves connected alone; a null
     * message takes the other branch. Otherwise connected is cleared only when there is no connect
     * time or it is over 15000 ms old: connected at 0 and dropped at 10000 keeps it, while dropped
     * at 20000 clears it.
     */
    @Override
    public final void onRtmpDisconnected(String str) {
        if(str != null && str.contains("srt")) {
            liveActivity.showSnackBar(AppUtils.getString(2131952559), Integer.valueOf(600000));
        }else {
            synchronized (connectionLock) {
                // a disconnect within 15 seconds of connecting keeps the connected state
                if (connectedTime == null || DateUtils.currentTimeMillis() - connectedTime > 15000) {
                    connected = false;
                }
            }
        }
    }
    /**
     * Stamps each frame sent; startPublishing clears this back to null before the timer starts.
     */
    @Override
    public final void onRtmpFrameSent() {
        lastFrameSentTime = DateUtils.currentTimeMillis();
    }
    @Override
    public final void onRtmpIOException(IOException iOException) {
    }
    @Override
    public final void onRtmpIllegalArgumentException(IllegalArgumentException illegalArgumentException) {
    }
    @Override
    public final void onRtmpIllegalStateException(IllegalStateException illegalStateException) {
    }
    @Override
    public final void onRtmpSocketException(SocketException socketException) {
    }
    @Override
    public final void onRtmpStopped() {
    }
    /**
     * Every bitrate change the RTMP handler reports goes back into the publisher, tagged "BRC".
     */
    @Override
    public final void onRtmpVideoBitrateChanged(long bitrate) {
        publisher.handleBitrateChanged(bitrate, "BRC");
    }
    @Override
    public final void onRtmpVideoFpsChanged(double fps) {
    }
    @Override
    public final void onRtmpVideoStreaming() {
    }
    /**
     * On RTMP, under lock, picks the camera, builds and configures the publisher and, unless
     * audio-only, starts the camera and sizes the preview. In WebRTC mode, it attaches the local
     * viewer with the config's HLS URL. Any exception is logged, which leaves publisher unset if
     * it came before construction.
     */
    public final void startPreview() {
        try {
            com.mobile.eris.model.StreamConfig preview = getPreviewConfig();
            SrsCameraView cameraView;
            AppSession session;
            if(!liveActivity.webRtcMode) {
                cameraView = (SrsCameraView) previewView;
                synchronized (lock) {
                    session = AppSession.instance;
                    cameraView.setCameraPreviewFrameRate(session.userProfile.getStreamConfig().getPreviewFrameRate());
                    cameraId = -1;
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    VersusRoundController state = MainActivity.appState;
                    String val = ((ImageLoader) state.callback).getSetting(app.json.AppUtils2.getSelectedCameraAction(liveActivity.webRtcMode));
                    // Only a numeric saved setting is used; anything else leaves cameraId at -1,
                    // which triggers the fallback below.
                    if (AppUtils.isNumber(val)) {
                        cameraId = Integer.parseInt(val);
                    }
                    loadCameraIds();
                    // fall back to the first known camera when the saved one is missing
                    if (cameraId == -1 || !cameraFacing.containsKey(cameraId)) {
                        // "First" follows HashMap key order. The stale setting is removed so the
                        // next start does not try it again. With an empty map, cameraId stays -1
                        // and is passed on.
                        Iterator it = cameraFacing.keySet().iterator();
                        if (it.hasNext()) {
                            cameraId = (Integer) it.next();
                        }
                        ((MainActivity) TaskHandler.getInstance().context).getClass();
                        ((ImageLoader) state.callback).removeSetting(app.json.AppUtils2.getSelectedCameraAction(liveActivity.webRtcMode));
                    }
                    publisher = new SrsPublisher(new PublisherDataListener(this), new PublisherLogListener(this), cameraView, cameraId);
                    publisher.setFrameRate(preview.getFps());
                    publisher.setFrameInterval(preview.getChannelMode());
                    publisher.setEncodeHandler(new SrsEncodeHandler(this), session.userProfile.getStreamConfig().getBitrateMode());
                    // With seats enabled, the stream limits come from a different set of config
                    // getters than in solo mode.
                    if (((BroadcastSeatManager) liveActivity.screen.getSeatManager()).enabled) {
                        publisher.setStreamConfig(preview.getProfileLevel(), preview.getProfileLevel(), preview.getBufferSize(), preview.getPreviewPixels());
                    } else {
                        publisher.setStreamConfig(preview.getMaxBitrate(), preview.getMinPixels(), preview.getMaxPixels(), preview.getPreviewPixels());
                    }
                    // Audio-only skips the camera and initPreviewSize, so the earlier preview and
                    // output sizes stay as they were.
                    if (!audioOnly) {
                        publisher.startCamera(null);
                        initPreviewSize(preview);
                    }
                    liveActivity.screen.getBeautyManager().applyFilterSettings(this);
                }
            }else{
                session = AppSession.instance;
                VideoRendererRegistry.getInstance()
                        .attachViewer(((CustomSurfaceViewRenderer) previewView), session.currentUser.getId(), getPreviewConfig().getHlsUrl(), audioOnly);
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * On RTMP, it needs a publisher from startPreview; with none, the exception is logged. In
     * WebRTC mode, it releases capture on the user's own viewer, if one is registered.
     */
    public final void stopPreview() {
        try {
            if(!liveActivity.webRtcMode) {
                publisher.stopCamera();
            }else {
                VideoRendererRegistry registry = VideoRendererRegistry.getInstance();
                Long userId = AppSession.instance.currentUser.getId();
                CaptureCallbacks videoRenderer = (CaptureCallbacks) registry.viewersById.get(userId);
                if(videoRenderer != null) {
                    ((CameraSession) videoRenderer).releaseCapture();
                }
            }
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Nulling the timer makes the next startPublishing create a new one.
     */
    public final void cancelTimer() {
        try {
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
            }
            reconnectTimer = null;
            timerStart = 0;
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * The WebRTC path makes ActivityActionHandler code 7 the state listener of the user's own
     * CameraSession and resets it, then takes the output size from the stats. The RTMP path sets
     * HEVC, the RTMP handler with keepAlive, output size and gains, and then starts publishing to
     * the profile's URL for the user id. The overlay goes on after that. Both paths then reapply
     * audio-only, prepare audio and schedule DispatchTimerTask code 3 at 0 delay, repeating every
     * 2000 ms.
     */
    public final void startPublishing(Refreshable callback, boolean keepAlive) {
        try {
                lastFrameSentTime = null;
                statusCallback = callback;
                AppSession session = AppSession.instance;
                com.mobile.eris.model.StreamConfig settings = session.userProfile.getStreamConfig();
                String publishName = session.userProfile.getStreamConfig().getPublishUrl(String.valueOf(session.currentUser.getId()));
                if(liveActivity.webRtcMode) {
                        VideoRendererRegistry videoRegistry = VideoRendererRegistry.getInstance();
                        Long userId =  session.currentUser.getId();
                        ActivityActionHandler onconnect = new ActivityActionHandler(this, callback, 7);
                        CaptureCallbacks cb = (CaptureCallbacks) videoRegistry.viewersById.get(userId);
                        if(cb != null) {
                            CameraSession cameraSession = (CameraSession) cb;
                            cameraSession.viewHolder.stateListener = onconnect;
                            cameraSession.reset();
                        }
                        outputResolution = VideoRendererRegistry.getInstance().getCurrentStats().getTargetSize();
                }else {
                    publisher.setUseHevc(settings.isHardwareEncode());
                    publisher.setRtmpHandler(new RtmpHandler(this), keepAlive);
                    IntPair output = outputResolution;
                    if(output != null) {
                        // The pair is passed reversed: second as the first argument, first as the
                        // second.
                        publisher.setOutputResolution(output.second, output.first);
                    }
                    publisher.setGain(settings.getRotation());
                    publisher.setEchoGain(settings.getMirror());
                    publisher.startPublish(publishName);
                    attachTextureInterceptor();
                }
                    modifyAudioOnly(audioOnly, null);
                    prepareAudio();
                    // Keeps a timer that was not cancelled; a second start without cancelTimer
                    // adds another repeating task to the same timer.
                    reconnectTimer = reconnectTimer != null ? reconnectTimer : new Timer();
                    timerStart = 0;
                    startTime = DateUtils.currentTimeMillis();
                    // Cleared again just before the timer starts, so a frame reported during setup
                    // is not counted.
                    lastFrameSentTime = null;
                    reconnectTimer.schedule(new DispatchTimerTask(this, 3), 0, 2000);
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * Always cancels the timer first. Request 90 goes out only when mode is true and request 89
     * has already succeeded. RTMP teardown runs UiTask code 17 on a new thread, off the caller's
     * thread. WebRTC stops the user's viewer, passing the inverse of close. The flags are then
     * cleared without taking connectionLock.
     */
    public final void stopPublishing(boolean mode, boolean close) {
        try {
                cancelTimer();
                if (mode && broadcastStarted) {
                    ((MainActivity) TaskHandler.getInstance().context).getClass();
                    ((ImageLoader) MainActivity.appState.activityRef).execute(this, 90, false, "broadcaster");
                }
                liveActivity.screen.getOverlayManager().reset();
                if (!liveActivity.webRtcMode) {
                    if (publisher != null) {
                        Thread thread = new Thread(new UiTask(this, 17));
                        thread.start();
                    }
                }else{
                     VideoRendererRegistry videoRegistry = VideoRendererRegistry.getInstance();
                     AppSession session = AppSession.instance;
                     videoRegistry.stopViewer(session.currentUser.getId(),!close);
                }
                connected = false;
                reconnecting = false;
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Runs once. Output width comes from getCameraIndex and height from getVideoHeight; seat mode
     * halves both and takes the preview target from getFrameRate and getKeyInterval. For example,
     * 720 and 1280 with seats give an output of (360, 640). Every camera preview size goes into
     * resolutions, and getSizeInRange picks the preview size; with no camera open, both stay empty
     * or null.
     */
    public final void initPreviewSize(com.mobile.eris.model.StreamConfig settings) {
        if (!resolutionsInitialized) {
            if (settings == null) {
                settings = getPreviewConfig();
            }
            int maxPixels = settings.getCameraIndex();
            int selectedSize = settings.getVideoHeight();
            int previewWidth = settings.getPreviewWidth();
            int previewHeight = settings.getPreviewHeight();
            if (((BroadcastSeatManager) liveActivity.screen.getSeatManager()).enabled) {
                maxPixels /= 2;
                selectedSize /= 2;
                previewWidth = settings.getFrameRate();
                previewHeight = settings.getKeyInterval();
            }
            SrsCameraView cameraView = (SrsCameraView) previewView;
            resolutions = new ArrayList();
            IntPair preview;
            if (cameraView.getCamera() != null) {
                List<Camera.Size> supportedPreviewSizes = cameraView.getCamera().getParameters().getSupportedPreviewSizes();
                ArrayList sizes = new ArrayList();
                for (Camera.Size cameraSize : supportedPreviewSizes) {
                    sizes.add(new Size(cameraSize.width, cameraSize.height));
                }
                preview = app.json.AppUtils2.getSizeInRange(liveActivity, sizes, previewWidth, previewHeight);
                for (Size size : (ArrayList<Size>) sizes) {
                    resolutions.add(new IntPair(size.getWidth(), size.getHeight()));
                }
            } else {
                preview = null;
            }
            previewResolution = preview;
            // A width of -1 means the output size is the supported size closest to selectedSize;
            // otherwise the two values are used as they are.
            if (maxPixels == -1) {
                ArrayList arrayList = new ArrayList();
                for (IntPair next : (ArrayList<IntPair>) resolutions) {
                    arrayList.add(new Size(next.first, next.second));
                }
                outputResolution = app.json.AppUtils2.getClosestSize(liveActivity, arrayList, selectedSize);
            } else {
                outputResolution = new IntPair(maxPixels, selectedSize);
            }
            IntPair previewResolution = this.previewResolution;
            if (previewResolution != null) {
                // A failure to set the preview size is only printed, and the initialized flag
                // below is still set.
                try {
                    publisher.setPreviewResolution(previewResolution.first, previewResolution.second);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            resolutionsInitialized = true;
        }
    }
}
