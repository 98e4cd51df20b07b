/*
 * Runs a live broadcast screen, either as the host (broadcast type 1) or as a viewer (type 2),
 * chosen from the launch intent's MEMBER_BROADCAST_TYPE extra. onCreate fills in the room,
 * rearranges the player layout in initBroadcastLayout, and builds a LiveBroadcastScreen in
 * createScreen; that screen holds the chat, gift, guest and tile state. The viewer path adds a
 * LivePlayerController to sessions for the watched profile. The host path starts and binds
 * BroadcasterService and reaches its controller through getBroadcaster and getController.
 * Lifecycle callbacks resume or pause the publisher, handle picture-in-picture and move the screen
 * around the keyboard, and activity results feed pickers, speech input, screen capture and
 * recording back into the screen. Both finish and onDestroy go through stopBroadcastAndCleanup,
 * which tears the broadcast down once and then marks the activity destroyed.
 */
package com.mobile.eris.activity;

import app.capture.LiveGiftAnimator;
import app.streaming.mux.TaskHandler;
import app.call2.CallSession;
import app.gifts.ActionDispatcher;
import app.gifts.GiftPanel;
import app.gifts.PlaceholderClickListener;
import app.ui4.AppSession;
import app.ui4.LoadCallback;
import app.ui3.WordGameBase;
import app.callback.FileChooser;
import app.callback.MediaPickerDialog;
import app.callback.MenuAnimator;
import app.storage.ImageLoader;
import R.ActivityActionHandler;
import R.BroadcastController;
import R.BroadcastPauseHandler;
import R.ChatCommandHandler;
import R.ConfirmDialogListener;
import R.DelayedAction;
import R.FaceEffectPanel;
import R.FrameProcessor;
import R.UiTask;
import R.LiveBroadcastScreen;
import R.LiveBroadcastPresenter;
import R.LivePlayerController;
import R.LiveStreamController;
import R.SharingController;
import R.LiveTouchHandler;
import R.LiveVideoLayoutManager;
import R.NextMatchController;
import R.CanvasTarget;
import R.VideoItemState;
import app.json.AppUtils2;
import app.json.MediaUtils;
import app.dialogs.NotificationHelper;
import app.dialog.BuyCoinsScreen;
import panel.AnimationPanel;
import panel.AnimationViewHolder;
import app.ui.StickerPickerPopup;
import app.broadcast.VideoRendererRegistry;
import app.call.RtcManager;
import app.broadcast.seats.BroadcastSeatManager;
import app.face.CurrentSession;
import app.face.EncodingVideoProcessor;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.UiUtils;
import app.deviceinfo.ViewHelper;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Rational;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.broadcast.BroadcastRecorderService;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.ImageViewObserver;
import com.mobile.eris.drawing.PaintView;
import com.mobile.eris.model.LiveRoom;
import com.mobile.eris.model.CharRecord;
import com.mobile.eris.model.CharRecordList;
import com.mobile.eris.profile.UpdateUserFragment;
import com.ixnono.magicfilter.base.GraphicFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.midezo.yasea.SrsPublisher;

public class LiveVideoBroadcastActivity extends BaseActivity {
    /**
     * Static, so it outlives the instance: onCreate clears it to null, and finish sets it to the
     * current time only after super.finish has returned without throwing.
     */
    public static Long finishTime;
    /**
     * Raw list whose entries are cast to LivePlayerController, one per watched profile id.
     * startSession reuses an entry with the same id, addSession appends a new one without
     * checking, and removeSession drops every entry with the given id.
     */
    public final ArrayList sessions = new ArrayList<>();
    // Starts the face-gift flights (UiActionTask sends a gift's f_info and file to it).
    public final app.capture.FlyingSessionManager sessionManager = new app.capture.FlyingSessionManager(this);
    /**
     * On the viewer side it is taken from TaskHandler's shared map under "BROADCAST"; on the host
     * side onCreate builds it fresh from the current user's data.
     */
    public LiveRoom room;
    /**
     * Set to true in the finally block of stopBroadcastAndCleanup; from then on teardown returns
     * at once, createScreen builds nothing and enterPipMode refuses.
     */
    public boolean destroyed = false;
    /**
     * Set at the start of teardown, before anything is stopped, so that a createScreen call made
     * during teardown builds no new screen.
     */
    public boolean finishing = false;
    /**
     * Records whether the last teardown came from onDestroy (true) or from finish (false); the
     * same flag is passed on to the pause handler and the publisher.
     */
    public boolean pendingStop = false;
    /**
     * 1 means hosting and 2 means viewing. Another value in the extra still gets the layout and
     * the navigation bar colour, but neither branch of onCreate runs.
     */
    public int broadcastType;
    /**
     * Fallback controller made by getController when no broadcaster service supplies one; once
     * made, it is kept for later calls.
     */
    public BroadcastController controller;
    /**
     * RtcManager's generation as read in onCreate; audio-only teardown passes it to the renderer
     * registry's stopAll.
     */
    public int generation;
    /**
     * Made in-process for media-picker results and for screen capture before Android Q; on Q and
     * later, the result goes to a started foreground service instead.
     */
    public BroadcastScreenSharingService screenSharing;
    /**
     * Stays null on Q and later, where recording runs in a started BroadcastRecorderService; below
     * Q the recording result builds it here in-process.
     */
    public BroadcastRecorderService recorderService = null;
    /**
     * The picker that receives the files chosen for request code 24; when it is null, that result
     * is ignored.
     */
    public MediaPickerDialog mediaPicker;
    public BroadcasterService broadcasterService;
    /**
     * Set when picture-in-picture is entered. Teardown then reopens MainActivity, and onResume
     * posts a UiTask to the layout manager.
     */
    public boolean returnToMain;
    public Handler mainHandler;
    /**
     * Made on first use by the canvas-background result (request code 22).
     */
    public FileChooser fileChooser = null;
    public FrameProcessor frameProcessor;

