/*
 * Records either microphone-only audio or camera video with sound into one working MP4 file under
 * the app's media folder, then renames it into a named pair of video and JPEG thumbnail. The
 * instance methods share mediaRecorder, camera and the two working files: a start method tears
 * down the old recorder and builds a new one. For video, the actual configuration waits for
 * surfaceCreated, which reads the previewSize and orientationHint that openCamera fills in. Static
 * helpers resolve folders through the getMediaRoot fallback chain, prune old files, and read
 * frames or durations with MediaMetadataRetriever.
 */
package app.media2;
import app.deviceinfo.CrashReporter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;
import com.mobile.eris.misc.ApplicationExt;
import app.deviceinfo.AppUtils;
import app.deviceinfo.DateUtils;
import compress.VideoCompressTask;
import listener.CompressCallback;
import app.net2.ResultListener;
import app.dialog.TaskRunnable;
import app.util2.StringMathUtils;
import R.FrameSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.midezo.yasea.SrsEncoder;

/**
 * As a SurfaceHolder callback, a camera recording is configured and started when the preview
 * surface appears and torn down when it goes away.
 */
public final class CameraRecorder implements SurfaceHolder.Callback {
    /**
     * Suffix for every video path built here; thumbnails and videos are paired by swapping their
     * extension for this one.
     */
    public static final String MEDIA_EXTENSION;
    /**
     * Replaced by each start method and set to null by stopRecorder and stopRecording;
     * surfaceCreated needs it non-null whenever camera is set.
     */
    public MediaRecorder mediaRecorder;
    /**
     * Opened by openCamera and released and nulled by stopRecording; surfaceCreated skips all
     * recorder setup while it is null.
     */
    public Camera camera;
    /**
     * Notified at the start of surfaceCreated, before any recorder setup and even when no camera
     * is open.
     */
    public LoadCallback startListener;
    /**
     * Working output of both recording modes; it stays null if the constructor's lookup failed.
     */
    public File videoFile = null;
    public File thumbnailFile = null;
    /**
     * Only its nullness matters here: when set, stopRecording posts a follow-up task to the main
     * thread.
     */
    public AlertDialog progressDialog = null;
    /**
     * Set by openCamera from findPreviewSize; null leaves the recorder at its default video size
     * and makes compressIfNeeded pass its value straight through.
     */
    public FrameSize previewSize = null;
    /**
     * Degrees handed to MediaRecorder.setOrientationHint; openCamera computes it, falling back to
     * 270 on failure.
     */
    public int orientationHint = 0;
    /**
     * Milliseconds given to setMaxDuration for audio-only recording; maxVideoDuration plays the
     * same role for video.
     */
    public final int maxAudioDuration;
    public final int maxVideoDuration;
    public BaseActivity activity;

    static {
        // surface rotation -> degrees table, never stored
        SparseIntArray orientations = new SparseIntArray();
        MEDIA_EXTENSION = ".mp4";
        orientations.append(0, 90);
        orientations.append(1, 0);
        orientations.append(2, 270);
        orientations.append(3, 180);
    }

