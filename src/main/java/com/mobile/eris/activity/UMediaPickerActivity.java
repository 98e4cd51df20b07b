/*
 * Captures photos or videos through a CameraPreviewController bound to a SurfaceView, and turns
 * gallery picks into a ClipList of EditJobs for the media editor. onCreate reads the shared
 * EditSettings, builds the controller, wires the buttons in initViews and sizes the progress
 * circle from settings.frameWidth. viewMode and pendingState are shared with the static helpers
 * and track the current mode and a pending recording. Picked images are scaled in place, after
 * which the list goes to mediaListener.launchMediaEdit. Picked videos go through transcodeVideo,
 * whose transcode task or a FileCopyTask passes the list on. The camera is released in both finish
 * and onDestroy.
 */
package com.mobile.eris.activity;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.eris.R;
import com.mobile.eris.custom.circleprogress.CircleProgressView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;

import app.callback.FileChooser;
import app.callback.ImageLoader;
import app.camera.CameraPreviewController;
import app.camera.PhotoCaptureCallback;
import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;
import app.deviceinfo.DateUtils;
import app.json.HandlerHolder;
import app.media.ResetRunnable;
import app.media2.CameraRecorder;
import app.ui3.ActionRunnable3;
import app.ui3.IndexUtils;
import app.ui3.TaskHandler;
import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;
import media.edit.ClipList;
import media.edit.EditJob;
import media.edit.EditSettings;

