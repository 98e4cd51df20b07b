package media.edit;

import app.callback.ImageLoader;

import app.audiomix.AudioMixEditor;
import app.audiomix.VideoExportSpec;
import app.audiomix.PlayerController;

import app.capture.ActionRunnable;

import R.AppCallbacks;
import R.GameCallbacks;

import app.deviceinfo.CrashReporter;


import app.live.overlay.BitmapFrame;
import app.live.overlay.FrameSequence;

import app.media2.CameraRecorder;

import app.ui3.IndexUtils;
import app.ui3.TaskHandler;

import app.ui4.ProgressDialogHelper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.eris.R;
import com.mobile.eris.activity.UMediaEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

//   ██████╗ ██╗███████╗    ██╗   ██╗██╗██████╗ ███████╗ ██████╗     ███╗   ███╗███████╗██████╗  ██████╗ ███████╗██████╗ 
//  ██╔════╝ ██║██╔════╝    ██║   ██║██║██╔══██╗██╔════╝██╔═══██╗    ████╗ ████║██╔════╝██╔══██╗██╔════╝ ██╔════╝██╔══██╗
//  ██║  ███╗██║█████╗      ██║   ██║██║██║  ██║█████╗  ██║   ██║    ██╔████╔██║█████╗  ██████╔╝██║  ███╗█████╗  ██████╔╝
//  ██║   ██║██║██╔══╝      ╚██╗ ██╔╝██║██║  ██║██╔══╝  ██║   ██║    ██║╚██╔╝██║██╔══╝  ██╔══██╗██║   ██║██╔══╝  ██╔══██╗
//  ╚██████╔╝██║██║          ╚████╔╝ ██║██████╔╝███████╗╚██████╔╝    ██║ ╚═╝ ██║███████╗██║  ██║╚██████╔╝███████╗██║  ██║
//   ╚═════╝ ╚═╝╚═╝           ╚═══╝  ╚═╝╚═════╝ ╚══════╝ ╚═════╝     ╚═╝     ╚═╝╚══════╝╚═╝  ╚═╝ ╚═════╝ ╚══════╝╚═╝  ╚═╝
// Merges multiple GIF/bitmap layers into a single video or image output file using FrameSequence.
public final class GifVideoMerger {

    public EditJob                  job;         // Edit job descriptor carrying media type and duration
    public ViewGroup                container;   // Layout containing all media layers
    public Bitmap                   overlayBitmap; // Optional overlay bitmap drawn above the background
    public GameCallbacks            task;        // Callback that receives the export job
    public TreeMap<Integer, List<BitmapFrame>> framesByIndex; // Ordered map of frame index to collected bitmap frames
    public ArrayList<List<BitmapFrame>>       frameLists;  // Flat list of frame groups passed to FrameSequence
    public File                     outputFile;  // Destination file for the image export and target file of the export job
    public File                     tempFile;    // Source file handed on with the export job
    public Bitmap                   background;  // Base background bitmap drawn first
    public int                      width;       // Output canvas width in pixels
    public int                      height;      // Output canvas height in pixels
    public Bitmap.Config            config;      // Bitmap pixel format (e.g. ARGB_8888)

    /**
     * Builds the ordered frame list from all GIF layers in the container,
     * synchronising their animation timelines to produce output frames.
     *
     * @param renderBackground passed to renderBitmap: true if the background should be included in the static layer
     * @param renderOverlay true to add the static layers (overlay and non-GIF views) as the first bitmap of every frame
     * @param forAudio true for a fixed 30 fps frame duration, false to use the shortest GIF frame duration
     */