    /**
     * Both working files come from the same fixed base name, so every instance writes to the same
     * two paths; a failure is logged and leaves the fields null.
     */
    public CameraRecorder(BaseActivity activity, int maxAudioDuration, int maxVideoDuration) {
        this.maxAudioDuration = maxAudioDuration;
        this.maxVideoDuration = maxVideoDuration;
        this.activity = activity;
        try {
            videoFile = getVideoFile("eris_media");
            thumbnailFile = getThumbnailFile("eris_media");
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Opens a camera for the recorder and sets display orientation, picture rotation and
     * orientationHint. For example, with two cameras where id 0 faces back and id 1 faces front,
     * the scan opens id 1.
     */
    public static void openCamera(CameraRecorder recorder) {
        Camera.Parameters parameters = null;
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            int displayRotation = 0;
            int cameraId = 0;
            // prefer the front camera, fall back to the default one
            while (true) {
                // Reaching the end without a front camera resets cameraId to 0, so the later info
                // lookup describes the default camera.
                if (cameraId >= Camera.getNumberOfCameras()) {
                    cameraId = 0;
                    break;
                }
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == 1) {
                    recorder.camera = Camera.open(cameraId);
                    break;
                }
                cameraId++;
            }
            // The no-argument open picks a back-facing camera; if it yields null, getParameters
            // throws and only the catch's hint fallback applies.
            if (recorder.camera == null) {
                recorder.camera = Camera.open();
            }
            parameters = recorder.camera.getParameters();
            // The assignment inside the condition stores the result even when it is null, so a
            // failed size search also clears an older previewSize.
            if ((recorder.previewSize = recorder.findPreviewSize()) != null) {
                parameters.setPreviewFormat(ImageFormat.NV21);
                FrameSize size = recorder.previewSize;
                parameters.setPreviewSize(size.width, size.height);
            }
            // Re-read because the scan loop leaves info holding the last camera it looked at,
            // which need not be the opened one.
            Camera.getCameraInfo(cameraId, info);
            try {
                int rotation = recorder.activity.getWindowManager().getDefaultDisplay().getRotation();
                // getRotation gives a quarter-turn index from 0 to 3, mapped to 0, 90, 180 or 270
                // degrees. Any other value, or a failure, gives -1, which is not positive and so
                // skips the turn step below.
                if (rotation != 0) {
                    if (rotation == 1) {
                        displayRotation = 90;
                    } else if (rotation == 2) {
                        displayRotation = 180;
                    } else if (rotation == 3) {
                        displayRotation = 270;
                    } else {
                        displayRotation = -1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                displayRotation = -1;
            }
            int displayOrientation;
            if (info.facing == 1) {
                // Front cameras are mirrored, so the sensor angle is inverted. For example, a
                // front sensor at 270 gives (360 - 270) % 360 = 90, while a back sensor at 90
                // gives (90 + 360) % 360 = 90.
                displayOrientation = (360 - info.orientation % 360) % 360;
            } else {
                displayOrientation = (info.orientation + 360) % 360;
            }
            if (displayRotation > 0) {
                // Compensates for a turned screen. For example, 90 with the display at 90 degrees
                // gives (90 - 90 + 360) % 360 = 0.
                displayOrientation = (displayOrientation - displayRotation + 360) % 360;
            }
            if (parameters != null) {
                recorder.camera.setDisplayOrientation(displayOrientation);
                parameters.set("orientation", "portrait");
                int pictureRotation;
                if (info.facing == 1) {
                    // For example, a front sensor at 270 with the display at 90 gives (270 + 360 +
                    // 90) % 360 = 0, and a back sensor at 90 with the display at 0 gives 90.
                    pictureRotation = (info.orientation + 360 + displayRotation) % 360;
                } else {
                    pictureRotation = (info.orientation + 360 - displayRotation) % 360;
                }
                parameters.setRotation(pictureRotation);
                // Copying the picture rotation makes recorded video carry the same rotation that
                // still pictures get.
                recorder.orientationHint = pictureRotation;
            }
            recorder.camera.setParameters(parameters);
        } catch (Exception e) {
            // On any failure after the parameters were read, portrait values go into the parameter
            // object and the display orientation is set to 90; the recording hint falls back to 270.
            if (parameters != null) {
                parameters.set("orientation", "portrait");
                recorder.camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            }
            e.printStackTrace();
            recorder.orientationHint = 270;
        }
    }

    /**
     * Writes one frame of a video as a full-quality JPEG to target. Nothing is written when no
     * frame comes back, and errors are only printed.
     */
    public static void saveThumbnail(Context context, File file, File target) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String absolutePath = file.getAbsolutePath();
        AssetFileDescriptor descriptor = null;
        try {
            if (absolutePath.contains("android_asset")) {
                // Adding 14 skips "android_asset" and the slash after it, so
                // "/android_asset/videos/a.mp4" yields the asset path "videos/a.mp4".
                String assetPath = absolutePath.substring(absolutePath.indexOf("android_asset") + 14);
                descriptor = context.getAssets().openFd(assetPath);
                retriever.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            } else {
                retriever.setDataSource(absolutePath);
            }
            Bitmap frameAtTime;
            // Before Android P only getFrameAtTime is used; from P on, FrameRetrieverCompat is
            // tried first, and getFrameAtTime is the fallback when it throws.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                frameAtTime = retriever.getFrameAtTime();
            } else {
                try {
                    frameAtTime = FrameRetrieverCompat.getFirstFrame(retriever);
                } catch (Exception e) {
                    frameAtTime = retriever.getFrameAtTime();
                }
            }
            if (frameAtTime != null) {
                try (FileOutputStream out = new FileOutputStream(target)) {
                    frameAtTime.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the retriever before closing the asset descriptor that backs it; failures
            // here are swallowed.
            try {
                retriever.release();
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only regular files are removed; directories and missing paths are left alone, and the result
     * of delete is not checked.
     */
    public static void deleteFile(File file) {
        try {
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Pruning runs only once the media root holds more than 64 entries; below that nothing is
     * deleted regardless of age.
     */
    public static void cleanOldMedia() {
        try {
            File root = getMediaRoot();
            if (root != null) {
                File[] files = root.listFiles();
                if (files != null && files.length > 64) {
                    for (File mediaFile : files) {
                        try {
                            // A name with no dot makes indexOf return -1, so substring throws and
                            // the inner catch skips that file. For "1699.jpg" the base is "1699".
                            String baseName = mediaFile.getName().substring(0, mediaFile.getName().indexOf("."));
                            // media older than 30 days
                            if ((mediaFile.getName().endsWith(".jpeg") || mediaFile.getName().endsWith(".jpg")
                                    || mediaFile.getName().endsWith(".png") || mediaFile.getName().endsWith(MEDIA_EXTENSION))
                                    && AppUtils.isNumeric(baseName)
                                    && DateUtils.currentTimeMillis() - mediaFile.lastModified() > 2592000000L) {
                                mediaFile.delete();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Unlike cleanOldMedia, this runs at any file count and matches by name prefix rather than
     * extension and numeric base.
     */
    public static void cleanOldStoryFiles() {
        try {
            File root = getMediaRoot();
            if (root != null) {
                File[] files = root.listFiles();
                if (files != null && files.length > 0) {
                    for (File storyFile : files) {
                        try {
                            // story files older than 7 days
                            if (!storyFile.isDirectory() && storyFile.getName().startsWith("story_file_")
                                    && DateUtils.currentTimeMillis() - storyFile.lastModified() > 604800000L) {
                                storyFile.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Deletes the file together with its video twin, found by replacing the text after the last
     * dot; "/m/123.jpg" pairs with "/m/123.mp4". Neither file is deleted unless the twin exists.
     */
    public static void deleteMediaPair(String path) {
        File file = new File(path);
        if (file.exists()) {
            // A path with no dot gives lastIndexOf -1, and substring then throws to the caller.
            String videoPath = StringMathUtils.newBuilder(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(".")))
                    .append(MEDIA_EXTENSION).toString();
            File video = new File(videoPath);
            if (video.exists()) {
                video.delete();
                file.delete();
            }
        }
    }

    /**
     * Returns Localdata/<name>/ under the media root, falling back to the root itself when the
     * folder can't be created.
     */
    public static File getLocalDataDir(String name) {
        File root = getMediaRoot();
        File dir = new File(root, StringMathUtils.concatThree("/Localdata/", name, "/"));
        if (!dir.exists() && !dir.mkdirs()) {
            return root;
        }
        return dir;
    }

    /**
     * Yields <base>/<appName>/Media/, creating it if needed; a null or missing base, a failed
     * mkdirs or an exception all give null.
     */
    public static File getMediaDir(File base) {
        try {
            String relativePath = "/" + ApplicationExt.getInstance().appName + "/Media/";
            if (base != null && base.exists()) {
                File dir = new File(base, relativePath);
                if (!dir.exists() && !dir.mkdirs()) {
                    return null;
                }
                return dir;
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
        return null;
    }

    /**
     * A null extension means the video suffix, so getLiveFile("abc", null) gives
     * <root>/Live/abc.mp4, or <root>/abc.mp4 when Live can't be created.
     */
    public static File getLiveFile(String name, String extension) {
        String suffix = extension == null ? MEDIA_EXTENSION : extension;
        File root = getMediaRoot();
        File liveDir = new File(root, "/Live/");
        File dir = liveDir.exists() || liveDir.mkdirs() ? liveDir : root;
        return new File(dir, StringMathUtils.concatTwo(name, suffix));
    }

    /**
     * Like getLiveFile but with a per-folder Localphoto subfolder and no default for the
     * extension.
     */
    public static File getLocalPhotoFile(String folder, String name, String extension) {
        File root = getMediaRoot();
        File photoDir = new File(root, StringMathUtils.concatThree("/Localphoto/", folder, "/"));
        File dir = photoDir.exists() || photoDir.mkdirs() ? photoDir : root;
        return new File(dir, StringMathUtils.concatTwo(name, extension));
    }

    public static File getMediaRoot() {
        File file = null;
        try {
            // Fallback order: filesDir/<appName>/Media, then the same under the
            // activity's cache dir, then the cache dir itself. A toast is shown and null returned
            // only when all fail. A current activity that is not a MainActivity throws and ends in
            // the catch.
            file = getMediaDir(ApplicationExt.getInstance().filesDir);
            // Every non-null result returns at once, so file is still null whenever the later
            // toast lines run.
            if (file != null) {
                return file;
            }
            file = getMediaDir(((MainActivity) ActivityTracker.getTopActivity()).getCacheDir());
            if (file != null) {
                return file;
            }
            file = ((MainActivity) ActivityTracker.getTopActivity()).getCacheDir();
            if (file != null) {
                return file;
            }
            ActivityTracker.getTopActivity().showToast("Unable to create media directory on your phone :(");
            return file;
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
            ActivityTracker.getTopActivity().showToast("Unable to create media directory on your phone :" + e.getLocalizedMessage());
            return file;
        }
    }

    /**
     * Only builds the path; no folder is created and the file may not exist.
     */
    public static File getThumbnailFile(String name) {
        File root = getMediaRoot();
        return new File(root, StringMathUtils.concatTwo(name, ".jpg"));
    }

    /**
     * Returns the duration in milliseconds from the file's metadata. A missing file gives 0, and
     * so does any failure, such as absent metadata making Long.valueOf throw.
     */
    public static long getDuration(String path) {
        // Locking on the class runs at most one duration read at a time across all callers.
        synchronized (CameraRecorder.class) {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return 0L;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try (FileInputStream in = new FileInputStream(file)) {
                    retriever.setDataSource(in.getFD());
                    return Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
            } catch (Throwable e) {
                CrashReporter.instance.log(e, false);
                return 0L;
            }
        }
    }

    public static File getVideoFile(String name) {
        File root = getMediaRoot();
        return new File(root, StringMathUtils.newBuilder(name).append(MEDIA_EXTENSION).toString());
    }

    /**
     * Collects thumbnails that have a numeric base name and a sibling video, such as "/m/1700.jpg"
     * next to "/m/1700.mp4".
     */
    public static ArrayList<File> listRecordedMedia() {
        try {
            ArrayList<File> list = new ArrayList<>();
            File root = getMediaRoot();
            if (root != null) {
                File[] files = root.listFiles();
                if (files != null && files.length > 0) {
                    // Stops at 50 thumbnails, taken in SortComparator(0) order. Returns null on
                    // failure, but an empty list when the root is missing or empty.
                    Arrays.sort(files, new SortComparator(0));
                    for (File thumbnail : files) {
                        if (thumbnail.getName().endsWith(".jpg") && thumbnail.getName().indexOf(".") != -1) {
                            String baseName = thumbnail.getName().substring(0, thumbnail.getName().indexOf("."));
                            String absolutePath = thumbnail.getAbsolutePath();
                            String videoPath;
                            if (absolutePath.indexOf(".") != -1) {
                                // Swaps everything after the last dot of the full path, so
                                // "/m/1700.jpg" becomes "/m/1700.mp4".
                                videoPath = absolutePath.substring(0, absolutePath.lastIndexOf(".")) + MEDIA_EXTENSION;
                            } else {
                                videoPath = null;
                            }
                            // only thumbnails that have a matching video
                            if (videoPath != null && AppUtils.isNumeric(baseName) && new File(videoPath).exists()) {
                                list.add(thumbnail);
                                if (list.size() >= 50) {
                                    return list;
                                }
                            }
                        }
                    }
                }
            }
            return list;
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
            return null;
        }
    }

    /**
     * Same source handling and frame choice as saveThumbnail, but it returns the frame instead of
     * saving it, and returns null on any failure.
     */
    public static Bitmap getVideoFrame(BaseActivity activity, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String absolutePath = file.getAbsolutePath();
        Bitmap bitmap = null;
        AssetFileDescriptor descriptor = null;
        try {
            if (!absolutePath.contains("android_asset")) {
                retriever.setDataSource(absolutePath);
            } else {
                String assetPath = absolutePath.substring(absolutePath.indexOf("android_asset") + 14);
                descriptor = activity.getAssets().openFd(assetPath);
                retriever.setDataSource(descriptor.getFileDescriptor(),
                        descriptor.getStartOffset(), descriptor.getLength());
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    bitmap = FrameRetrieverCompat.getFirstFrame(retriever);
                } catch (Exception e) {
                    bitmap = retriever.getFrameAtTime();
                }
            } else {
                bitmap = retriever.getFrameAtTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
                if (descriptor != null) {
                    descriptor.close();
                }
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    /**
     * Saves a frame at the given JPEG quality into this instance's thumbnailFile, taking the video
     * from getVideoFile(name) when name is non-null and from file otherwise. Returns false when
     * there is no frame or on any error.
     */
    public final boolean createThumbnail(String name, int quality, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            File source = name != null ? getVideoFile(name) : file;
            try (FileInputStream in = new FileInputStream(source)) {
                retriever.setDataSource(in.getFD());
            }
            // getFrameAtTime with no argument lets the retriever choose the frame; a null here
            // leaves the old thumbnail untouched.
            Bitmap frameAtTime = retriever.getFrameAtTime();
            if (frameAtTime == null) {
                return false;
            }
            try (FileOutputStream out = new FileOutputStream(thumbnailFile)) {
                frameAtTime.compress(Bitmap.CompressFormat.JPEG, quality, out);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Picks a preview size whose sides are both multiples of 16. It returns null when no camera is
     * open, on error, or when no size qualifies.
     */
    public final FrameSize findPreviewSize() {
        try {
            Camera camera = this.camera;
            if (camera != null) {
                List<Camera.Size> supportedPreviewSizes = camera.getParameters().getSupportedPreviewSizes();
                // The SortComparator(1) order decides ties. Among sizes equally close in height,
                // the first one seen wins, because only a strictly smaller difference replaces the
                // best.
                Collections.sort(supportedPreviewSizes, new SortComparator(1));
                int bestDiff = Integer.MAX_VALUE;
                FrameSize best = null;
                // multiple-of-16 size whose height is closest to 240
                for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                    Camera.Size size = supportedPreviewSizes.get(i);
                    int width = size.width;
                    if (width % 16 == 0) {
                        int height = size.height;
                        if (height % 16 == 0) {
                            FrameSize candidate = new FrameSize(width, height);
                            height -= 240;
                            int diff = Math.abs(height);
                            if (diff < bestDiff) {
                                bestDiff = diff;
                                best = candidate;
                            }
                        }
                    }
                }
                if (best != null) {
                    // among sizes with that height, take the highest height/width ratio
                    float bestRatio = 0.0F;
                    // For example, if 400x240 is also offered, its ratio of 0.6 loses to 0.75 for
                    // 320x240, which stays best.
                    for (int i = 0; i < supportedPreviewSizes.size(); i++) {
                        Camera.Size size = supportedPreviewSizes.get(i);
                        int width = size.width;
                        if (width % 16 == 0) {
                            int height = size.height;
                            if (height % 16 == 0 && best.height == height) {
                                float ratio = (float) height / width;
                                if (ratio > bestRatio) {
                                    best = new FrameSize(width, height);
                                    bestRatio = ratio;
                                }
                            }
                        }
                    }
                }
                return best;
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, false);
        }
        return null;
    }

    /**
     * Re-encodes only when the preview height is above 288; otherwise the listener gets value
     * unchanged on the calling thread. Completion of the re-encode is handled by CompressCallback,
     * which holds this recorder, the temporary file, the listener, value and the dialog.
     */
    public final void compressIfNeeded(String value, LoadCallback listener) {
        FrameSize size = this.previewSize;
        if (size != null) {
            int height = size.height;
            if (height > 288) {
                Object[] params = new Object[5];
                // Dividing by 16, rounding and multiplying back gives a multiple of 16; a helper
                // result of 426.67 becomes 26.67, rounds to 27 and gives 432.
                int targetWidth = Math.round(androidx.constraintlayout.motion.widget.a_2.a(size.width, height, 240) / 16.0F) * 16;
                File tempFile = getVideoFile("eris_media_temp");
                // value must contain a '|' because parts[1] is the source path; otherwise indexing
                // throws before the task starts.
                String[] parts = value.split("\\|");
                ProgressDialog progressDialog = new ProgressDialog(activity, 2132017570);
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(AppUtils.getString(2131952482));
                progressDialog.setProgressStyle(0);
                progressDialog.show();
                // The task receives, in order, source path, temporary output path, 240, the
                // computed width, and the same 819200 figure that surfaceCreated uses as video
                // bitrate.
                params[0] = parts[1];
                params[1] = tempFile.getAbsolutePath();
                CompressCallback callback = new CompressCallback(this, tempFile, listener, value, progressDialog);
                VideoCompressTask task = new VideoCompressTask();
                task.callback = callback;
                params[2] = 240;
                params[3] = targetWidth;
                params[4] = 819200;
                task.execute(params);
                return;
            }
        }
        listener.onSuccesfull(value);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        try {
            LoadCallback listener = startListener;
            if (listener != null) {
                listener.onSuccesfull();
            }
            if (camera != null) {
                if (activity == null) {
                    activity = ActivityTracker.getTopActivity();
                }
                ((AudioManager) activity.getSystemService("audio")).setMicrophoneMute(false);
                // The camera must be unlocked before MediaRecorder can take it over through
                // setCamera.
                camera.unlock();
                mediaRecorder.setCamera(camera);
                mediaRecorder.setPreviewDisplay(holder.getSurface());
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                int supportedSampleRate = SrsEncoder.getSupportedSampleRate();
                mediaRecorder.setAudioSamplingRate(supportedSampleRate);
                mediaRecorder.setAudioEncodingBitRate(SrsEncoder.getSupportedAudioBitrate(supportedSampleRate));
                mediaRecorder.setAudioChannels(SrsEncoder.getSupportedChannelCount());
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                // Reaching this limit ends recording and raises an info event to the listener set
                // when the recorder was made.
                mediaRecorder.setMaxDuration(maxVideoDuration);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                FrameSize size = this.previewSize;
                if (size != null) {
                    mediaRecorder.setVideoSize(size.width, size.height);
                }
                mediaRecorder.setVideoEncodingBitRate(819200);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setOrientationHint(orientationHint);
                mediaRecorder.prepare();
                mediaRecorder.start();
            }
        } catch (Exception e) {
            CrashReporter.instance.log(e, true);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        stopRecording();
    }

    /**
     * Discards any earlier working file, then records microphone audio straight away into the same
     * working path, with no camera involved.
     */
    public final synchronized void startAudioRecording() {
        try {
            if (activity == null) {
                activity = ActivityTracker.getTopActivity();
            }
            ((AudioManager) activity.getSystemService("audio")).setMicrophoneMute(false);
            cleanOldMedia();
            File video = this.videoFile;
            if (video != null && video.exists()) {
                try {
                    this.videoFile.delete();
                } catch (Exception ignored) {
                }
            }
            // Only the recorder is torn down here; an open camera is left as it is.
            stopRecorder();
            (mediaRecorder = new MediaRecorder()).setOnInfoListener(new RecorderInfoListener(this, 0));
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            int supportedSampleRate = SrsEncoder.getSupportedSampleRate();
            int supportedAudioBitrate = SrsEncoder.getSupportedAudioBitrate(supportedSampleRate);
            mediaRecorder.setAudioSamplingRate(supportedSampleRate);
            mediaRecorder.setAudioEncodingBitRate(supportedAudioBitrate);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(this.videoFile.getAbsolutePath());
            // Reaching this limit raises an info event to the listener set on this recorder.
            mediaRecorder.setMaxDuration(maxAudioDuration);
            mediaRecorder.setAudioChannels(SrsEncoder.getSupportedChannelCount());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * The old thumbnail is removed too, but only when the old video existed. stopRecording also
     * releases the camera before the new recorder is made, and camera setup continues on the UI
     * thread through OverlayDialogTask.
     */
    public final synchronized void startVideoRecording(WindowManager.LayoutParams params, LoadCallback listener) {
        try {
            startListener = listener;
            cleanOldMedia();
            File video = this.videoFile;
            if (video != null && video.exists()) {
                try {
                    this.videoFile.delete();
                    File thumbnail = thumbnailFile;
                    if (thumbnail != null && thumbnail.exists()) {
                        thumbnailFile.delete();
                    }
                } catch (Exception ignored) {
                }
            }
            stopRecording();
            (mediaRecorder = new MediaRecorder()).setOnInfoListener(new RecorderInfoListener(this, 1));
            try {
                activity.runOnUiThread(new OverlayDialogTask(this, params));
            } catch (Exception e) {
                CrashReporter.instance.log(e, true);
            }
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Stops, resets and releases the current recorder. A stop failure is only printed so that
     * reset and release still run; a failure in those goes to the outer catch and leaves the field
     * set.
     */
    public final synchronized void stopRecorder() {
        try {
            MediaRecorder recorder = mediaRecorder;
            if (recorder != null) {
                try {
                    // stop throws if no valid data was recorded, for instance when called right
                    // after start.
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            }
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Same recorder teardown as stopRecorder, plus stopping the preview and releasing the camera.
     * When a progress dialog is set, a TaskRunnable (kind 5) is posted to the main thread 100 ms later.
     */
    public final synchronized void stopRecording() {
        try {
            MediaRecorder recorder = mediaRecorder;
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A separate try lets the camera release below still run if reset or release
                // throws.
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                } catch (Exception ignored) {
                }
            }
            Camera camera = this.camera;
            if (camera != null) {
                // The preview is stopped before the camera is released.
                camera.stopPreview();
                this.camera.release();
                this.camera = null;
            }
            if (this.progressDialog != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(this, 5), 100L);
            }
        } catch (Throwable e) {
            CrashReporter.instance.log(e, true);
        }
    }

    /**
     * Moves the working files onto named ones: saveRecording("1700", true) yields <root>/1700.mp4
     * and <root>/1700.jpg, a pair listRecordedMedia can find. The thumbnail moves only when the
     * video existed, and renameTo results are not checked.
     */
    public final void saveRecording(String name, boolean withThumbnail) {
        File video = this.videoFile;
        File target = getVideoFile(name);
        if (video != null && video.exists()) {
            video.renameTo(target);
            if (withThumbnail) {
                File thumbnail = thumbnailFile;
                File thumbnailTarget = getThumbnailFile(name);
                if (thumbnail != null && thumbnail.exists()) {
                    thumbnail.renameTo(thumbnailTarget);
                }
            }
        }
    }
}