public class UMediaPickerActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Holds the two layouts toggleMode swaps between; in 1 the time label is visible and the
     * status icon shows video mode, in 0 it shows photo mode.
     */
    public int viewMode = 0;
    /**
     * toggleMode treats 1 as an active recording and stops the timer and releases the recorder;
     * resetRecordState sets it back to 0.
     */
    public int pendingState = 0;
    public TextView timeLabel;
    public boolean selectionEnabled;
    public Timer progressTimer;
    public boolean progressRunning;
    public CircleProgressView progressView;
    /**
     * transcodeVideo sets this back to 0 before each transcode.
     */
    public float progress = 0;
    /**
     * Dispatcher code 15. It serves as the camera controller's listener and also receives the
     * finished ClipList for editing.
     */
    public ActivityCallbackDispatcher mediaListener;
    /**
     * Taken from HandlerHolder.editSettings in onCreate. frameWidth is used as the maximum length
     * in seconds (multiplied by 1000 against durations) and as the progress circle's maximum. fps
     * decides whether the picPic button is shown.
     */
    public EditSettings settings;

    /**
     * Built in onCreate before initViews, which asks it whether flash is available, and released
     * on finish and destroy.
     */
    public CameraPreviewController videoRecorder;

    // Shows the video icon again after a short delay once recording has been handled.
    public static void resetRecordState(UMediaPickerActivity activity, ImageView view, boolean recorded) {
        try {
            // ResetRunnable code 8 runs 5 ms later on this thread's looper; the state reset and
            // video icon below are applied before it runs.
            new Handler().postDelayed(new ResetRunnable(8, activity, recorded), 5L);
            activity.pendingState = 0;
            activity.setStatusIcon(view, 1);
        } catch (Exception e) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(e, true);
        }
    }

    // Switches between photo and video mode by swapping the positions of the two mode buttons.
    public static void toggleMode(UMediaPickerActivity activity, View switchView, View buttonView, ImageView statusIcon, TextView timeText) {
        try {
            // Cancels any progress timer first, so no tick runs during the layout swap.
            activity.stopTimer();
            RelativeLayout.LayoutParams switchParams = (RelativeLayout.LayoutParams) switchView.getLayoutParams();
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) buttonView.getLayoutParams();
            if (activity.viewMode == 0) {
                // Leaving mode 0 while a recording is pending stops its timer and releases the
                // recorder before the layout changes.
                if (activity.pendingState == 1) {
                    activity.pendingState = 0;
                    activity.stopTimer();
                    activity.videoRecorder.releaseRecorder();
                }
                activity.viewMode = 1;
                // The two buttons trade places. The button of the mode being entered becomes
                // centered and the other is placed LEFT_OF it. Each old rule is removed before the
                // new one is added, so a view never holds both.
                buttonParams.removeRule(RelativeLayout.LEFT_OF);
                buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                switchParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                switchParams.addRule(RelativeLayout.LEFT_OF, buttonView.getId());
                switchView.setBackground(activity.getDrawable(2131231668));
                buttonView.setBackground(activity.getDrawable(2131231680));
                timeText.setVisibility(View.VISIBLE);
                activity.setStatusIcon(statusIcon, 1);
            } else {
                activity.viewMode = 0;
                buttonParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
                buttonParams.addRule(RelativeLayout.LEFT_OF, switchView.getId());
                switchParams.removeRule(RelativeLayout.LEFT_OF);
                switchParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                switchView.setBackground(activity.getDrawable(2131231680));
                buttonView.setBackground(activity.getDrawable(2131231668));
                activity.setStatusIcon(statusIcon, 0);
                timeText.setVisibility(View.GONE);
                activity.videoRecorder.releaseRecorder();
            }
            // The rule changes take effect only once the params are set back on the views, which
            // requests a new layout.
            switchView.setLayoutParams(switchParams);
            buttonView.setLayoutParams(buttonParams);
            // In both directions the time text restarts at formatMinutes(0).
            timeText.setText(DateUtils.formatMinutes(0));
        } catch (Exception e) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(e, true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_umedia);

            // Must be assigned before initViews and setMaxValue, which both read it.
            settings = HandlerHolder.editSettings;

            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
            View containerView = (ViewGroup) findViewById(R.id.media_container);

            // Created before the controller so the controller can be given this listener.
            mediaListener = new ActivityCallbackDispatcher(this, 15);

            Point point = AppUtils.getScreenSize(this);
            // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the container measures at its
            // natural size.
            containerView.measure(DEFAULT_VALUE, DEFAULT_VALUE);

            Object cameraIds = CameraPreviewController.cameraIds;
            ActivityCallbackDispatcher listener = this.mediaListener;
            CameraPreviewController controller = new CameraPreviewController();
            controller.zoomLevel = 0.0F;
            controller.surfaceView = surfaceView;
            controller.activity = this;
            AppUtils.getScreenSize(this);
            controller.listener = listener;
            // The controller is asked for 1280x720 output.
            controller.targetWidth = 1280;
            controller.targetHeight = 720;
            videoRecorder = controller;
            // The inner catch takes any Throwable, so a camera setup failure is logged and
            // onCreate still goes on to initViews and the progress view.
            try {
                controller.releaseCamera();
                surfaceView.getHolder().addCallback(controller);
                // Type 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
                surfaceView.getHolder().setType(3);
                controller.pictureCallback = new PhotoCaptureCallback(controller);
            } catch (Throwable e) {
                CrashReporter crashReporter = CrashReporter.instance;
                crashReporter.logError(e, true);
            }

            initViews();

            changeStatusBarColor(R.color.colorAppBlack);
            changeNavigationBarColor(R.color.colorAppBlack);

            progressView = (CircleProgressView) findViewById(R.id.progressView);
            progressView.setMaxValue(settings.frameWidth);

            View view = findViewById(R.id.btnArea);
            // Posting defers ActionRunnable3 code 18 until btnArea has been laid out; it receives
            // the surface, the screen size and the button area.
            view.post(new ActionRunnable3(surfaceView, point, view, 18));

        } catch (Exception e) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(e, true);
        }
    }

    public final void initViews(){
        timeLabel = (TextView) findViewById(R.id.timeLabel);
        final ImageView flashStatusLabel = (ImageView) findViewById(R.id.flashStatusLabel);

        // MediaPickerClickListener codes are 1 for the gallery picker, 2 for the status icon and 0
        // for the flash label, each holding the image view it updates.
        findViewById(R.id.multimedia_picker).setOnClickListener(new MediaPickerClickListener(this, flashStatusLabel, 1));
        findViewById(R.id.mediaBack).setOnClickListener(new PermissionClickListener(this, 0));

        flashStatusLabel.setOnClickListener(new MediaPickerClickListener(this, flashStatusLabel, 2));

        ViewGroup group = (ViewGroup) findViewById(R.id.btnArea);
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        group.setLayoutTransition(layoutTransition);

        findViewById(R.id.mediaFlip).setOnClickListener(new PermissionClickListener(this, 1));

        timeLabel.setVisibility(View.GONE);

        View switchView = findViewById(R.id.switchView);
        View buttonView = findViewById(R.id.picPic);
        // Both mode views share one toggle listener type: switchView uses code 0 and picPic uses
        // code 1.
        switchView.setOnClickListener(new ToggleVisibilityClickListener(this, switchView, buttonView, flashStatusLabel, 0));

        // When IndexUtils matches 5 against settings.fps, picPic is hidden and gets no click
        // listener.
        if (IndexUtils.matches(5, settings.fps)){
            buttonView.setVisibility(View.GONE);
        }else{
            buttonView.setOnClickListener(new ToggleVisibilityClickListener(this, switchView, buttonView, flashStatusLabel, 1));
        }

        ImageView extraLabel = (ImageView) findViewById(R.id.extraLabel);
        // The flash control gets a listener only when the controller reports a flash; otherwise it
        // is hidden.
        if (videoRecorder.hasFlash()) {
            extraLabel.setOnClickListener(new MediaPickerClickListener(this, extraLabel, 0));
        }else{
            extraLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The progress circle is hidden first, so only status 2 leaves it visible, reset to 0. Any
     * status other than 0 to 2 hides it without changing the icon.
     */
    public final void setStatusIcon(ImageView v, int status){

        progressView.setVisibility(View.GONE);

        if (status==0){
            v.setImageDrawable(getDrawable(R.drawable.ic_pic_mode));
        }else if (status==1){
            v.setImageDrawable(getDrawable(R.drawable.ic_video_mode));
        }else if (status== 2){
            v.setImageDrawable(getDrawable(R.drawable.ic_stop_mode));
            progressView.setValue(0);
            progressView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // Only request 26 with RESULT_OK is handled; every other result just reaches super.
            if (requestCode == 26 && resultCode == RESULT_OK) {
                // Get the paths of the selected files
                String[] chooseFiles = FileChooser.INSTANCE.splitPaths(this, data);

                // A null or empty path array returns before any ClipList is built.
                if (chooseFiles == null || chooseFiles.length <= 0){
                    return;
                }

                ClipList options = new ClipList();
                options.items = new ArrayList<>();

                boolean hasImage = false, hasVideo = false;
                for(String aFile: chooseFiles){

                    EditJob job = new EditJob();
                    options.items.add(job);

                    File file = new File(aFile);
                    String mimeType = URLConnection.guessContentTypeFromName(aFile);

                    if (mimeType != null && mimeType.startsWith("image")) {
                        // Image jobs are marked 6 and video jobs 7.
                        job.mediaType = 6;

                        // decodeFile returns null for an undecodable file, whose job is then
                        // dropped while the other files are still handled.
                        Bitmap sourceBitmap = BitmapFactory.decodeFile(file.getPath());
                        if (sourceBitmap == null) {
                            options.items.remove(job);
                            continue;
                        }

                        int width = sourceBitmap.getWidth();
                        int height = sourceBitmap.getHeight();

                        // Example: a 1920x1080 image has min 1080 > 720, so width becomes 720 and
                        // height becomes 1080*720/1920=405, then /16*16 = 400. A 1600x700 image
                        // skips the first branch and becomes 1280 x (700*1280/1600=560, /16*16 =
                        // 560). Integer division truncates each derived side down to a multiple of
                        // 16.
                        int max = width > height ? width : height;
                        int min = width > height ? height : width;
                        int targetHeight, targetWidth;

                        // Scale large images down to at most 720x1280, keeping the other side a multiple of 16
                        if (min > 720) {
                            targetWidth = 720;
                            targetHeight = (height * 720 / width/16) *16;
                            if (targetHeight > 1280){
                                targetHeight = 1280;
                            }
                        }else if (max > 1280) {
                            if (width > height) {
                                targetWidth = 1280;
                                targetHeight = (height * 1280 / width/16) *16;
                            } else {
                                targetWidth = (width * 1280 / height/16) *16;
                                if (targetWidth > 720){
                                    targetWidth = 720;
                                }
                                targetHeight = 1280;
                            }
                        }else{
                            targetWidth = width;
                            targetHeight = height;
                        }

                        Point dimension = new Point();
                        dimension.x = targetWidth;
                        dimension.y = targetHeight;

                        // Images already in range are left as they are. A scaled copy is written
                        // by writePng to the picked file's own path, and the job then points at
                        // that path.
                        if (width != targetWidth || height != targetHeight) {
                            Bitmap resized = Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, true);
                            ImageLoader.getInstance().writePng(resized, file);
                        }

                        job.sourceFile = file;
                        hasImage = true;

                    } else if (mimeType != null && mimeType.startsWith("video")) {

                        job.mediaType = 7;
                        // The first picked video takes the fixed name; each later one in the same
                        // selection is named after its job's place, so every video keeps its own
                        // thumbnail file and target file. Old copies are deleted first so stale
                        // output is not reused.
                        String videoName = hasVideo ? "umedia_recorded_video_" + options.items.size() : "umedia_recorded_video";
                        hasVideo = true;

                        File thumbFile = CameraRecorder.getThumbnailFile(videoName);
                        if (thumbFile.exists()){
                            thumbFile.delete();
                        }

                        // The thumbnail is written to the per-video thumb file, which becomes the
                        // job's targetFile.
                        CameraRecorder.saveThumbnail(videoRecorder.activity, file, thumbFile);
                        job.targetFile = thumbFile;

                        int videoDuration = (int) CameraRecorder.getDuration(file.getAbsolutePath());

                        File targetFile = CameraRecorder.getVideoFile(videoName);
                        if (targetFile.exists()){
                            targetFile.delete();
                        }
                        job.sourceFile = targetFile;
                        // Example: with frameWidth 15 the limit is 15000. A video whose
                        // getDuration gives 20000 stores durationMs 15000, while the full 20000 is
                        // still passed to transcodeVideo below.
                        int maxDuration = settings.frameWidth * 1000;

                        if (videoDuration > maxDuration){
                            job.durationMs = maxDuration;
                        }else{
                            job.durationMs = videoDuration;
                        }

                        // fixedrate true means a failed transcode falls back to copying the file,
                        // not to editing the original.
                        transcodeVideo(options, videoDuration, file, targetFile, true);
                    }
                }
                // Selections with a video are handed on by the transcode step.
                if (hasImage && !hasVideo) {
                    mediaListener.launchMediaEdit(options);
                }
            }

        } catch (Exception ex) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(ex, true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Because finish also releases the camera, a normal close calls releaseCamera twice.
        videoRecorder.releaseCamera();
    }

    @Override
    public final void finish() {
        super.finish();
        videoRecorder.releaseCamera();
    }

    /**
     * Calls stopTimer first so at most one Timer runs. UiDelayTask receives the start time and
     * runs immediately, then every 300 ms, on the Timer's thread.
     */
    public final void startTimer(){

        try {
            stopTimer();

            progressTimer = new Timer();
            progressRunning = true;
            progressView.setValue(0);

            long initialTime = DateUtils.currentTimeMillis();
            progressTimer.schedule(new UiDelayTask(this, initialTime), 0, 300);

        } catch (Exception e) {
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(e, true);
        }
    }

    public final void stopTimer(){
        try{
            if(progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e){
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(e, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        try{
            // Home finishes the activity, and the item still goes to super, whose result is
            // returned.
            if (item.getItemId() == android.R.id.home) {
                finish();
            }
            return super.onOptionsItemSelected(item);
        }catch (Throwable throwable){
            CrashReporter crashReporter = CrashReporter.instance;
            crashReporter.logError(throwable, true);
            return true;
        }
    }

    /**
     * Depends on the caller having just appended this video's job, since it takes the last item in
     * the list.
     */
    public final void transcodeVideo(ClipList options, int duration, File uri, File targetFile, boolean fixedrate){

        // The most recently added job, the one for this video, is rewired to the target file.
        EditJob imageConfig = (EditJob) options.items.get(options.items.size() - 1);
        imageConfig.sourceFile = targetFile;

        ProgressConfig progressConfig = ProgressDialogHelper.createConfig(this);
        progressConfig.title = AppUtils.getText(R.string.msg_convert_video);
        progressConfig.showCancelButton = true;
        progressConfig.maxValue = 10;

        progress = DEFAULT_VALUE;

        int maxDuration = settings.frameWidth * 1000;
        // The mux TaskHandler code 21 holds the ClipList and dialog helper, so it can pass the
        // list on when the transcode finishes.
        TaskHandler task = new TaskHandler(this, new app.streaming.mux.TaskHandler(this, 21, options, progressConfig.dialogHelper));

        // A negative duration falls back to the duration stored on the job
        boolean saved = task.transcodeVideo(progressConfig.dialogHelper, uri, targetFile, duration < 0 ? imageConfig.durationMs.intValue() : duration, maxDuration, fixedrate);

        // On a failed transcode without fixedrate, the job goes back to the original file and the
        // editor opens at once. With fixedrate, a spinning progress dialog is shown and
        // FileCopyTask code 1 copies the source to targetFile on a new thread.
        if (!saved) {
            if (!fixedrate){
                imageConfig.sourceFile = uri;
                mediaListener.launchMediaEdit(options);
                return;
            }
            progressConfig.dialogHelper.show(false);
            progressConfig.dialogHelper.progressView.startSpinning();
            new Thread(new FileCopyTask(this, uri, targetFile, progressConfig.dialogHelper, options, 1)).start();
        }
    }
}