    public final void buildFrames(boolean renderBackground, boolean renderOverlay, boolean forAudio) {

        // Both collections are cleared first, so repeated calls rebuild the timeline instead of
        // appending to the previous one.
        TreeMap<Integer, List<BitmapFrame>> frameMap = framesByIndex;
        ArrayList<List<BitmapFrame>> frameGroups = frameLists;
        frameMap.clear();
        frameGroups.clear();

        // Reset the per-layer tag state (advance count, current frame, bitmap cache, finished
        // marker) so nothing carries over from an earlier build.
        for (int ci = 0; ci < container.getChildCount(); ci++) {
            View layerView = container.getChildAt(ci);
            if (layerView instanceof GifImageView) {
                GifImageView layerGif = (GifImageView)layerView;
                layerGif.setTag(R.id.itemProperty15, null);
                layerGif.setTag(R.id.itemProperty13, null);
                layerGif.setTag(R.id.itemProperty32, null);
                layerGif.setTag(R.id.itemProperty47, null);
            }
        }

        // With true, setPlaying stops every GIF. Frames are then taken by seeking, and the
        // animations restart at the end.
        setPlaying(true);
        Matrix rotMatrix             = new Matrix();
        Bitmap backgroundFrame       = null;
        int    shortestGifDurationMs = Integer.MAX_VALUE;
        int    finishedGifCount      = 0;
        int    gifLayerCount         = 0;
        // Stays at Integer.MAX_VALUE when forAudio is false and there are no GIF layers.
        float  targetFrameDurationMs = Integer.MAX_VALUE;

        if (renderOverlay) backgroundFrame = renderBitmap(renderBackground);

        for (int ci = 0; ci < container.getChildCount(); ci++) {
            View layerView = container.getChildAt(ci);
            if (layerView instanceof GifImageView) {
                Drawable drawable  = ((GifImageView)layerView).getDrawable();
                // The cast throws ClassCastException if a GifImageView holds a drawable that is
                // not a GifDrawable.
                GifDrawable gifDrawable  = (GifDrawable) drawable;
                if (shortestGifDurationMs > gifDrawable.getDuration()) {
                	shortestGifDurationMs = gifDrawable.getDuration();
                }
            }
        }

        for (int ci = 0; ci < container.getChildCount(); ci++) {
            View layerView = container.getChildAt(ci);
            // This filter must match the one in the timeline loop, or finishedGifCount can never
            // reach gifLayerCount.
            if ((layerView.getMeasuredHeight() > 0 && layerView.getMeasuredHeight() > 0) && layerView instanceof GifImageView) {
                gifLayerCount++;
            }
        }

        if (forAudio) {
            // Fixed rate of 1000 / 30 = 33.33 ms per output frame.
            targetFrameDurationMs = 1000 / 30.0f;
        } else {
            for (int ci = 0; ci < container.getChildCount(); ci++) {
                View layerView = container.getChildAt(ci);
                if (layerView instanceof GifImageView) {
                    Drawable drawable  = ((GifImageView)layerView).getDrawable();
                    GifDrawable gifDrawable  = (GifDrawable) drawable;
                    // Integer average frame time, for example 1000 ms / 12 frames = 83 ms. The
                    // shortest average across all GIFs becomes the output step.
                    int gifDurationMs = gifDrawable.getDuration() / gifDrawable.getNumberOfFrames();
                    if (targetFrameDurationMs > gifDurationMs) {
                    	targetFrameDurationMs = gifDurationMs;
                    }
                }
            }
        }

        // Build the timeline: each index is one output frame holding the bitmaps to draw for it
        int targetTimelineIndex = 0;
        // Hard cap of 10000 output frames, which at 33.33 ms is about 333 s. With no measured GIF
        // layer the loop ends after frame 0, because 0 >= 0.
        while (targetTimelineIndex < 10000) {
            if (frameMap.get(targetTimelineIndex) == null) {
                frameMap.put(targetTimelineIndex, new ArrayList<>());
            }

            // The static layer comes first in every frame so that GIFs draw over it. One bitmap is
            // shared by all frames.
            if (backgroundFrame != null) {
                BitmapFrame backgroundBitmapFrame = new BitmapFrame(backgroundFrame, new Rect(0, 0, width, height));
                frameMap.get(targetTimelineIndex).add(backgroundBitmapFrame);
            }

            // Draw each gif on top of each other
            for (int ci = 0; ci < container.getChildCount(); ci++) {
                View layerView = container.getChildAt(ci);

                if ((layerView.getMeasuredHeight() > 0 && layerView.getMeasuredHeight() > 0) && layerView instanceof GifImageView) {

                    GifImageView layerGif = (GifImageView)layerView;
                    GifDrawable gifDrawable  = (GifDrawable) layerGif.getDrawable();

                    // Average display time of one frame of this GIF, in ms.
                    float gifFrameDurationMs = (float)gifDrawable.getDuration() / gifDrawable.getNumberOfFrames();

                    int tempElapsedDuration;
                    if (layerGif.getTag(R.id.itemProperty15) != null)
                        tempElapsedDuration = Integer.parseInt(layerGif.getTag(R.id.itemProperty15).toString());
                    else
                        tempElapsedDuration = 0;

                    tempElapsedDuration++;
                    boolean shouldAdvanceGifFrame = false;
                    // Advance once timeline time reaches the end of the current GIF frame. With a
                    // 50 ms step and 100 ms GIF frames, the advance happens at index 2 (100 >=
                    // 100), so each GIF frame fills two output frames.
                    if (targetTimelineIndex * targetFrameDurationMs < gifFrameDurationMs * tempElapsedDuration) {
                        // Nothing to do
                    }
                    else
                    {
                        shouldAdvanceGifFrame = true;
                        Integer elapsedFrameTime = (Integer)layerGif.getTag(R.id.itemProperty15);
                        if (elapsedFrameTime == null)
                        {
                            elapsedFrameTime = 0;
                        }
                        layerGif.setTag(R.id.itemProperty15, elapsedFrameTime + 1);
                    }

                    // Just get the current image
                    int currentGifFrameIndex;
                    // On the first visit the layer starts at frame 0 without advancing.
                    if (layerGif.getTag(R.id.itemProperty13) == null)
                    {
                        layerGif.setTag(R.id.itemProperty13, 0);
                        currentGifFrameIndex = 0;
                    }
                    else
                    {
                        currentGifFrameIndex = Integer.parseInt(layerGif.getTag(R.id.itemProperty13).toString());
                        if (shouldAdvanceGifFrame)
                        {
                            currentGifFrameIndex++;
                            if (currentGifFrameIndex >= gifDrawable.getNumberOfFrames())
                            {
                                // Each layer is counted once, at its first wrap. Later loops of a
                                // short GIF do not count it again.
                                if (layerGif.getTag(R.id.itemProperty47) == null) {
                                    layerGif.setTag(R.id.itemProperty47, "counted");
                                    finishedGifCount++;
                                }
                                currentGifFrameIndex = 0;
                            }
                            layerGif.setTag(R.id.itemProperty13, currentGifFrameIndex);
                        }
                    }

                    // Per-layer cache of scaled and rotated frames keyed by GIF frame index. Each
                    // source frame is decoded and scaled once and then reused on every loop.
                    if (layerGif.getTag(R.id.itemProperty32) == null)
                         layerGif.setTag(R.id.itemProperty32, new HashMap<>());
                    Map<Integer, BitmapFrame> gifBitmapCache = (Map)layerGif.getTag(R.id.itemProperty32);
                    BitmapFrame cachedFrame = gifBitmapCache.get(currentGifFrameIndex);

                    if (cachedFrame == null)
                    {
                        Bitmap decodedGifFrame = gifDrawable.seekToFrameAndGet(currentGifFrameIndex);

                        // Fit the frame inside the view, keeping its aspect ratio. A 400x200 frame
                        // in a 300x300 view gives 300x150.
                        float frameScale = Math.min(layerView.getMeasuredWidth() / (float)decodedGifFrame.getWidth(), layerView.getMeasuredHeight() / (float)decodedGifFrame.getHeight());
                        float scaledWidth = decodedGifFrame.getWidth() * frameScale;
                        float scaledHeight = decodedGifFrame.getHeight() * frameScale;
                        Bitmap scaledGifBitmap = Bitmap.createScaledBitmap(decodedGifFrame, Math.round(scaledWidth), Math.round(scaledHeight), true);

                        // Rotation enlarges the bounding box, so the centring below uses the
                        // rotated size.
                        if (layerView.getRotation() != 0) {
                            rotMatrix.reset();
                            rotMatrix.postRotate(layerView.getRotation());
                            Bitmap rotatedGifBitmap = Bitmap.createBitmap(scaledGifBitmap, 0, 0, scaledGifBitmap.getWidth(), scaledGifBitmap.getHeight(), rotMatrix, true);
                            scaledGifBitmap = rotatedGifBitmap;
                        }

                        Rect frameRect = new Rect();
                        // Centre the bitmap in the view's box. For a 300x300 view and a 300x150
                        // bitmap, top = y + 75.
                        frameRect.left = (int)layerView.getX() + (layerView.getMeasuredWidth() - scaledGifBitmap.getWidth()) / 2;
                        frameRect.top = (int)layerView.getY() + (layerView.getMeasuredHeight() - scaledGifBitmap.getHeight()) / 2;
                        frameRect.right = frameRect.left + scaledGifBitmap.getWidth();
                        frameRect.bottom = frameRect.top + scaledGifBitmap.getHeight();
                        cachedFrame = new BitmapFrame(scaledGifBitmap, frameRect);
                        gifBitmapCache.put(currentGifFrameIndex, cachedFrame);
                    }

                    frameMap.get(targetTimelineIndex).add(cachedFrame);
                }
            }

            // Stop once every measured GIF has wrapped at least once. The longest GIF sets the
            // length, and shorter ones loop until then.
            if (finishedGifCount >= gifLayerCount) {
                // All GIFs have played through at least once
                break;
            }

            targetTimelineIndex++;
        }

        // Keys run from 0 to the last index without gaps, so reading by position keeps timeline
        // order.
        for(int fi = 0; fi < frameMap.size(); fi++) {
            frameGroups.add(frameMap.get(fi));
        }
        setPlaying(false);
    }

