/*
 * Records the screen to an MP4 file during a live broadcast, then offers a preview with sharing
 * options. onStartCommand ties the service to the top LiveVideoBroadcastActivity, keeps the
 * projection result, goes foreground and calls showRecordingDialog, which sets screenSize,
 * progressBar, dialogView and the main-thread handler. startRecording builds a Surface-fed
 * MediaRecorder and mirrors the screen into it through a VirtualDisplay from mediaProjection,
 * while startTimer drives progress through DispatchTimerTask. finishRecording cancels the timer,
 * dismisses the dialog kept in dialogView's tag, releases everything through stopRecording and, if
 * the file exists, shows the preview. The public fields are shared with the helper tasks and
 * listeners that receive this service.
 */
package com.mobile.eris.broadcast;

import app.callback.FileChooser;

import app.media2.CameraRecorder;
import app.media2.ClickHandler2;
import app.media2.MediaPreparedHandler;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.deviceinfo.PlatformCompat;
import app.deviceinfo.ViewHelper;

import app.ui.ViewDismissClickListener;
import R.DismissListener2;

import R.ScreenCaptureCallback;
import R.UiTask;
import R.ButtonClickHandler;
import R.ViewTouchHandler;


import app.dialog.AppTask;

import app.ui2.DispatchTimerTask;

import app.dialogs.NotificationReceiver;

import app.ui4.ActivityTracker;

import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.mobile.eris.R;
import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.social.SocialNetwork;

import java.io.File;
import java.util.Timer;

import net.midezo.yasea.SrsEncoder;

public class BroadcastRecorderService extends Service {

    /**
     * The broadcasting activity, taken as the top activity in onStartCommand; every view lookup
     * and dialog here uses it as context.
     */
    public LiveVideoBroadcastActivity activity;
    /**
     * This is the projection permission result passed in the start intent, and it defaults to -1
     * when the extra is absent.
     */
    public int resultCode;
    public Intent projectionIntent;
    /**
     * This must be set before startRecording, because createVirtualDisplay calls it directly;
     * stopRecording stops it and clears it.
     */
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public ScreenCaptureCallback projectionCallback;
    public MediaRecorder mediaRecorder;
    public Handler handler;

    public Point screenSize;
    public File recordingFile;
    /**
     * This gates finishRecording, which shows the preview only while it is true; stopRecording and
     * finishRecording both reset it.
     */
    public boolean recording;
    public ProgressBar progressBar;
    public View dialogView;
    // The screen height less the recording dialog's top and the broadcast layout's holder top in
    // its window, measured once the dialog is laid out (UiTask 9).
    public int offsetY;

    public long startTime;

    /**
     * This runs the progress task scheduled in startTimer, and finishRecording cancels it.
     */
    public Timer timer;
    public int timerPeriod;
    public boolean countdownDone, countdownCancelled;

    /**
     * The map is keyed by display rotation values 0 to 3 and gives an orientation in degrees, e.g.
     * rotation 2 maps to 270.
     */
    public static final SparseIntArray orientationMap = new SparseIntArray();
    static {
        orientationMap.append(0, 90);
        orientationMap.append(1, 0);
        orientationMap.append(2, 270);
        orientationMap.append(3, 180);
    }

    public int lastRotation;

    public BroadcastRecorderService() {
        super();
        recording = false;
        // The int constructor at the end skips this setup.
        timerPeriod = 500;
    }

    /**
     * Restarts progress tracking; progressBar must already exist, so showRecordingDialog has to
     * run first. The task starts with no delay and repeats every 200 ms, and the countdown flags
     * are cleared so a previous run's state does not carry over.
     */
    public static void startTimer(final BroadcastRecorderService broadcastRecorderService) {
        if (broadcastRecorderService.timer == null)
            broadcastRecorderService.timer = new Timer();
        broadcastRecorderService.startTime = DateUtils.currentTimeMillis();
        broadcastRecorderService.progressBar.setProgress(0);//initially progress is 0

        broadcastRecorderService.countdownDone = false;
        broadcastRecorderService.countdownCancelled = false;
        broadcastRecorderService.timer.schedule(new DispatchTimerTask(broadcastRecorderService, 2), 0, 200);
    }