    /**
     * Used to bind BroadcasterService in the host branch of onCreate; boundService is the service
     * reached through it and read by getBroadcaster for non-host types, onResume and teardown.
     */
    public final BroadcastServiceConnection serviceConnection = new BroadcastServiceConnection(this);
    public BroadcasterService boundService;
    /**
     * Set only in the host branch of onCreate; teardown asks it to stop the broadcaster service.
     */
    public ActivityActionHandler actionHandler;
    /**
     * Time of the last picture-in-picture change that was handled; changes arriving within 200 ms
     * of it are dropped entirely.
     */
    public Long lastPipToggleTime = null;
    /**
     * Built once in enterPipMode, so the aspect ratio is fixed by the holder's width at the first
     * attempt.
     */
    public PictureInPictureParams.Builder pipBuilder = null;
    /**
     * Mirrors the last handled picture-in-picture change. onStop finishes the activity while it is
     * true, and enterPipMode will not enter again.
     */
    public boolean inPip = false;
    public boolean enteredPipOnLeave = false;
    /**
     * Ensures the wake lock in onResume is acquired only on the first resume; it is set even when
     * acquiring throws.
     */
    public boolean resumedOnce;
    /**
     * When set, it receives resume and stop calls, and for hosts (type 1) it supplies the
     * broadcaster service.
     */
    public BroadcastPauseHandler pauseHandler;
    /**
     * Cleared in onPause and again in onResume; when true at resume, the publisher resume step is
     * skipped.
     */
    public boolean pauseHandled = false;
    /**
     * Copied from the room in initBroadcastLayout. getCurrentSession reads it directly rather than
     * isAudioMode, so the profile's audio-only setting alone does not change the encoder source.
     */
    public boolean audioOnly;
    /** True when the room streams over WebRTC (mode 1) rather than RTMP; set once the room is known. */
    public boolean webRtcMode;
    // While set, screen sharing leaves the publisher's bitrate as it is (no low bitrate while
    // sharing, no normal bitrate after it).
    public boolean lowBitrateMode;
    // Whether a toast also tells that echo cancellation is not supported (EchoCancellationListener).
    public boolean echoToastEnabled;
    // Whether gift texts take the alternative colour (LiveGiftAnimator).
    public boolean useAltColors;
    // Set when the media picker is opened while broadcasting (BroadcastCallbacks).
    public boolean pickerOpened;
    // The member translation controller, made on first use (getLiveStreamController).
    public LiveStreamController liveStreamController;
    // Photo, screen and video sharing, made on first use (getSharingController).
    public SharingController sharingController;

    /**
     * Null until createScreen runs, and it stays null if the activity is destroyed or finishing,
     * or the room is null, at that time; addSession replaces it on every call.
     */
    public LiveBroadcastScreen screen;

    /**
     * The live chat goes over the main activity's web socket (ChatCommandHandler.sendOrQueue):
     * true while that socket is connected.
     */
    public final boolean isSocketReady() {
        // Casts TaskHandler's context to MainActivity, so any other context type makes this throw
        // a ClassCastException.
        return ((MainActivity) TaskHandler.getInstance().context).getWebSocket().isConnected();
    }

    /** The effect overlay (the texture interceptor) works on the camera's video: off in audio mode. */
    public final boolean isOverlayEnabled() {
        return !isAudioMode();
    }