    /**
     * Renders a single static frame of the composition including overlay and photo/text layers,
     * but excluding animated GIF layers.
     *
     * @param renderBackground true if the static background should be included
     * @return composited static Bitmap, or null if there was nothing to draw
     */

    public final Bitmap renderBitmap(boolean renderBackground) {
        // Throws IllegalArgumentException if width or height is 0, for example when the container
        // has not been laid out.
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, config);
        Canvas drawCanvas = new Canvas(outputBitmap);
        Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawCanvas.drawColor(Color.TRANSPARENT);
        boolean hasContent = false;

        if (renderBackground) {
            // Drawn at the origin without scaling. background must be non-null when
            // renderBackground is true.
            drawCanvas.drawBitmap(background, 0, 0, drawPaint);
            hasContent = true;
        }

        if (overlayBitmap != null && overlayBitmap.getWidth() > 0 && overlayBitmap.getHeight() > 0) {
            drawCanvas.drawBitmap(overlayBitmap, 0, 0, drawPaint);
            hasContent = true;
        }

        Matrix matrix = new Matrix();

        // Draw the non-GIF layers; measured GIF layers only mark the result as non-empty
        for (int k = 0; k < container.getChildCount(); k++) {
            View pic = container.getChildAt(k);
            // Only measured views are used. GIF layers set hasContent without being drawn, because
            // buildFrames supplies their frames.
            if ((pic.getMeasuredHeight() > 0 && pic.getMeasuredHeight() > 0)) {
                if (!(pic instanceof GifImageView)) {
                    Bitmap picBitmap = ImageLoader.getInstance().viewToBitmap(pic.getMeasuredWidth(), pic, pic.getMeasuredHeight());
                    Rect rect = new Rect();
                    rect.left = (int)pic.getX();
                    rect.top = (int)pic.getY();
                    rect.right = rect.left + pic.getMeasuredWidth();
                    rect.bottom = rect.top + pic.getMeasuredHeight();
                    // The rotated bitmap is larger, so the rect is shifted by half the growth to
                    // stay centred on the view.
                    if (pic.getRotation() != 0) {
                        matrix.reset();
                        matrix.postRotate(pic.getRotation());
                        Bitmap rotatedBitmap = Bitmap.createBitmap(picBitmap, 0, 0, picBitmap.getWidth(), picBitmap.getHeight(), matrix, true);
                        picBitmap = rotatedBitmap;
                        rect.left += (pic.getMeasuredWidth() - picBitmap.getWidth()) / 2;
                        rect.top += (pic.getMeasuredHeight() - picBitmap.getHeight()) / 2;
                        rect.right = rect.left + picBitmap.getWidth();
                        rect.bottom = rect.top + picBitmap.getHeight();
                    }
                    // Without rotation the rendered view is drawn into its measured bounds.
                    drawCanvas.drawBitmap(picBitmap, null, rect, drawPaint);
                }
                hasContent = true;
            }
        }

