/*
 * Drives content sharing inside a live broadcast: an overflow menu, photo and screen sharing with
 * their toolbar and preview panel, and a dialog that previews a picked media file while playing
 * it. Sharing state is read from the share toolbar's visibility. micMuted records whether the
 * video source was active before sharing, so that stopSharing can undo the filter toggle. Preview
 * playback always uses media id 9999593: restartPreview or showPreviewDialog sizes and shows the
 * dialog, startPlayback registers the file with MediaStack and plays it, and stopPlayback releases
 * it. On the broadcaster side, chat commands 451, 452 and 453 announce photo sharing, a stop and
 * screen sharing.
 */
package R;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;

import app.callback.ImageLoader;
import app.callback.MediaPickerDialog;
import app.dialog.AppTask;
import app.dialog.DragTouchListener;
import app.face.EffectType;
import app.media2.AudioPlayer;
import app.media2.ClickHandler2;
import app.layout.Position;
import app.ui3.DialogSizer;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.UiUtils;
import app.deviceinfo.OverlayHolder;
import app.deviceinfo.ViewHelper;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;
import com.mobile.eris.broadcast.BroadcasterService;
import com.mobile.eris.custom.ViewDialog;

import java.io.File;

import net.midezo.yasea.MediaStack;

public final class SharingController {

    /**
     * Set only after playVideo succeeds, and cleared by stopPlayback.
     */
    public boolean mediaStarted;
    public LiveBroadcastScreen session;
    /**
     * Holds whether the video source, either the screen's own or the layout manager's, was active
     * when sharing began. When it is true, stopSharing toggles the filter back off.
     */
    public boolean micMuted;
    public String mediaType;
    // The photo last picked for sharing (GameCallbacks kind 6).
    public String photoPath;
    public LiveVideoBroadcastActivity activity;
    public int retryCount;
    /**
     * Replaced on each showPreviewDialog call; stopPlayback and dismissPreview dismiss it.
     */
    public ViewDialog previewDialog;
    public int retryLimit;
    /**
     * Created once by openSession and reused on later calls.
     */
    public MediaPickerDialog mediaSession1;

