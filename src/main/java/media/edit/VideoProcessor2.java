package media.edit;

import app.callback.ImageLoader;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import app.media2.CameraRecorder;

import app.ui.PhotoTask;

import app.ui3.IndexUtils;

import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;

import app.capture.ActionRunnable;
import app.capture.ViewTask;

import app.audiomix.AudioMixEditor;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.eris.activity.UMediaEditActivity;
import com.mobile.eris.activity.UMediaEditCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

//        ██╗   ██╗██╗██████╗ ███████╗ ██████╗    ██████╗ ██████╗  ██████╗  ██████╗███████╗███████╗███████╗ ██████╗ ██████╗ 
//        ██║   ██║██║██╔══██╗██╔════╝██╔═══██╗   ██╔══██╗██╔══██╗██╔═══██╗██╔════╝██╔════╝██╔════╝██╔════╝██╔═████╗██╔══██╗
//        ██║   ██║██║██║  ██║█████╗  ██║   ██║   ██████╔╝██████╔╝██║   ██║██║     █████╗  ███████╗███████╗██║██╔██║██████╔╝
//        ╚██╗ ██╔╝██║██║  ██║██╔══╝  ██║   ██║   ██╔═══╝ ██╔══██╗██║   ██║██║     ██╔══╝  ╚════██║╚════██║████╔╝██║██╔══██╗
//         ╚████╔╝ ██║██████╔╝███████╗╚██████╔╝██╗██║     ██║  ██║╚██████╔╝╚██████╗███████╗███████║███████║╚██████╔╝██║  ██║
//          ╚═══╝  ╚═╝╚═════╝ ╚══════╝ ╚═════╝ ╚═╝╚═╝     ╚═╝  ╚═╝ ╚═════╝  ╚═════╝╚══════╝╚══════╝╚══════╝ ╚═════╝ ╚═╝  ╚═╝
// Sets up the layer merge for the edited media, shows its progress and hands the finished job on.
public final class VideoProcessor2 {
    public UMediaEditActivity        activity;   // Host activity providing context and the video editor state
    public EditJob                   job;        // Merge job descriptor carrying media type and duration
    public float                     ratio;
    public ViewGroup                 container;  // UMediaEditActivity container whose children drive the merge timeline
    public Bitmap                    background; // Background bitmap drawn behind all merged layers
    public Bitmap                    overlayBitmap; // Optional overlay drawn above the background
    public ProgressDialogHelper dialog;     // Progress dialog displayed during the merge operation
    public float                     lastProgress; // Last cumulative progress the export reported (TaskHandler type 11)
    public ExecutorService           executor;   // Thread pool used to offload the merge operation from the main thread
    public UMediaEditCallbacks callback;   // Callback that receives the processed job