    /**
     * Output goes to live_recording.mp4 under the media root, and the file is reused when it
     * already exists. Sources are set before the output format, and encoders and limits follow it
     * before prepare, the order MediaRecorder expects. Any failure is logged and recording does
     * not start.
     */
    public final void startRecording() {
        try {
            File mediaDir = CameraRecorder.getMediaRoot();
            recordingFile = new File(mediaDir, "live_recording.mp4");

            if (!recordingFile.exists()) {
                recordingFile.createNewFile();
            }

            View ll = activity.findViewById(R.id.auth_container);

            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The sample rate reported by SrsEncoder is passed back to it to pick a matching audio
            // bitrate.
            int recCount = SrsEncoder.getSupportedSampleRate();
            mediaRecorder.setAudioSamplingRate(recCount);
            mediaRecorder.setAudioEncodingBitRate(SrsEncoder.getSupportedAudioBitrate(recCount));
            mediaRecorder.setAudioChannels(SrsEncoder.getSupportedChannelCount());
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(recordingFile.getAbsolutePath());
            // 2 * 1024 * 1024 gives 2,097,152 bits per second, at 30 frames per second.
            mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
            mediaRecorder.setVideoFrameRate(30);
            // The video size is the measured size of auth_container, so that view must already be
            // laid out; before layout both values are 0.
            int recordingWidth = ll.getMeasuredWidth();
            int recordingHeight = ll.getMeasuredHeight();

            mediaRecorder.setVideoSize(recordingWidth, recordingHeight);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // Recording is capped at 60,000 ms, which is one minute.
            mediaRecorder.setMaxDuration(1000 * 60);

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int cameraOrientation = orientationMap.get(rotation + 90);
            mediaRecorder.setOrientationHint(cameraOrientation);

            // prepare must come before createVirtualDisplay because MediaRecorder's input Surface
            // is only available after prepare; start follows once the display mirrors into it.
            mediaRecorder.prepare();
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
        } catch (final Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    /**
     * Mirrors the default display into the recorder's input surface at full screen size and screen
     * density. screenSize and handler come from showRecordingDialog, and mediaRecorder must
     * already be prepared.
     */
    public final VirtualDisplay createVirtualDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenDensity = metrics.densityDpi;

        return mediaProjection.createVirtualDisplay("LiveStream", screenSize.x, screenSize.y, screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null /*Callbacks*/, handler);
    }

    /**
     * Builds the bottom-anchored recording dialog and sets the shared state used later:
     * screenSize, progressBar, dialogView and handler. Any Throwable, not only exceptions, is
     * caught and logged.
     */
    public final void showRecordingDialog() {
        try {
            AlertDialog.Builder edtDialogBuilder;
            Dialog videoDialog;
            TextView stopButton;
            ImageView recordingIcon;

            screenSize = AppUtils.getScreenSize(activity);
            dialogView = activity.getViewFromLayout(R.layout.dialog_live_stream_progress, null);

            //video progress bar related code
            progressBar = dialogView.findViewById(R.id.live_recording_progress);
            // mutate gives this bar its own drawable state, so the red tint does not spread to
            // other views that use the same resource.
            Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
            progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

            progressBar.setProgressDrawable(progressDrawable);

            stopButton = dialogView.findViewById(R.id.stop_live_recording);

            stopButton.setOnClickListener(new ClickHandler2(BroadcastRecorderService.this, 10));

            recordingIcon = dialogView.findViewById(R.id.recording_icon);
            TextView rec_msg = dialogView.findViewById(R.id.txt_recording_msg);

            recordingIcon.setOnTouchListener(new ViewTouchHandler(BroadcastRecorderService.this, rec_msg, 1));

            edtDialogBuilder = new AlertDialog.Builder(activity, R.style.DialogFullscreenAnimation);
            edtDialogBuilder.setView(dialogView);


            // If the activity is finishing, nothing is shown and handler is not created.
            if (!activity.isFinishing()) {
                videoDialog = edtDialogBuilder.create();
                // The dialog is kept in the view's tag so that finishRecording can reach it
                // through dialogView and dismiss it.
                dialogView.setTag(videoDialog);
                // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed while it
                // is being mirrored.
                videoDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

                Window window = videoDialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);

                videoDialog.setOnDismissListener(new DismissListener2(1));
                // Posting defers the task until the view is attached and its queue runs, after the
                // dialog is shown.
                dialogView.post(new UiTask(BroadcastRecorderService.this, 9));

                videoDialog.show();

                handler = new Handler(Looper.getMainLooper());
            }
        } catch (Throwable t) {
            CrashReporter.instance.logError(t, true);
        }
    }

    /**
     * Teardown runs recorder, then virtual display, then projection, each in its own try block, so
     * one failing release does not skip the rest. MediaRecorder.stop, for example, throws if no
     * data was recorded.
     */
    public final void stopRecording() {
        try {
            MediaRecorder recorder = this.mediaRecorder;
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
                try {
                    recorder.reset();
                    recorder.release();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
                this.mediaRecorder = null;
            }
            VirtualDisplay display = this.virtualDisplay;
            if (display != null) {
                try {
                    display.release();
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
            }
            MediaProjection projection = mediaProjection;
            if (projection != null) {
                try {
                    // The callback is unregistered before stop so it is not notified of this stop.
                    projection.unregisterCallback(projectionCallback);
                    mediaProjection.stop();
                    mediaProjection = null;
                } catch (Exception ex) {
                    CrashReporter.instance.logError(ex, false);
                }
            }
            recording = false;
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, false);
        }
    }