    /**
     * Asks the server for a profile (request 4, as PersonProfile does) and hands the bitmap of its
     * photo to the callback (the next match's image, CallbackRouter 16); a disabled reply, an empty
     * list or a profile without a photo goes to onFailed.
     */
    public final void loadProfile(Long profileId, boolean showProgress, final LoadCallback callback) {
        try {
            ((ImageLoader) MainActivity.appState.loader).execute(new app.net2.ResultListener() {
                @Override
                public void onPostExecute(MainActivity activity, int requestType, com.mobile.eris.model.ItemPayload result) {
                    // A reply that is not enabled is never parsed; profiles stays null and the
                    // call falls through to onFailed.
                    com.mobile.eris.model.Order[] profiles = result.isEnabled() ? app.json.AppUtils.parseProfileList(result.getExtras()) : null;
                    if (profiles != null && profiles.length > 0 && profiles[0] != null && profiles[0].getProfilePhotoId() != null) {
                        // the callers keep the profile's photo (the next match's image): fetched off the main thread, handed over on it
                        final String photo = app.deviceinfo.UiUtils.getSessionToken() + "/image?fileId=" + profiles[0].getProfilePhotoId();
                        app.net2.ServerCall.EXECUTOR.execute(() -> {
                            android.graphics.Bitmap bitmap = app.callback.ImageLoader.downloadBitmap(photo);
                            // Posting to the main looper puts both outcomes on the UI thread; a
                            // failed download (null bitmap) goes to onFailed rather than
                            // onSuccesfull.
                            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> { if (bitmap != null) callback.onSuccesfull(bitmap); else callback.onFailed(); });
                        });
                    } else {
                        callback.onFailed();
                    }
                }
            }, 4, showProgress, String.valueOf(profileId));
        } catch (Exception e) {
            // When submitting the request throws, the error is only logged and neither
            // onSuccesfull nor onFailed is called.
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * The screen's photo, screen and video sharing (its preview dialog), made once for this
     * activity and its screen; a video shared from another app is shown through it.
     */
    public final SharingController getSharingController() {
        // The controller keeps the screen that existed at its first call; a later createScreen
        // does not update its session.
        if (sharingController == null) {
            sharingController = new SharingController();
            sharingController.activity = this;
            sharingController.session = screen;
        }
        return sharingController;
    }

    /** Made once, for this activity and its screen; it binds a chat member for translation. */
    public final LiveStreamController getLiveStreamController() {
        // As with the sharing controller, the presenter is fixed to the screen that existed when
        // this was first called.
        if (liveStreamController == null) {
            liveStreamController = new LiveStreamController();
            liveStreamController.activity = this;
            liveStreamController.presenter = screen;
        }
        return liveStreamController;
    }

    /**
     * Keeps the broadcast's ongoing notification: the broadcaster service, once known, puts its
     * foreground notification up again if it is not shown.
     */
    public final void doKeepCallNotification() {
        // Does nothing while getBroadcaster returns null, for example before the pause handler or
        // the bound service is known.
        BroadcasterService service = getBroadcaster();
        if (service != null) {
            service.startForegroundNotification();
        }
    }

    /**
     * Either source can be null: the pause handler may be unset for hosts, and boundService may be
     * unset for others. For type 1, boundService is never used even though the host path binds it.
     */
    public final BroadcasterService getBroadcaster(){
        // Broadcast type 1 is the hosting side; its service comes from the pause handler.
        if(broadcastType == 1){
            return pauseHandler == null ? null : pauseHandler.service;
        }
        return boundService;
    }

    /**
     * Always returns non-null: it uses the service's serviceHelper when a service is known and has
     * one, and otherwise the activity's own lazily made controller.
     */
    public final BroadcastController getController(){
        BroadcasterService b = getBroadcaster();
        BroadcastController broadcastController = b != null ? b.serviceHelper : null;

        if(broadcastController == null){
            if(controller == null){
                controller = new BroadcastController();
            }
            broadcastController = controller;
        }
        return broadcastController;
    }

    /**
     * In video mode this casts the controller's texture interceptor target to
     * EncodingVideoProcessor, so that target must already be set to one; in both modes the encoder
     * is made on first request.
     */
    public final CurrentSession getCurrentSession() {
        if(audioOnly){
            return VideoRendererRegistry.getInstance().getCurrentSession().getOrCreateEncoder();
        }
       return ((EncodingVideoProcessor)getController().textureInterceptor.target).getOrCreateEncoder();
    }

    /**
     * Linear search that returns the first controller whose sessionId equals profileId, or null;
     * profileId itself must be non-null because equals is called on it.
     */
    public final LivePlayerController findSession(Long profileId) {
        if(sessions.size() > 0){
            for(int i = 0; i < sessions.size(); i++){
                LivePlayerController videoController = (LivePlayerController)sessions.get(i);
                if(profileId.equals(videoController.sessionId)){
                    return videoController;
                }
            }
        }
        return null;
    }

    /**
     * Reuses the controller already started for the room's profile, or appends a new one, and then
     * starts it. Entries are compared by calling equals on their sessionId, so each needs one set;
     * any exception is logged and start is then not called.
     */
    public final void startSession(LiveRoom room, ActionDispatcher dispatcher) {
        try {
            ArrayList list = sessions;

            Object found = null;

            for(Object o : list){
                LivePlayerController s = (LivePlayerController)o;
                if(s.sessionId.equals(room.getProfileId())){
                    found = s;
                    break;
                }
            }

            LivePlayerController videoController = (LivePlayerController)found;
            if(videoController == null){
                videoController = new LivePlayerController();
                list.add(videoController);
            }
            videoController.start(this, room, dispatcher);
        }catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    /**
     * A pending slot overrides the current one, and a CallSession's audio track is checked before
     * the ExoPlayer volume. For example, a current player at volume 1.0 plus a pending slot whose
     * session track is at 0 gives true. An unknown profile or no slots gives false.
     */
    public final boolean isMuted(Long profileId) {
        try{
            LivePlayerController videoController = findSession(profileId);
            if(videoController != null){
                Player player = null;
                CallSession session = null;
                if (videoController.currentSlot != null) {
                    player = videoController.currentSlot.player;
                    session = videoController.currentSlot.source;
                }
                // The next item, when present, takes precedence over the current one
                if (videoController.pendingSlot != null) {
                    player = videoController.pendingSlot.player;
                    session = videoController.pendingSlot.source;
                }

                if(session != null){
                    return session.audioTrack.getVolume() == 0d;
                }
                if(player != null){
                    return player.getVolume() == 0f;
                }
            }

        }catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }

        return false;
    }

    /**
     * With force set, the requested colour is applied. Otherwise the requested colour is applied
     * only while that view has no background; when it has one, a fixed colour resource is used
     * instead.
     */
    public final void updateNavigationBarColor(int colorRes, boolean force) {
        if(force){
            changeNavigationBarColor(colorRes);
            return;
        }
        if(findViewById(2131362264).getBackground() == null){
            changeNavigationBarColor(colorRes);
            return;
        }
        changeNavigationBarColor(2131099698);
    }

    /**
     * Applies the same mute state to every controller in sessions, current and pending alike,
     * through its own setMuted.
     */
    public final void setAllMuted(boolean muted) {
        for(Object o : sessions){
            ((LivePlayerController)o).setMuted(muted);
        }
    }

    /**
     * True when either the activity's audioOnly flag or the user's stream config asks for audio
     * only.
     */
    public final boolean isAudioMode() {
        return audioOnly || AppSession.instance.userProfile.getStreamConfig().isAudioOnlyEnabled();
    }

    /** The WebRTC session carries the video (its CurrentSession takes the filters), not the RTMP publisher. */
    public final boolean isSessionActive() {
        return webRtcMode;
    }

    /** In WebRTC mode each video sits in a grid cell rather than filling the screen. */
    public final boolean isCompactMode() {
        return webRtcMode;
    }

    /**
     * Viewer-side setup for the room's own profile: it builds a controller and its slot, builds
     * the screen, starts playback, shows a loading placeholder and delivers any chat message
     * waiting for this room.
     */
    public final void addSession() {
        LivePlayerController videoController = new LivePlayerController();
        sessions.add(videoController);
        LiveRoom room = this.room;
        // The new controller starts uninitialized; its sessionId is the room's profile id, which
        // findSession, isMuted and removeSession match against.
        videoController.initialized = false;
        videoController.sessionId = room.getProfileId();
        videoController.activity = this;
        videoController.currentSlot = new VideoItemState();
        videoController.currentSlot.position = room.getProfileId();
        videoController.currentSlot.owner = room;
        // An empty stream name only changes the subtitle to the profile id's text; the URLs below
        // are still built from the empty stream name.
        if(AppUtils.isEmpty(room.getStreamName())){
            room.setSubtitle(String.valueOf(room.getProfileId()));
        }
        VideoItemState item = videoController.currentSlot;
        AppSession appState = AppSession.instance;
        // Both addresses come from the same stream name: the primary URL goes into title and the
        // CDN URL into url.
        item.title = appState.userProfile.getStreamConfig().getPrimaryUrl(room.getStreamName());
        videoController.currentSlot.url = appState.userProfile.getStreamConfig().getCdnUrl(room.getStreamName());
        videoController.currentSlot.surface = findViewById(R.id.player_container);
        room.setPreview(videoController.currentSlot.surface);
        // The screen must exist before the player asks it for the viewer's role, and before its
        // chat command handler is used below.
        createScreen();
        // Playback starts on the current slot, whose surface is the player_container view also
        // given to the room as its preview.
        videoController.startPlayback(videoController.currentSlot);
        // Failures while setting up the placeholder are logged, and the pending message and the
        // delayed action below still run.
        try {
            View loadingView = (RelativeLayout) videoController.activity.findViewById(2131362517);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setOnClickListener(new PlaceholderClickListener(13));
            ImageView background = (ImageView) videoController.activity.findViewById(2131362759);
            ImageViewObserver observer = (ImageViewObserver) videoController.activity.findViewById(2131362758);
            observer.setImageChangeListener(new ActivityActionHandler(videoController, background, 9));
            ((ImageLoader) MainActivity.appState.activityRef).load(room.getOwner(), "mobileApp=true", observer, "loadAsBitmap");
            ProgressBar progressBar = (ProgressBar) videoController.activity.findViewById(2131362760);
            // Marked as preparing just before the CanvasTarget thread starts, off the main thread,
            // with the progress bar.
            videoController.preparing = true;
            new Thread(new CanvasTarget(videoController, progressBar, 7)).start();
        }catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
        Long broadcastId = this.room.getRoomId();
        // Pending messages are keyed by the room id as a string and removed once read, so each is
        // shown only once; a null result is still passed to showPendingMessage.
        String pendingMessage = (String)((HashMap)TaskHandler.getInstance().target).get(String.valueOf(broadcastId));
        if(pendingMessage != null){
            ((HashMap)TaskHandler.getInstance().target).remove(String.valueOf(broadcastId));
        }
        videoController.activity.screen.chatCommandHandler.showPendingMessage(pendingMessage);
        // DelayedAction runs on the main handler five seconds (5000 ms) after setup.
        videoController.activity.getHandler().postDelayed(new DelayedAction(videoController, 0), 5000L);
    }

    /**
     * Made on first use and bound to the main looper, so everything posted through it runs on the
     * UI thread.
     */
    public final Handler getHandler(){
        if(mainHandler == null){
            mainHandler = new Handler(getMainLooper());
        }

        return mainHandler;
    }

    // The activity serves as its own dialog helper (dialogHelper.setDialogActionListener).
    public final LiveVideoBroadcastActivity dialogHelper = this;
    // The dialog whose actions this activity currently handles.
    public android.app.Dialog actionDialog;
    // Makes this activity the handler of the given dialog's actions.
    public final void setDialogActionListener(android.app.Dialog dialog) { actionDialog = dialog; }

    // The activity serves as its own task queue and worker (getTaskQueue().worker.schedule).
    public final LiveVideoBroadcastActivity worker = this;
    /**
     * Returns the activity itself, so getTaskQueue().worker, schedule and scheduledTask all live
     * on this one instance.
     */
    public final LiveVideoBroadcastActivity getTaskQueue() { return this; }
    // The follow-up callback last scheduled on this worker, and whether it was asked to run now.
    public Object scheduledTask;
    public boolean scheduledNow;
    // Queues the follow-up callback on this worker; one asked to run now runs as the activity's action hook (onAction).
    public final void schedule(Object task, boolean now) { scheduledTask = task; scheduledNow = now; if (now) ((ActivityCallbacks) task).onAction(); }

    /**
     * Gives the current encoder session one MenuAnimator (kind 5) on first request and reuses it
     * afterwards; returns null when there is no current session.
     */
    public final MenuAnimator getMenuAnimator(){
        CurrentSession currentSession = getCurrentSession();
        if(currentSession != null) {
            if(currentSession.menuAnimator == null) {
                MenuAnimator menuAnimator = new MenuAnimator(5);
                menuAnimator.target = currentSession;
                currentSession.menuAnimator = menuAnimator;
            }
            return currentSession.menuAnimator;
        }
        return null;
    }

    @Override
    public final void finish() {
        // Teardown runs first with destroying false, then an OK result with an empty intent is
        // set, then the activity finishes. If onDestroy's teardown already ran, the first call
        // returns immediately.
        try{
            stopBroadcastAndCleanup(false);
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
            super.finish();

            finishTime = DateUtils.currentTimeMillis();

        }catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onBackPressed() {
        // The screen gets the first chance at the press, and a true return consumes it. Viewers
        // who are not on a tile leave directly. Hosts and participants are asked to confirm only
        // while the broadcaster reports the stream as started.
        try {
            if (screen == null) {
                super.onBackPressed();
                return;
            }
            if (screen.handleBackPressed()) {
                return;
            }
            if (!screen.isHost() && !screen.layoutManager.isParticipant(AppSession.instance.currentUser.getId())) {
                super.onBackPressed();
                return;
            }

            // Ask for confirmation only while the stream is live.
            BroadcasterService broadcaster = getBroadcaster();
            if (broadcaster != null && broadcaster.serviceHelper.broadcastStarted) {
                showLeaveConfirmDialog(screen.isHost());
                return;
            }
            super.onBackPressed();
        }catch (Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code. The outer try means a failure in any branch is only
        // logged, and super always sees the result first.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Speech-recognition result: the first match becomes the chat input text, and the
            // input is expanded and focused.
            if (requestCode == 14) {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> matches = data.getStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS);
                    if (matches != null && matches.size() > 0) {
                        LiveBroadcastScreen screen = this.screen;
                        String spokenText = matches.get(0);
                        TextView inputText = screen.inputText;
                        if (inputText != null) {
                            inputText.setText(spokenText);
                            screen.inputHidden = false;
                            screen.inputActive = true;
                            screen.setInputExpanded(null, true);
                            screen.inputText.requestFocus();
                        }
                    }
                }
                // Runs for every result of this request, including a cancelled one, so players are
                // unmuted whenever the recognizer returns.
                setAllMuted(false);
            } else if (requestCode == 24) {
                // Media picked for the picker: the chosen paths are added with the picker's media
                // type and chat id, and the returned records refill its list.
                if (resultCode == RESULT_OK && mediaPicker != null) {
                    if (screenSharing == null) {
                        screenSharing = new BroadcastScreenSharingService(this);
                    }
                    FileChooser mediaFileChooser = mediaPicker.fileChooser;
                    if (mediaFileChooser == null) {
                        mediaFileChooser = new FileChooser();
                        mediaPicker.fileChooser = mediaFileChooser;
                    }
                    String[] chosenFiles = mediaFileChooser.splitPaths(this, data);
                    if (chosenFiles != null && chosenFiles.length > 0) {
                        MediaPickerDialog picker = mediaPicker;
                        try {
                            CharRecordList response = AppUtils2.addMediaItems(picker.activity, chosenFiles, picker.mediaType, picker.chatId);
                            if (picker.permissionRequested) {
                                // Nothing was listed yet (the load asked for permissions): the flag stays on until
                                // showMediaList shows the sheet.
                                picker.permissionRequested = !picker.showMediaList(response);
                            } else if (response != null) {
                                // The records are copied into an array in order; when the record
                                // list is null, the adapter receives null.
                                List media = response.getRecords();
                                CharRecord[] displayMedia = null;
                                if (media != null) {
                                    displayMedia = new CharRecord[media.size()];
                                    for (int n = 0; n < media.size(); n++) {
                                        displayMedia[n] = (CharRecord) media.get(n);
                                    }
                                }
                                picker.adapter.updateItems(displayMedia);
                            }
                            // The picker goes back to its first page even when the upload returned nothing.
                            picker.loadPage(0);
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }
                    }
                }
            } else if (requestCode == 22) {
                if (resultCode == RESULT_OK) {
                    if (fileChooser == null) {
                        fileChooser = new FileChooser();
                    }
                    // Only the part before the first "|" is used, and a result without "|" is
                    // ignored. For example, "a.jpg|b.jpg" gives "a.jpg", which becomes the paint
                    // canvas's background bitmap.
                    String filePath = fileChooser.collectPaths(this, data);
                    if (filePath != null && filePath.indexOf("|") != -1) {
                        filePath = filePath.substring(0, filePath.indexOf("|"));

                        BuyCoinsScreen paintPlugin = ((PaintView) findViewById(R.id.paint_view)).paintController;
                        if (paintPlugin != null) {
                            try {
                                app.callback.ImageLoader imageLoader = app.callback.ImageLoader.getInstance();
                                Bitmap canvasBitmap = imageLoader.loadCached(1200, filePath);
                                paintPlugin.canvasView.setCanvasBackground(canvasBitmap);
                            } catch (Exception e) {
                                CrashReporter.instance.logError(e, true);
                            }
                        }

                    }
                }
            } else if (requestCode == 19) {
                // Screen capture granted. On Q and later, a running sharing service is stopped
                // (only when screenSharing is also set) and started again in the foreground with
                // the result code and the data; below Q, projection starts in-process. Either way,
                // the screen then switches to screen sharing.
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent screenShareService;
                        if (UiUtils.isServiceRunning(this, BroadcastScreenSharingService.class)) {
                            if(screenSharing != null) {
                                if (UiUtils.isServiceRunning(this, BroadcastScreenSharingService.class)) {
                                    Intent screenShareService1 = new Intent(this, BroadcastScreenSharingService.class);
                                    stopService(screenShareService1);
                                }
                            }
                        }

                        screenShareService = new Intent(this, BroadcastScreenSharingService.class);
                        screenShareService.putExtra("resultCode", resultCode);
                        screenShareService.putExtra("data", data);
                        startForegroundService(screenShareService);
                    } else {
                        if (screenSharing == null) {
                            screenSharing = new BroadcastScreenSharingService(this);
                        }
                        screenSharing.startProjection(resultCode, data);
                    }
                    screen.startScreenShare();
                }
            } else if (requestCode == 20) {
                // Recording granted. It follows the same split as screen sharing: a foreground
                // BroadcastRecorderService on Q and later, otherwise an in-process one that is
                // built once with recording off and a timer period of 500 and then started.
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent recordService;
                        if (UiUtils.isServiceRunning(this, BroadcastRecorderService.class)) {
                            if(recorderService != null) {
                                if (UiUtils.isServiceRunning(this, BroadcastRecorderService.class)) {
                                    Intent screenShareService1 = new Intent(this, BroadcastRecorderService.class);
                                    stopService(screenShareService1);
                                }
                            }
                        }

                        recordService = new Intent(this, BroadcastRecorderService.class);
                        recordService.putExtra("resultCode", resultCode);
                        recordService.putExtra("data", data);
                        startForegroundService(recordService);
                    } else {
                        if (recorderService == null) {
                            BroadcastRecorderService service = new BroadcastRecorderService();
                            service.recording = false;
                            service.timerPeriod = 500;
                            service.activity = this;
                            recorderService = service;
                        }
                        recorderService.resultCode = resultCode;
                        recorderService.projectionIntent = data;
                        recorderService.startRecording();
                    }
                }
            } else if (requestCode == 12) {
                // The animation panel is shown again in its root whatever the result code, but
                // only when its holder and root exist.
                AnimationPanel animationPlugin = screen.getAnimationPanel();
                AnimationViewHolder stickersHolder = animationPlugin.holder;
                if (stickersHolder != null) {
                    RelativeLayout root = stickersHolder.root;
                    if (root != null) {
                        animationPlugin.show(root, null, this);
                    }
                }
            } else if (requestCode == 30) {
                // Face-model files: they are uploaded under the media_type_face_model type with a
                // key built from that type, and the face effect panel is refreshed with the
                // returned items.
                if (resultCode == RESULT_OK) {
                    FileChooser chnageHeadChooser = FileChooser.INSTANCE;
                    String[] chosenFiles = chnageHeadChooser.splitPaths(this, data);
                    if (chosenFiles != null && chosenFiles.length > 0) {

                        FaceEffectPanel faceEffectPanel = screen.getFaceEffectPanel();

                        try {
                            if (chosenFiles.length > 0) {
                                String messageType = "media_type_face_model";
                                String key = MediaUtils.buildSuffixedName(messageType);

                                CharRecordList response;
                                response = AppUtils2.addMediaItems(faceEffectPanel.activity, chosenFiles, messageType, key);

                                CharRecord[] displayMedia = null;
                                // When the upload returns no items, refreshItems receives null.
                                if (response != null && response.getRecords() != null && response.getRecords().size() > 0) {
                                    List media = response.getRecords();
                                    if (media != null) {
                                        displayMedia = new CharRecord[media.size()];
                                        for (int n = 0; n < media.size(); n++) {
                                            CharRecord mediaItem = (CharRecord) media.get(n);
                                            displayMedia[n] = mediaItem;
                                        }
                                    }
                                }
                                faceEffectPanel.refreshItems(displayMedia);

                            }
                        } catch (Exception e) {
                            CrashReporter.instance.logError(e, true);
                        }

                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public static boolean isOverlayVisible() {
        // Static check on the main activity's overlay view; enterPipMode refuses
        // picture-in-picture while it is visible.
        return ((MainActivity)TaskHandler.getInstance().context).findViewById(R.id.block_main_overlay).getVisibility() == View.VISIBLE;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            destroyed = false;
            finishTime = null;
            // Without the broadcast-type extra, nothing is set up: a snackbar is shown and the
            // activity finishes.
            if (getIntent() != null && getIntent().getExtras() != null
                    && getIntent().getExtras().containsKey("MEMBER_BROADCAST_TYPE")) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                broadcastType = getIntent().getExtras().getInt("MEMBER_BROADCAST_TYPE");
                setContentView(R.layout.go_live_layout);
                // The RTC generation is captured here so that audio-only teardown later stops the
                // renderers of this generation.
                generation = RtcManager.getInstance().generation;
                if (broadcastType == 2) {
                    // Viewer: the room comes from the shared map. addSession must follow
                    // initBroadcastLayout because it uses the player_container view that the
                    // layout step puts in place.
                    room = (LiveRoom)((HashMap)TaskHandler.getInstance().target).get("BROADCAST");
                    initBroadcastLayout();
                    addSession();
                } else if (broadcastType == 1) {
                    room = new LiveRoom();
                    room.setViewerCount(0);
                    room.setLikeCount(0);

                    room.setDiamonds(UpdateUserFragment.getInstance().getDiamondAmountInt());
                    int coin = UpdateUserFragment.getInstance().getCoinAmount();
                    // The coin amount is copied only when it is at most 1000. For example, 800
                    // coins are set on the room, while 1500 leaves the coin amount unset.
                    if (coin <= 1000) {
                        room.setCoinAmount(coin);
                    }
                    room.setStartedAt(DateUtils.now());
                    AppSession appState = AppSession.instance;
                    room.setHostId(appState.currentUser.getId());
                    room.setParentId(appState.currentUser.getId());
                    room.setCategory(appState.currentUser);
                    // The protocol is set before initBroadcastLayout, which reads the room's mode
                    // to fill webRtcMode.
                    room.setMode(getIntent().getExtras().getInt("BROADCASTING_PROTOCOL", 0));

                    initBroadcastLayout();

                    this.createScreen();
                    getController().init(this, false, false);

                    // Host-side action handler of kind 5, with the activity as extra and the room
                    // as target; it loads the profile image at once.
                    ActivityActionHandler actionHandler = new ActivityActionHandler(5);

                    actionHandler.extra = this;
                    actionHandler.target = this.room;
                    this.actionHandler = actionHandler;
                    actionHandler.loadProfileImage();

                    // Restart the broadcaster service in the foreground and bind to it
                    try {
                        boolean running = UiUtils.isServiceRunning(this, BroadcasterService.class);
                        Intent serviceIntent = new Intent(this, BroadcasterService.class);
                        LiveVideoBroadcastActivity owner = (LiveVideoBroadcastActivity) actionHandler.extra;
                        // A running service is stopped before being started again. Binding with
                        // flags 0 does not create the service itself, so it relies on the
                        // startForegroundService call just before it.
                        if (running) {
                            owner.stopService(serviceIntent);
                        }
                        startForegroundService(serviceIntent);
                        owner.bindService(new Intent(owner, BroadcasterService.class), owner.serviceConnection, 0);
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                }
                // Applied for any broadcast type that was present in the extra, including values
                // other than 1 and 2.
                changeNavigationBarColor(R.color.action_color);
            } else {
                showSnackBar("Live Stream Error");
                finish();
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onDestroy() {
        // Runs teardown with destroying set to true; when finish already tore things down, this
        // call returns at once.
        stopBroadcastAndCleanup(true);
        super.onDestroy();
    }

    @Override
    public final void onHideKeyboard() {
        super.onHideKeyboard();
        // Closing the keyboard first dismisses a showing sticker dialog, or else a showing
        // guest-list dialog. Only when neither is showing, and the animation panel is not visible,
        // is the keyboard layout undone.
        if (this.screen != null) {
            try {
                if (screen.commentHelper != null &&
                    ((StickerPickerPopup)screen.commentHelper.state).dialog != null &&
                    ((StickerPickerPopup)screen.commentHelper.state).dialog.isShowing()) {
                    if (((StickerPickerPopup)screen.commentHelper.state).dialog != null && ((StickerPickerPopup)screen.commentHelper.state).dialog.isShowing()) {
                        ((StickerPickerPopup)screen.commentHelper.state).dialog.dismiss();
                    }
                } else if (screen.getGuestListController().state.dialog != null && screen.getGuestListController().state.dialog.isShowing()) {
                    if (screen.getGuestListController().state.dialog != null && screen.getGuestListController().state.dialog.isShowing()) {
                        screen.getGuestListController().state.dialog.dismiss();
                    }
                } else if (screen.getAnimationPanel().holder == null || !screen.getAnimationPanel().holder.visible) {
                    if (screen.keyboardShown) {
                        // Tiles are rebuilt only when there are more than two, matching the
                        // rebuild in onShowKeyboard.
                        if (screen.layoutManager.tiles != null && screen.layoutManager.tiles.size() > 2) {
                                screen.layoutManager.rebuildTiles(true, true);
                        }
                        screen.setPanelExpanded(false);
                        screen.getGuestListController().setOverlayHidden(false);
                        screen.adjustForKeyboard(false);
                    }
                    // The input collapses even when the keyboard was never marked as shown.
                    screen.setInputExpanded(false, false);
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Cleared on every pause, so the next onResume runs its resume step unless the flag is set
        // in between.
        pauseHandled = false;
        // Pause handling is deferred by 10 ms.
        getHandler().postDelayed(new LiveRestoreRunnable(this, 0), 10L);

    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        try {
            // Debounce: with changes at 1000 ms and 1150 ms, the second arrives 150 ms later and
            // is dropped, including the super call and the inPip update; one at 1250 ms would be
            // handled.
            if(lastPipToggleTime == null || (DateUtils.currentTimeMillis() - lastPipToggleTime) > 200){
                lastPipToggleTime = DateUtils.currentTimeMillis();
                super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);

                inPip = isInPictureInPictureMode;

                if(isInPictureInPictureMode){
                    // returnToMain is only ever set here, never cleared, so once
                    // picture-in-picture has been entered, teardown reopens MainActivity.
                    returnToMain = true;
                }
                // Needs a screen; without one the call throws after inPip has already been
                // updated, and the error is logged.
                screen.toggleInputVisibility(isInPictureInPictureMode);

            }
        }catch(Exception e){
            CrashReporter.instance.logError(e, true);
        }
    }

    @Override
    public final void onResume() {
        try {
            super.onResume();
            enteredPipOnLeave = false;
            // When no pause handler exists and the activity is not hosting, the bound service's
            // RTMP publisher is told that the activity is no longer paused.
            if (!pauseHandled) {
                // Resume publishing unless the pause was already handled
                if (pauseHandler != null) {
                    pauseHandler.onActivityResumed(broadcastType);
                } else if (broadcastType != 1) {
                    BroadcasterService bs = boundService;
                    if (bs != null) {
                        SrsPublisher pub = bs.serviceHelper.publisher;
                        if (pub != null) {
                            pub.setActivityPaused(false);
                        }
                    }
                }
                pauseHandled = false;
            }
            if(screen != null && screen.room != null){
                Long profileId = screen.room.getProfileId();
                // If a notification for this profile's broadcast is still showing, a broadcast
                // with the task cancelBroadcasting and the profile id asks the notification
                // service to cancel it.
                if (NotificationHelper.hasActiveNotification(this, profileId)) {
                    Intent cancelBroadcast = new Intent();
                    cancelBroadcast.setAction("com.mobile.eris.service.NotificationServiceAction");
                    cancelBroadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    cancelBroadcast.putExtra("task", "cancelBroadcasting");
                    cancelBroadcast.putExtra("profileId", String.valueOf(profileId));
                    sendBroadcast(cancelBroadcast);
                }
            }
            // Viewer only: when player_container is a StyledPlayerView that has lost its player,
            // the screen's preview overlay is hidden.
            if (broadcastType == 2) {
                // Reattach the preview when the player view has lost its player
                View playerView = findViewById(R.id.player_container);
                if(playerView != null) {
                    if (playerView instanceof StyledPlayerView) {
                        if (((StyledPlayerView) playerView).getPlayer() == null) {
                            if (screen != null && screen.previewOverlay != null) {
                                screen.previewOverlay.hidePreview(true);
                            }
                        }
                    }
                }
            }
            if (screen != null) {
                LiveVideoLayoutManager layoutManager = screen.layoutManager;
                if (layoutManager != null) {
                    LiveVideoBroadcastActivity owner = layoutManager.activity;
                    // After picture-in-picture has been entered, a UiTask of kind 2 is posted for
                    // the layout manager; the tiles are then refreshed on every resume.
                    if (owner.returnToMain) {
                        owner.getHandler().post(new UiTask(layoutManager, 2));
                    }
                    screen.layoutManager.refreshTiles();
                }

                if (screen.getGuestListController().hasActiveOverlay()) {
                    WordGameBase wg = screen.getGuestListController().state;

                    if (wg.turnActive) {
                        Point screenSize = AppUtils.getScreenSize(wg.activity);
                        View contentView = wg.rootLayout;
                        // An open word game whose panel is narrower than 60% of the screen width
                        // is laid out again. On a 1080 px wide screen that means a panel under 648
                        // px.
                        if (contentView != null && contentView.getMeasuredWidth() < (screenSize.x * .6)) {
                            wg.layoutPanel();
                        }
                    }
                }
            }
            try {
                // The wake lock is acquired on the first resume only; resumedOnce is set in
                // finally, so a failed attempt is not retried.
                if(!resumedOnce){
                    app.ui4.ActionDispatcher.DEFAULT_INSTANCE.acquireWakeLock(this);
                }
            }catch (Exception e2){CrashReporter.instance.logError(e2, true);}finally{
                resumedOnce = true;
            }
        }catch (Exception e2){CrashReporter.instance.logError(e2, true);}
    }

    @Override
    public final void onShowKeyboard(int keyboardHeight) {
        super.onShowKeyboard(keyboardHeight);
        if (this.screen != null) {
            try {
                // Nothing changes while the guest-list dialog or the sticker dialog is showing.
                if (!(screen.getGuestListController().state.dialog != null && screen.getGuestListController().state.dialog.isShowing()) &&
                        !(screen.commentHelper != null && ((StickerPickerPopup) screen.commentHelper.state).dialog != null && ((StickerPickerPopup) screen.commentHelper.state).dialog.isShowing())) {
                    // The layout change runs only on the first show: the keyboard height is
                    // stored, tiles are rebuilt when there are more than two, and the panel is
                    // expanded. Later shows only keep the flag set.
                    if (!screen.keyboardShown) {
                        screen.keyboardHeight = keyboardHeight;
                        if (screen.layoutManager.tiles != null && screen.layoutManager.tiles.size() > 2) {
                            screen.layoutManager.rebuildTiles(false, true);
                        }
                        screen.setPanelExpanded(true);
                        // The active game's panel is hidden while the keyboard shows.
                        screen.getGuestListController().setOverlayHidden(true);
                        screen.adjustForKeyboard(true);
                    }
                    screen.keyboardShown = true;
                    // The input is expanded only when it is not already active.
                    if (!screen.inputActive) {
                        screen.setInputExpanded(true, true);
                    }
                }
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // While in picture-in-picture, stopping the activity, as when the floating window is
        // closed, finishes it and so runs the teardown.
        if(inPip){
            finish();
        }
    }
    @Override
    public final void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Try to enter picture-in-picture when the user leaves the screen.
        enteredPipOnLeave = enterPipMode();
    }

    /**
     * Video rooms replace five of the default player views with the children of
     * player_presence_layout; audio rooms keep the original layout. audioOnly is copied from the
     * room in both cases.
     */
    public final void initBroadcastLayout() {
        webRtcMode = room.isModeOne();
        if (!room.isAudioOnly()) {
            ViewGroup holder = ((ViewGroup) findViewById(R.id.player_holder));

            holder.removeView(holder.findViewById(R.id.main_holder));
            holder.removeView(holder.findViewById(R.id.player_container));
            holder.removeView(holder.findViewById(R.id.player_header));
            holder.removeView(holder.findViewById(R.id.player_end_holder));
            holder.removeView(holder.findViewById(R.id.player_bg));

            ViewGroup broadcastLayout = (ViewGroup)getLayoutInflater().inflate(R.layout.player_presence_layout, null);
            List<View> children = new ArrayList<>();
            for (int i = 0; i < broadcastLayout.getChildCount(); i++) {
                View child = broadcastLayout.getChildAt(i);
                children.add(child);
            }
            // The children must leave their inflated parent before being added elsewhere, because
            // Android refuses to add a view that already has a parent.
            broadcastLayout.removeAllViews();
            // Inserting at index 0 in reverse order keeps the original order. For example,
            // children A, B, C are added as C, then B, then A, leaving A, B, C at the front of the
            // holder.
            for (int i = children.size() - 1; i >= 0; i--) {
                View child = children.get(i);
                ViewHelper.addViewAt(0, child, holder);
            }
        }
        audioOnly = (room.isAudioOnly());
    }

    public final void requestScreenCapture() {
        try {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // The grant comes back to onActivityResult as request code 19. Any Throwable is shown
            // as a toast with its message and logged.
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 19);
        } catch (Throwable e) {
            showToast(e.getMessage());
            CrashReporter.instance.logError(e, true);
        }
    }

    public final void showLeaveConfirmDialog(boolean isHost) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Eris_AlertDialog);
            // Yes hands the host flag to ConfirmDialogListener (kind 2); No uses
            // DialogDismissListener (kind 5). The dialog is not shown while the activity is
            // finishing.
            builder.setPositiveButton(AppUtils.getString(R.string.yes), new ConfirmDialogListener(2, this, isHost)).setNegativeButton(AppUtils.getString(R.string.no), new DialogDismissListener(5));
            builder.setMessage(AppUtils.getString(R.string.quit_broadcasting_confirm));
            if(!isFinishing()) {
                builder.create().show();
            }
        }catch(Throwable e){
            CrashReporter.instance.logError(e, true);
        }
    }
    /**
     * Passes mute and callback to captureFrame on the first controller whose sessionId equals
     * followerId. It returns false for a null id, for no match, or when an exception is logged.
     */
    public final boolean forwardToSession(Long followerId, boolean mute, LoadCallback callback) {
        try {
            if (followerId != null) {
                Iterator iterator = sessions.iterator();

                while (iterator.hasNext()) {
                    LivePlayerController controller = (LivePlayerController) iterator.next();
                    if (followerId.equals(controller.sessionId)) {
                        return controller.captureFrame(mute, callback);
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }
    public final void createScreen(){
        // Each call builds a new screen and replaces the old one, with fresh lists and defaults:
        // at most 5 guests, 7 columns, layout mode 1, and a keyboard height of -1 until
        // onShowKeyboard stores one.
        if(!destroyed && !finishing && room != null) {
            int broadcastType = this.broadcastType;
            LiveBroadcastScreen screen = new LiveBroadcastScreen();
            screen.currentPage = 0;
            screen.closing = false;
            screen.selectedGift = null;
            screen.messages = new ArrayList<>();
            screen.viewers = new ArrayList<>();
            screen.giftQueue = new Stack<>();
            screen.activeGift = null;
            screen.autoScroll = true;
            screen.lastMessage = null;
            screen.firstLoad = true;
            screen.inputActive = false;
            screen.selectedUser = null;
            screen.messageAdapter = null;
            screen.effectPlayer = null;
            screen.joinRequests = new ArrayList<>();
            screen.guests = new ArrayList<>();
            screen.mutedUsers = new ArrayList<>();
            screen.maxGuests = 5;
            screen.maxColumns = 7;
            screen.micMuted = false;
            screen.cameraOff = false;
            screen.likeCount = 0;
            screen.topBar = null;
            screen.bottomBar = null;
            screen.giftLayout = null;
            screen.commentLayout = null;
            screen.headerLayout = null;
            screen.footerLayout = null;
            screen.previewOverlay = null;
            screen.inviteLayout = null;
            screen.keyboardHeight = -1;
            screen.layoutMode = 1;
            screen.countdownTimer = null;
            screen.touchHandler = new LiveTouchHandler(screen, 0);
            try {
                screen.room = room;
                screen.activity = this;
                screen.mainActivity = (MainActivity) TaskHandler.getInstance().context;
                screen.broadcastType = broadcastType;
                screen.giftAnimator = new LiveGiftAnimator(this);
                screen.chatCommandHandler = new ChatCommandHandler(this, screen);
                screen.nextMatchController = new NextMatchController(this, screen);
                screen.setupViews();
                // Hosts get the host views and controls set up with false; viewers get the viewer
                // views, controls set up with true, and a header showing the room's title.
                if (broadcastType == 1) {
                    screen.setupHostViews();
                    screen.setupControls(false);
                } else if (broadcastType == 2) {
                    screen.setupViewerViews();
                    screen.setupControls(true);
                    screen.updateHeader(null, room.getTitle());
                }
                screen.layoutManager = new LiveVideoLayoutManager(this, screen);
                screen.menuView = getLayoutInflater().inflate(R.layout.menu_layout, null);
                Long hostId = this.room.getHostId();
                screen.giftPanel = new GiftPanel(this, hostId);
            } catch (Exception e) {
                CrashReporter.instance.logError(e, true);
            }

            // Assigned after the try block, so a screen whose setup threw part-way is still kept
            // and used.
            this.screen = screen;
        }
    }
    /**
     * Removes every controller with the given id, not only the first, and releases each one's
     * pending slot before removing it. Removing through the iterator avoids a
     * ConcurrentModificationException during the loop.
     */
    public final void removeSession(Long id) {
        ArrayList list = sessions;
        try {
            if (!list.isEmpty()) {
                Iterator it = list.iterator();

                while (it.hasNext()) {
                    LivePlayerController videoController = (LivePlayerController) it.next();
                    Long hostId = videoController.sessionId;
                    if (hostId != null) {
                        if (hostId.equals(id)) {
                            videoController.releaseSlot(videoController.pendingSlot, true);
                            it.remove();
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }

    }

    public final boolean enterPipMode() {
        try {
            // Refused after teardown, while already in picture-in-picture, or while the main
            // activity's overlay is visible; every refusal or error returns false.
            if (!destroyed && !inPip && !isOverlayVisible()) {
                // Reuse the cached builder; only allocate on first use.
                if (pipBuilder == null) {
                    pipBuilder = new PictureInPictureParams.Builder();
                    View root = findViewById(R.id.player_holder);
                    int width = root.getMeasuredWidth();
                    // The height is one and a half times the holder's measured width. For example,
                    // a width of 720 gives 1080, so the ratio is 720:1080 (2:3).
                    int height = (int) Math.round(((double) width) * 1.5d);
                    pipBuilder.setAspectRatio(new Rational(width, height)).build();
                }
                return enterPictureInPictureMode(pipBuilder.build());
            }
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
        return false;
    }
    public final void stopBroadcastAndCleanup(boolean destroying) {
        try {
            // Runs only once: the finally block sets destroyed, and that flag makes every later
            // call return here.
            if (destroyed) {
                return;
            }
            this.pendingStop = destroying;
            finishing = true;
            // Order of teardown: seats are hidden, every player session ended, MainActivity
            // reopened if needed, and the pause handler, action handler and bound publisher
            // stopped. Then the screen's helpers, screen sharing, the recorder and the renderers
            // are released, and the keyboard is hidden.
            if (screen != null && ((BroadcastSeatManager) screen.getSeatManager()).enabled) {
                ((BroadcastSeatManager) screen.getSeatManager()).hideSeats(true);
            }
            Iterator it = sessions.iterator();
            while (it.hasNext()) {
                ((LivePlayerController) it.next()).endSession();
            }
            if (returnToMain) {
                TaskHandler.getInstance().openActivity(this, MainActivity.class);
            }
            if (pauseHandler != null) {
                pauseHandler.stopBroadcast(destroying);
            }
            if (actionHandler != null) {
                actionHandler.stopBroadcastService(this);
            }
            if (boundService != null) {
                // The destroying flag is passed on to stopPublishing together with true.
                boundService.serviceHelper.stopPublishing(true, destroying);
            }
            if (screen != null) {
                if (screen.giftAnimator != null) {
                    screen.giftAnimator.stopAll();
                }
                if (screen.effectPlayer != null) {
                    screen.effectPlayer.stopPlayback(true);
                }
                if (screen != null) {
                    try {
                        screen.running = false;
                        if (screen.updateThread != null) {
                            screen.updateThread.interrupt();
                        }
                    } catch (Exception e) {
                        CrashReporter.instance.logError(e, true);
                    }
                    if (screen.previewOverlay != null) {
                        screen.previewOverlay.hidePreview(false);
                    }
                    if (screen.soundPlayer != null) {
                        screen.soundPlayer.releaseAll();
                    }
                    // An active guest overlay is switched to mode 1 before the guest list releases
                    // its resources.
                    if (screen.getGuestListController().hasActiveOverlay()) {
                        screen.getGuestListController().applyModeChange(1, false);
                    }
                    screen.getGuestListController().releaseResources();
                    if (!screen.getChatPanel().isHidden()) {
                        screen.getChatPanel().setHidden(true, false);
                    }
                    if (screen.streamTimer != null) {
                        screen.streamTimer.stop();
                    }
                    LiveBroadcastScreen.resetAudio();
                    AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    // The audio mode is returned to normal only when it was left in communication
                    // mode.
                    if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                }
            }
            if (screenSharing != null) {
                screenSharing.stopSharing(true);
                if (screenSharing != null) {
                    if (UiUtils.isServiceRunning(this, BroadcastScreenSharingService.class)) {
                        stopService(new Intent(this, BroadcastScreenSharingService.class));
                    }
                }
            }
            if (recorderService != null) {
                recorderService.stopRecording();
                if (recorderService != null) {
                    if (UiUtils.isServiceRunning(this, BroadcastRecorderService.class)) {
                        stopService(new Intent(this, BroadcastRecorderService.class));
                    }
                }
            }
            // The live renderer registry is cleared on every teardown; the shared registry's
            // renderers for this generation are stopped only in audio-only mode.
            VideoRendererRegistry.getLiveInstance().clear();
            if (audioOnly) {
                VideoRendererRegistry.getInstance().stopAll(generation, destroying);
            }
            super.hideKeyboard(null);
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        } finally {
            // These two assignments run even when teardown threw part-way, so the list's playing
            // flag is always cleared and later calls here return immediately.
            LiveBroadcastPresenter.isPlaying = false;
            destroyed = true;
        }
    }

    /**
     * Made on first use with the screen size as preview size and the broadcaster's preview size as
     * output size; the first call therefore needs getBroadcaster to return a service, and it has
     * no try block of its own.
     */
    public final FrameProcessor getFrameProcessor() {
        if (frameProcessor == null) {
            FrameProcessor previewProcessor = new FrameProcessor();
            previewProcessor.graphicFrame = new GraphicFrame();
            previewProcessor.previewSize = null;
            previewProcessor.activity = this;
            previewProcessor.outputSize = getBroadcaster().serviceHelper.getPreviewSize();
            Point size = AppUtils.getScreenSize(this);
            previewProcessor.previewSize = size;
            frameProcessor = previewProcessor;
        }
        return frameProcessor;
    }
}