    /**
     * Shuts the executor down and shows the failed state. Any exception is logged and not
     * rethrown.
     */
    public static void release(VideoProcessor2 quickMergeOperation) {
        try {
            quickMergeOperation.executor.shutdown();
            quickMergeOperation.dialog.showFailed();
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

    /**
     * Compresses the given photo {@link EditJob} using {@link PhotoTask} and stores the
     * compressed file as the job's result.
     *
     * @param job the edit job descriptor carrying source and target file paths
     * @param useVideoThumbnail true to write a thumbnail of the source video to the target file and compress that instead
     */
    public final void compressPhoto(EditJob job, boolean useVideoThumbnail) {
        try {
            File photoThumb = CameraRecorder.getThumbnailFile("umedia_compressed_photo");
            // Makes sure the compression target exists before PhotoTask writes to it.
            if (!photoThumb.exists()) {
                photoThumb.createNewFile();
            }
            File sourceFile = job.sourceFile;
            // In this mode targetFile is overwritten with a PNG of the video thumbnail, and that
            // PNG is what gets compressed.
            if (useVideoThumbnail) {
                sourceFile = job.targetFile;
                Bitmap compressedVideoBitmap = CameraRecorder.getVideoFrame(activity, job.sourceFile);
                ImageLoader.getInstance().writePng(compressedVideoBitmap, sourceFile);
            }

            sourceFile = new PhotoTask(sourceFile, photoThumb).compressToFile();
            // resultFile is left untouched when compression returns null or a missing file.
            if (sourceFile != null) {
                if (sourceFile.exists()) {
                    job.resultFile = sourceFile;
                    return;
                }
            }

        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }

    }

    public final void startMerge(final UMediaEditCallbacks callback) {
        this.callback = callback;

        // Set up the frame merger
        GifVideoMerger videoBuilder = new GifVideoMerger();
        videoBuilder.framesByIndex = new TreeMap<>();
        videoBuilder.frameLists = new ArrayList<>();
        UMediaEditActivity activity = this.activity;
        EditJob job = this.job;
        videoBuilder.job = job;
        videoBuilder.container = this.container;
        videoBuilder.overlayBitmap = this.overlayBitmap;
        videoBuilder.outputFile = CameraRecorder.getThumbnailFile("umedia_merged_video");
        videoBuilder.background = this.background;
        // Uses the container's laid-out size. Before layout this is 0 and bitmap creation in the
        // merger fails.
        videoBuilder.width = this.container.getWidth();
        videoBuilder.height = this.container.getHeight();
        videoBuilder.config = Bitmap.Config.ARGB_8888;

        // Define dialog
        int maxProgress = 10; // Merge frames
        if (IndexUtils.matches(7, job.mediaType) || IndexUtils.matches(3, job.mediaType)) {
            // Trim audio video
            AudioMixEditor videoEditor = activity.videoEditor;
            // durationMs is unboxed here, so a null duration throws.
            if (videoEditor.controller.startOffset > 0 || videoEditor.controller.endOffset < job.durationMs){
                maxProgress += 10;
            }

            // Mixing sub-audio
            if (videoEditor.audioFile != null){
                maxProgress += 10;
            }

            if (!videoEditor.volumeOn){
                maxProgress += 10;
            }

            // && binds tighter than ||, so this is a non-empty overlay or any child at all.
            if (overlayBitmap != null && overlayBitmap.getWidth() > 0 && overlayBitmap.getHeight() > 0 || container.getChildCount() > 0){
                maxProgress += 10;
            }
        }

        ProgressConfig pc = ProgressDialogHelper.createConfig(activity);
        pc.title = AppUtils.getString(2131952661);
        pc.showCancelButton = true;
        pc.maxValue = maxProgress;
        ProgressDialogHelper dialogHelper = pc.dialogHelper;
        dialogHelper.show(false);
        this.dialog = dialogHelper;

        for (int i = 0; i < container.getChildCount(); i++) {
            View vv = container.getChildAt(i);
            if (vv instanceof AppCompatEditText) {
                AppCompatEditText textInput = (AppCompatEditText) vv;
                if (textInput.hasFocus()) {
                    // Making the field non-focusable keeps it from regaining focus while the merge
                    // runs.
                    textInput.setFocusable(false);
                    textInput.clearFocus();
                }
            }
        }

        // Run the merge on the executor
        executor.submit(new ActionRunnable(this, videoBuilder, 9));
    }

    // Keeps the job and copies its files to the umedia_original_file copies (ActionRunnable kind 8)
    // on a new single-thread executor.
    public final void startThread(final EditJob job) {
        this.job = job;
        executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.submit(new ActionRunnable(this, job, 8));
    }

    //
    //  Compresses the job's photo, hands the job to the callback, shuts the
    //  executor down and posts a follow-up task to the UI thread.

    public final void processJob(EditJob job) {
        try {
            // Types 3 and 7 compress a thumbnail of the video instead of the source file.
            compressPhoto(job, IndexUtils.matches(3, job.mediaType) || IndexUtils.matches(7, job.mediaType));
            callback.openStoryDefinition(job);
            // After shutdown the executor rejects new tasks, so startMerge on this instance cannot
            // submit again.
            executor.shutdown();
            activity.runOnUiThread(new ViewTask(this, 19));
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

}