    /**
     * Audio mode reveals the photo-share item, and any other mode reveals the screen-share item.
     * Icons are set on both items either way, and failures are logged rather than thrown.
     */
    public static void showSharingMenu(SharingController controller, boolean isAudioMode, View anchorView) {
        LiveVideoBroadcastActivity activity;

        activity = controller.activity;
        try {
            PopupMenu popupMenu2 = ViewHelper.createPopupMenu(activity, anchorView);
            popupMenu2.inflate(R.menu.menu_overflow);
            if (isAudioMode) {
                popupMenu2.getMenu().findItem(R.id.item_photo_share).setVisible(true);
            } else {
                popupMenu2.getMenu().findItem(R.id.item_screen_share).setVisible(true);
            }
            ViewHelper.setMenuItemIcon(popupMenu2.getMenu(), R.id.item_photo_share, R.drawable.ic_camera, 8, -1);
            ViewHelper.setMenuItemIcon(popupMenu2.getMenu(), R.id.item_screen_share, R.drawable.ic_camera, 8, -1);
            ViewHelper.setMenuItemIcon(popupMenu2.getMenu(), R.id.item_audio_mode, R.drawable.ic_lyrics, 8, R.color.menuiteng_tint);
            ViewHelper.setMenuItemIcon(popupMenu2.getMenu(), R.id.item_face_effects, R.drawable.ic_effects, 8, R.color.menuiteng_tint);
            ViewHelper.setMenuItemIcon(popupMenu2.getMenu(), R.id.item_support, R.drawable.ic_dollar_gift, 7, R.color.menuiteng_tint);
            popupMenu2.setOnMenuItemClickListener(new OverflowMenuClickListener(controller));
            popupMenu2.show();
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * filePath is a mode marker, "photoSharing" or "screenSharing", and thumbnailPath is the photo
     * file, used only in photo mode. Both panels are hidden first and only the needed ones are
     * shown again, so calling this while a share is already running switches modes.
     */
    public final void startSharing(String filePath, String thumbnailPath) {
        LiveVideoBroadcastActivity activity;
        LiveBroadcastScreen broadcastScreen;
        Bitmap loadCached;
        ImageView imageView;
        activity = this.activity;
        broadcastScreen = this.session;
        try {
            // The active state is saved only while the toolbar is hidden. Switching straight from
            // one share to another therefore keeps the state from before the first share.
            if (!isPanelVisible()) {
                LiveBroadcastScreen screen = this.session;
                this.micMuted = screen.isBroadcaster() ? screen.videoSource.isActive() : screen.layoutManager.videoSource.isActive();
            }
            View sharingPanel = activity.findViewById(R.id.sharingPanel);
            View shareToolbar = activity.findViewById(R.id.shareToolbar);
            sharingPanel.setVisibility(View.GONE);
            shareToolbar.setVisibility(View.GONE);
            boolean isPhoto = "photoSharing".equals(filePath);
            boolean isScreen = "screenSharing".equals(filePath);
            // An existing service is stopped, and it is told whether the new share is a screen
            // share; the first call only creates the service.
            if (activity.screenSharing != null) {
                activity.screenSharing.stopSharing(isScreen);
            } else {
                activity.screenSharing = new BroadcastScreenSharingService(activity);
            }
            broadcastScreen.handleFilterToggle(true);
            Position position = Position.BOTTOM;
            if (isPhoto) {
                // The cache load and the session's shared photo both use size 1200.
                loadCached = ImageLoader.getInstance().loadCached(1200, thumbnailPath);
                activity.getCurrentSession().setSharedPhoto(thumbnailPath, 1200);
                // The preview panel and the tile refresh appear only outside compact mode, while
                // the toolbar is shown in both modes.
                if (!activity.isCompactMode()) {
                    imageView = activity.findViewById(R.id.imgSharePreview);
                    imageView.setImageDrawable(new BitmapDrawable(activity.getResources(), loadCached));
                    sharingPanel.setVisibility(View.VISIBLE);
                    broadcastScreen.layoutManager.refreshTiles();
                }
                shareToolbar.setVisibility(View.VISIBLE);
                UiUtils.showSnackBar(shareToolbar, AppUtils.getString(R.string.chat_panel_share), position);
                shareToolbar.setOnClickListener(new FilterClickListener(this, shareToolbar, 0));
                activity.screenSharing.sharePhoto(loadCached, false, true);
                if (broadcastScreen.isBroadcaster()) {
                    // Command 451 announces a photo share; the screen path sends 453, and
                    // stopSharing sends 452.
                    activity.screen.chatCommandHandler.setAndSendValue(451);
                }
            } else {
                // A filePath that matches neither marker skips both branches and runs only the
                // common steps around them.
                if (isScreen) {
                    if (activity.screen.isBroadcaster()) {
                        // The sharing service's flag is set here only on the broadcaster side.
                        activity.screenSharing.sharing = true;
                    }
                    shareToolbar.setVisibility(View.VISIBLE);
                    UiUtils.showSnackBar(shareToolbar, AppUtils.getString(R.string.chat_panel_share_screen), position);
                    shareToolbar.setOnClickListener(new FilterClickListener(this, shareToolbar, 1));
                    if (broadcastScreen.isBroadcaster()) {
                        activity.screen.chatCommandHandler.setAndSendValue(453);
                    }
                }
            }
            LiveVideoLayoutManager liveVideoLayoutManager = broadcastScreen.layoutManager;
            if (liveVideoLayoutManager != null) {
                liveVideoLayoutManager.repositionPlayerView(null, true, false);
            }

            // Painting stops only outside compact mode.
            if (!activity.isCompactMode()) {
                broadcastScreen.stopPaint();
            }
            // The bitrate is lowered only while activity.lowBitrateMode is false.
            if (!activity.lowBitrateMode) {
                activity.getController().publisher.performLowBitrate();
                return;
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * The share toolbar's visibility serves as the flag for whether sharing is active.
     */
    public final boolean isPanelVisible() {
        return this.activity.findViewById(R.id.shareToolbar).getVisibility() == View.VISIBLE;
    }

    /**
     * Runs only for a broadcaster whose video source is active. The message is built now from
     * fillScreen and posted after the delay inside an OverlayHolder of kind 4. startPlayback uses
     * 10 ms with fillScreen true, and stopPlayback uses 5000 ms with false.
     */
    public final void scheduleMessage(long delayMillis, boolean fillScreen) {
        LiveVideoBroadcastActivity activity;
        LiveBroadcastScreen liveBroadcastScreen;
        activity = this.activity;
        liveBroadcastScreen = activity.screen;
        if (!liveBroadcastScreen.isBroadcaster() || !liveBroadcastScreen.videoSource.isActive()) {
            return;
        }
        String message = LiveBroadcastScreen.buildStateMessage(fillScreen);
        OverlayHolder holder = new OverlayHolder(this, 4, message, fillScreen);
        activity.getHandler().postDelayed(holder, delayMillis);
    }

    /**
     * Has no catch of its own, so failures reach the caller; showPreviewDialog catches and logs
     * them.
     */
    public final void startPlayback(String filePath, StyledPlayerView videoView) {
        BroadcastController controller;
        PlayerErrorListener2 errorListener;
        LiveVideoBroadcastActivity activity = this.activity;
        controller = activity.getBroadcaster().serviceHelper;
        // restartPreview and stopPlayback use the same id to address this preview's media.
        int id = 9999593;
        File file = new File(filePath);
        // getClass() throws at once if the broadcaster has no service helper, before anything is
        // added to the stack.
        controller.getClass();
        StreamEventListener streamEventListener = new StreamEventListener(controller, false);
        // The file is stacked before playVideo runs. If playVideo returns false, stopPlayback
        // stops it through MediaStack, dismisses the dialog and leaves mediaStarted false.
        MediaStack.getInstance().addToStack(streamEventListener, id, file, true, false);
        errorListener = new PlayerErrorListener2(this);
        if (!activity.screen.toastHelper.playVideo(id, filePath, null, errorListener, videoView)) {
            stopPlayback(id, true);
            return;
        }
        this.mediaStarted = true;
        if (this.session.isBroadcaster()) {
            scheduleMessage(10, true);
        }
    }

    /**
     * When a preview is already showing, its dismiss listener is removed before stopPlayback
     * dismisses it, so the old dialog's DismissListener does not run. The new preview then opens
     * through an AppTask of kind 19 after 200 ms, with the same paths. Otherwise the dialog opens
     * at once.
     */
    public final void restartPreview(String thumbnailPath, String filePath) {
        AppTask task;
        try {
            if (this.previewDialog != null && this.previewDialog.isShowing()) {
                this.previewDialog.setOnDismissListener(null);
                stopPlayback(9999593, true);
                task = new AppTask(this, 19, thumbnailPath, filePath);
                long delayMs = 200;
                this.activity.getHandler().postDelayed(task, delayMs);

                return;
            }

            showPreviewDialog(thumbnailPath, filePath);
        } catch (Exception exc) {
            try {
                CrashReporter.instance.logError(exc, true);

            } catch (Exception exc2) {
                CrashReporter.instance.logError(exc2, true);
            }
        }
    }

    /**
     * Builds a dialog around a player view and places the player by scaling a frame fitted into
     * the encoder resolution onto the display area. It then shows the dialog and starts playback.
     */
    public final void showPreviewDialog(String thumbnailPath, String filePath) {
        LiveVideoBroadcastActivity activity;
        boolean wasMuted;
        ImageView imageView;
        StyledPlayerView playerView;
        int parentHeight;
        int targetWidth;
        int previewWidth;
        LiveVideoBroadcastActivity activity2;
        Bitmap filePath1;
        activity = this.activity;
        try {
            LiveBroadcastScreen broadcastScreen = this.session;
            // wasMuted holds whether the video source, either the screen's own or the layout
            // manager's, is active. When it is true the filter is toggled on, and DismissListener
            // receives the same value.
            if (broadcastScreen.isBroadcaster()) {
                wasMuted = broadcastScreen.videoSource.isActive();
            } else {
                wasMuted = broadcastScreen.layoutManager.videoSource.isActive();
            }

            if (wasMuted) {
                this.session.handleFilterToggle(true);
            }

            LiveBroadcastScreen activityScreen = activity.screen;
            // startPlayback and stopPlayback go through toastHelper, so an AudioPlayer is created
            // here if none exists yet.
            if (activityScreen.toastHelper == null) {
                activityScreen.toastHelper = new AudioPlayer();
            }

            LayoutInflater dialogContainer = activity.getLayoutInflater();
            View dialogContainer2 = dialogContainer.inflate(R.layout.dialog_screen_preview, null);
            playerView = dialogContainer2.findViewById(R.id.playerView);
            imageView = dialogContainer2.findViewById(R.id.imgPreviewButton);
            ClickHandler2 closeClickListener = new ClickHandler2(this, 11);
            dialogContainer2.findViewById(R.id.imgClose).setOnClickListener(closeClickListener);
            Point parentDimensions = AppUtils.getScreenSize(activity);
            activity2 = activity;
            // Half the screen in each dimension is the size kept when the measuring block below
            // fails early.
            targetWidth = parentDimensions.x / 2;
            parentHeight = parentDimensions.y / 2;

            this.previewDialog = new ViewDialog(activity2, R.style.FullScreenDialog);
            this.previewDialog.setContentView(dialogContainer2);
            CanvasTarget dialogInitializer = new CanvasTarget(this, dialogContainer2, 5);
            dialogContainer2.post(dialogInitializer);
            View.OnTouchListener dragListener = new DragTouchListener(this, 2);
            dialogContainer2.setOnTouchListener(dragListener);

            // Falls back to half the screen when the size cannot be computed
            previewWidth = targetWidth;
            try {
                filePath1 = BitmapFactory.decodeFile(thumbnailPath);
                BroadcasterService controller = activity2.getBroadcaster();

                int encoderWidth;
                int encoderHeight;
                int displayWidth;
                int displayHeight;
                // Compact mode maps the session's target size onto a display area of a third of
                // the screen width and a quarter of its height. Otherwise the output resolution,
                // with second as width and first as height, maps onto the whole screen.
                if (activity2.isCompactMode()) {
                    encoderWidth = activity2.getCurrentSession().getTargetSize().first;
                    encoderHeight = activity2.getCurrentSession().getTargetSize().second;
                    displayWidth = parentDimensions.x / 3;
                    displayHeight = parentDimensions.y / 4;
                } else {
                    IntPair streamSize = controller.serviceHelper.outputResolution;
                    encoderWidth = streamSize.second;
                    encoderHeight = streamSize.first;
                    displayWidth = parentDimensions.x;
                    displayHeight = parentDimensions.y;
                }

                int aspectWidth = filePath1.getWidth();
                int aspectHeight = filePath1.getHeight();

                // A thumbnail wider than the encoder is narrowed to encoderWidth, with its height
                // recomputed by a_2.a. A height still above encoderHeight is then clamped.
                if (aspectWidth > encoderWidth) {
                    aspectHeight = androidx.constraintlayout.motion.widget.a_2.a(filePath1.getHeight(), filePath1.getWidth(), encoderWidth);
                    aspectWidth = encoderWidth;

                }
                if (aspectHeight > encoderHeight) {
                    aspectHeight = encoderHeight;
                }

                float heightRatio = encoderHeight;
                // If either side exceeds 70% of the encoder height, the frame is scaled by 0.7;
                // otherwise it is scaled by 0.8.
                int grid = Math.round(heightRatio * 0.7F);
                float scale = 0.8f;
                if (aspectHeight > grid || aspectWidth > grid) {
                    scale = 0.7F;
                }

                // Both sides are rounded to multiples of 16. The frame is centered horizontally,
                // with a quarter of the spare height above it. For example, encoder 720x1280 and
                // thumbnail 600x800 give grid 896 and scale 0.8, then a 480x640 frame with offsets
                // 120 and 160.
                int screenWidth = Math.round(aspectWidth * scale / 16.0f) * 16;
                int screenHeight = Math.round(scale * aspectHeight / 16.0f) * 16;
                int offsetX = (encoderWidth - screenWidth) / 2;
                int offsetY = (encoderHeight - screenHeight) / 4;

                float widthRatio = encoderWidth;
                float displayWidth1 = displayWidth;
                // Offsets and sizes are mapped from encoder pixels to display pixels. On a
                // 1080x1920 display the example gives x 180, y 240 and a 720x960 player.
                int xOffset = Math.round(offsetX / widthRatio * displayWidth1);

                float displayHeight1 = displayHeight;
                int yOffset = Math.round(offsetY / heightRatio * displayHeight1);

                previewWidth = Math.round(displayWidth1 * screenWidth / widthRatio);
                parentHeight = Math.round(displayHeight1 * screenHeight / heightRatio);

                android.view.Window window = this.previewDialog.getWindow();
                WindowManager.LayoutParams windowAttrs = window.getAttributes();
                windowAttrs.y = yOffset;
                windowAttrs.x = xOffset;
                // 51 is Gravity.TOP | Gravity.LEFT, so x and y count from the window's top-left
                // corner.
                windowAttrs.gravity = 51;

                window = this.previewDialog.getWindow();
                window.setAttributes(windowAttrs);
            } catch (Exception exc) {
                CrashReporter.instance.logError(exc, true);
            }
            android.view.ViewGroup.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(previewWidth, parentHeight);
            playerView.setLayoutParams(playerLayoutParams);
            // The same final width and height go to the player's layout params and to the
            // DialogSizer that runs on show.
            android.content.DialogInterface.OnShowListener showListener = new DialogSizer(this, previewWidth, parentHeight, 3);
            this.previewDialog.setOnShowListener(showListener);
            this.previewDialog.setCanceledOnTouchOutside(false);
            android.content.DialogInterface.OnDismissListener dismissListener = new DismissListener(0, this, wasMuted);
            this.previewDialog.setOnDismissListener(dismissListener);
            // A finishing activity skips show(), yet playback still starts.
            if (!activity2.isFinishing()) {
                this.previewDialog.show();
            }
            startPlayback(filePath, playerView);
            imageView.setVisibility(View.VISIBLE);
            ButtonClickHandler closeClickListener2 = new ButtonClickHandler(this, imageView, 6);
            imageView.setOnClickListener(closeClickListener2);
            // UiTask of kind 13 is queued on the UI thread through the button instead of running
            // immediately.
            UiTask pauseTask = new UiTask(this, 13);
            imageView.post(pauseTask);
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Each call installs a fresh GameCallbacks of kind 6 as the picker's listener and exposes the
     * picker on activity.mediaPicker before loading media. The control panel is hidden only
     * outside compact mode.
     */
    public final void openSession() {
        GameCallbacks screenSharerListener;
        MediaPickerDialog mediaPickerDialog;
        LiveVideoBroadcastActivity activity = this.activity;
        try {
            screenSharerListener = new GameCallbacks(this, 6);
            mediaPickerDialog = this.mediaSession1;
            if (mediaPickerDialog == null) {
                String mediaType = "media_type_live_sharing";
                this.mediaSession1 = new MediaPickerDialog(activity, mediaType);
            }
            mediaPickerDialog = this.mediaSession1;
            activity.mediaPicker = mediaPickerDialog;
            mediaPickerDialog.listener = screenSharerListener;
            mediaPickerDialog.loadMedia(false);

            if (!activity.isCompactMode()) {
                this.session.hideControlPanel();
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Releases the id from both the AudioPlayer and MediaStack, and dismisses the dialog only when
     * dismissDialog is true. A broadcaster then schedules a state message with fillScreen false
     * after 5 seconds. A null toastHelper fails at the first step; the failure is only logged and
     * every later step is skipped.
     */
    public final void stopPlayback(Integer mediaId, boolean dismissDialog) {
        LiveVideoBroadcastActivity activity;
        activity = this.activity;
        try {
            activity.screen.toastHelper.release(mediaId);
            activity.getBroadcaster().serviceHelper.getClass();
            MediaStack.getInstance().stopMediaMessage(mediaId, true);
            if (dismissDialog) {
                Dialog dialog = this.previewDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            this.mediaStarted = false;
            if (this.session.isBroadcaster()) {
                long delayMillis = 5000;
                scheduleMessage(delayMillis, false);
            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);
        }
    }

    /**
     * Stops an active share as stopSharing(null) and then closes any preview dialog that is
     * showing. Each step is skipped when there is nothing to close.
     */
    public final void dismissPreview() {
        try {
            if (isPanelVisible()) {
                LiveVideoBroadcastActivity activity = this.activity;
                View shareToolbar = activity.findViewById(R.id.shareToolbar);
                int visibility = shareToolbar.getVisibility();
                if (visibility == View.VISIBLE) {
                    this.stopSharing(null);

                }
            }
            Dialog dialog = this.previewDialog;
            if (dialog != null && dialog.isShowing()) {
                this.previewDialog.dismiss();

            }
        } catch (Exception exc) {
            CrashReporter.instance.logError(exc, true);

        }

    }

    /**
     * null and false both stop the sharing service, passing true and false respectively, while
     * true only notifies a PHOTO share state. The broadcaster announces command 452 in every case,
     * and the filter is toggled off only when micMuted is true. Requires activity.screenSharing to
     * exist; startSharing creates it.
     */
    public final void stopSharing(Boolean stopSharing) {
        LiveVideoBroadcastActivity activity;
        LiveBroadcastScreen liveBroadcastScreen;
        activity = this.activity;
        View sharePreview = activity.findViewById(R.id.sharingPanel);
        View shareToolbar = activity.findViewById(R.id.shareToolbar);
        liveBroadcastScreen = this.session;
        if (liveBroadcastScreen.isBroadcaster()) {
            activity.screen.chatCommandHandler.setAndSendValue(452);

        }
        if (stopSharing == null) {
            activity.screenSharing.stopSharing(true);

        } else if (stopSharing) {
            activity.screenSharing.notifyShareState(EffectType.PHOTO);

        } else {
            activity.screenSharing.stopSharing(false);

        }
        sharePreview.setVisibility(View.GONE);
        shareToolbar.setVisibility(View.GONE);
        if (this.micMuted) {
            liveBroadcastScreen.handleFilterToggle(false);
        }
    }
}