        // A null result means buildFrames adds no static layer to its frames.
        return hasContent ? outputBitmap : null;
    }

    //
    //  Calls stop() (pause == true) or start() on all GifDrawable instances in the container.

    public final void setPlaying(boolean pause) {
        for (int ci = 0; ci < container.getChildCount(); ci++) {
            View layerView = container.getChildAt(ci);
            if (layerView instanceof GifImageView) {
                GifImageView layerGif = (GifImageView)layerView;
                GifDrawable gifDrawable  = (GifDrawable)layerGif.getDrawable();
                if (pause) {
                    gifDrawable.stop();
                } else {
                    gifDrawable.start();
                }
            }
        }
    }

    /**
     * Builds an export job and hands it to the processor behind the callback. For video
     * media types the export settings, static layers and collected frame sequence are
     * passed to a TaskHandler; other jobs go straight to the processor.
     *
     * @param operation numeric operation code indicating the target output type (e.g. video, GIF)
     */

    public final void exportVideo(int operation) {
        GameCallbacks callbacks = task;
        // Does nothing when no callback is set.
        if (callbacks != null) {
            EditJob exportJob = new EditJob();
            exportJob.targetFile = outputFile;
            exportJob.mediaType = operation;
            exportJob.sourceFile = tempFile;
            exportJob.durationMs = job.durationMs;
            // These casts come before the try, so a listener of another type throws to the caller
            // instead of being logged.
            ActionRunnable action = (ActionRunnable) callbacks.owner;
            // Static layers and frames below come from this merger, not from this instance.
            GifVideoMerger merger = (GifVideoMerger) action.target;
            VideoProcessor2 processor = (VideoProcessor2) action.owner;
            UMediaEditActivity activity = processor.activity;
            EditJob originalJob = processor.job;
            try {
                // This 10 is the merge step included in the base maxProgress of 10 set by
                // startMerge.
                processor.dialog.addProgress(10.0f);
                // Only media types matching 7 or 3 go through the audio/video export. Any other
                // type is handed straight on.
                if (!IndexUtils.matches(7, exportJob.mediaType) && !IndexUtils.matches(3, exportJob.mediaType)) {
                    processor.processJob(exportJob);
                    return;
                }
                AudioMixEditor videoEditor = activity.videoEditor;
                VideoExportSpec settings = new VideoExportSpec();
                // Whole seconds of the original duration, compared with the trim end in seconds
                float durationSec = originalJob.durationMs.intValue() / 1000;
                float trimEndSec = videoEditor.selectionEnd;
                // A duration of 12500 ms gives 12.0 s. If the trim end is still 12.0, the exact
                // 12500 ms is kept rather than 12000.
                if (durationSec == trimEndSec) {
                    settings.trimEnd = originalJob.durationMs;
                } else {
                    settings.trimEnd = Math.round(trimEndSec * 1000.0f);
                }
                settings.trimStart = Math.round(videoEditor.selectionStart * 1000.0f);
                settings.bgmFile = videoEditor.audioFile;
                settings.keepOriginalAudio = videoEditor.volumeOn;
                settings.replaceAudio = !videoEditor.mixEnabled;
                settings.inputFile = originalJob.sourceFile;
                File processedFile = CameraRecorder.getVideoFile("umedia_processed_video");
                // The delete result is ignored. The task then writes to this path.
                if (processedFile.exists()) {
                    processedFile.delete();
                }
                settings.outputFile = processedFile;
                settings.videoLength = originalJob.durationMs;
                PlayerController controller = videoEditor.controller;
                settings.bgmStart = controller.startOffset;
                settings.bgmEnd = controller.endOffset;
                // The background is excluded here. The result may be null when there is no static
                // content.
                settings.overlayBitmap = merger.renderBitmap(false);
                ArrayList<List<BitmapFrame>> frameGroups = merger.frameLists;
                FrameSequence frames;
                // No frame groups means no frame sequence. The settings then carry null.
                if (frameGroups.size() > 0) {
                    frames = new FrameSequence(frameGroups.size());
                    for (List<BitmapFrame> group : frameGroups) {
                        frames.addFrames(group);
                    }
                } else {
                    frames = null;
                }
                settings.animation = frames;
                // The job's duration becomes the span between the player offsets.
                exportJob.durationMs = settings.bgmEnd - settings.bgmStart;
                long taskId = new TaskHandler(activity, new app.streaming.mux.TaskHandler(processor, 11, exportJob, settings)).exportVideo(settings);
                // A negative id means the task did not start. The original job is then handed on
                // without the export.
                if (taskId < 0L) {
                    processor.processJob(originalJob);
                    return;
                }
                ProgressDialogHelper dialog = processor.dialog;
                dialog.config.callbackId = taskId;
                dialog.listener = new AppCallbacks(1);
            } catch (Exception ex) {
                // Failures are logged and swallowed, and no job is handed on.
                CrashReporter.instance.logError(ex, true);
            }
        }
    }

    /**
     * Renders the current composition as a single bitmap, scales it to 720x1280
     * and writes it to {@code outputFile}.
     *
     * @param useScrollableOverlay true to draw the centred background, the overlay and the whole container;
     *                             false to use {@link #renderBitmap(boolean)} with the background
     */

    public final void saveImage(boolean useScrollableOverlay) {
        Bitmap out;
        try {
            Bitmap finalBmp;

            if (useScrollableOverlay) {
                out = Bitmap.createBitmap(width, height, config);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Canvas canvas = new Canvas(out);
                canvas.drawColor(Color.TRANSPARENT);
                // The background is centred but not scaled. A background larger than the canvas
                // gets cropped evenly on each side.
                canvas.drawBitmap(background, (width - background.getWidth()) / 2, (height - background.getHeight()) / 2, paint);
                if (overlayBitmap != null && overlayBitmap.getWidth() > 0 && overlayBitmap.getHeight() > 0) {
                    canvas.drawBitmap(overlayBitmap, 0, 0, null);
                }
                // The whole container is drawn, so GIF layers appear at their currently shown
                // frame.
                canvas.drawBitmap(ImageLoader.getInstance().viewToBitmap(width, container, height), 0, 0, paint);
            } else {
                out = renderBitmap(true);
            }
            // The output is always 720x1280. A canvas that is not 9:16 gets stretched.
            finalBmp = Bitmap.createScaledBitmap(out, 720, 1280, true);

            ImageLoader.savePng(finalBmp, outputFile);
        } catch (Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }

}