    /**
     * Work happens only while a timer exists, so calls after the first do nothing but clear the
     * field. The preview appears only if recording was still true and the file exists.
     */
    public final void finishRecording() {
        Timer currentTimer = this.timer;
        if (currentTimer != null) {
            currentTimer.cancel();
            if (recording) {
                recording = false;
                ((AlertDialog) dialogView.getTag()).dismiss();
                // stopRecording runs after the dialog is dismissed and finalizes the file before
                // the existence check below.
                stopRecording();
                File file = this.recordingFile;
                if (file != null && file.exists()) {
                    // preview dialog of the finished recording
                    View previewView = activity.getViewFromLayout(2131558582, null);
                    VideoView videoView = previewView.findViewById(2131362775);
                    // The preview video takes 3/4 of the screen in each dimension, e.g. a 1080 x
                    // 2400 screen gives 810 x 1800.
                    videoView.getLayoutParams().width = screenSize.x * 3 / 4;
                    videoView.getLayoutParams().height = screenSize.y * 3 / 4;
                    videoView.setLayoutParams(videoView.getLayoutParams());
                    videoView.setVideoURI(FileChooser.toUri(recordingFile));
                    videoView.setOnPreparedListener(new MediaPreparedHandler(videoView, 1));

                    AlertDialog.Builder previewDialogBuilder = new AlertDialog.Builder(activity, 2132018020);
                    RelativeLayout previewContainer = previewView.findViewById(2131362774);
                    RelativeLayout videoFrame = previewView.findViewById(2131362773);
                    RelativeLayout shareLayout = previewView.findViewById(2131362777);
                    RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();
                    TextView actionText = previewView.findViewById(2131362776);
                    ImageView closeIcon = previewView.findViewById(2131362769);

                    // The frame gets the video's width, and AppTask 18 is posted to the frame's
                    // queue with the frame and its params.
                    frameParams.width = videoView.getLayoutParams().width;
                    videoFrame.setLayoutParams(frameParams);
                    videoFrame.post(new AppTask(BroadcastRecorderService.this, 18, videoFrame, frameParams));

                    int videoWidth = videoView.getLayoutParams().width;
                    // The container is 10 dp wider than the video, e.g. 810 px plus 10 dp at
                    // density 3 gives 840 px.
                    int containerWidth = AppUtils.dpToPx(activity, 10) + videoWidth;
                    previewContainer.setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    View sharableList = SocialNetwork.getInstance()
                            .getSharableList(activity, "android.intent.extra.STREAM", recordingFile.getAbsolutePath(), "video/*");
                    if (sharableList != null) {
                        ViewHelper.addViewQuietly(shareLayout, sharableList);
                    }

                    actionText.setOnClickListener(new ButtonClickHandler(BroadcastRecorderService.this, previewView, 4));
                    closeIcon.setOnClickListener(new ViewDismissClickListener(previewView, 1));

                    previewDialogBuilder.setView(previewView);
                    Dialog previewDialog = previewDialogBuilder.create();
                    previewView.setTag(previewDialog);

                    Window window = previewDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.gravity = Gravity.CENTER;
                    // The dialog window is sized to the video width, so the centered preview does
                    // not span the full screen.
                    lp.width = videoView.getLayoutParams().width;
                    window.setAttributes(lp);

                    previewDialog.setOnDismissListener(new app.ui.DismissListener2(BroadcastRecorderService.this, 5));
                    previewDialog.show();
                }
            }
        }
        // The timer is cleared even when no preview was shown, so the next startTimer builds a
        // fresh Timer, because a cancelled one rejects new tasks.
        this.timer = null;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null; //not using this feature
    }

    // Called when the service starts
    @Override
    public final int onStartCommand(Intent intent, int flags, int id) {
        // The top activity must be a LiveVideoBroadcastActivity, or the cast throws and is logged.
        // The service goes foreground with the screen-capture notification, through PlatformCompat
        // from Q upward and with notification id 2 below it, then shows the dialog. Both paths
        // return 1, which is START_STICKY.
        try {
            activity = (LiveVideoBroadcastActivity) ActivityTracker.getTopActivity();
            resultCode = intent.getIntExtra("resultCode", -1);
            projectionIntent = intent.getParcelableExtra("data");
            activity.recorderService = this;

            NotificationReceiver notificationReceiver = new NotificationReceiver();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                PlatformCompat.startRecorderForeground(this, notificationReceiver.buildScreenCaptureNotification(activity));
            } else {
                startForeground(2, notificationReceiver.buildScreenCaptureNotification(activity));
            }

            showRecordingDialog();
            return 1;
        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
            return 1;
        }
    }

    /**
     * This skips the no-argument constructor's setup, so timerPeriod stays 0.
     */
    public BroadcastRecorderService(int i) {}
}
