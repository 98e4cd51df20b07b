/*
 * Makes a watermarked copy of a story video for sharing. shareStory reads the video's size and
 * duration, prepares a cancellable progress dialog, and passes the input, an output file and a
 * list of timed watermark layers to a TaskHandler video filter, with a GameHandler as its
 * callback. buildThumbnailFrames draws one watermark bitmap, an icon with text, and places it in
 * 8-second slots over at most the first 16 seconds.
 */
package app.audiomix;

import app.deviceinfo.AppUtils;
import app.deviceinfo.CrashReporter;

import R.AppCallbacks;

import app.ui3.ActionRunnable;
import app.ui3.TaskHandler;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;

import app.callback.ImageLoader;
import app.gifts.GameHandler;
import app.live.overlay.FrameSequence;
import app.live.overlay.TimedLayer;
import app.media2.CameraRecorder;
import app.ui4.ActivityTracker;
import app.ui4.LoadCallback;
import app.ui4.ProgressConfig;
import app.ui4.ProgressDialogHelper;

import com.mobile.eris.activity.BaseActivity;
import com.mobile.eris.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;

public final class StorySharer {
    public float progress = 0.0F;

    /**
     * All returned TimedLayer objects share one FrameSequence holding a single bitmap; each layer
     * covers up to 8000 ms.
     */
    public static ArrayList buildThumbnailFrames(BaseActivity activity, int width, int height, long durationMs) {
        FrameSequence sequence = new FrameSequence(1);

        // Integer division; for width 720 this gives thumbWidth 240, thumbHeight 120, iconSize 60
        // and padding 15.
        int thumbWidth = width / 3;
        int thumbHeight = thumbWidth / 2;
        int iconSize = thumbHeight / 2;
        int padding = iconSize / 4;

        ArrayList bitmaps = new ArrayList();
        sequence.setBitmaps(bitmaps);

        Bitmap thumbBitmap = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
        bitmaps.add(thumbBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas = new Canvas(thumbBitmap);
        // Color 0 clears the bitmap to fully transparent before drawing.
        canvas.drawColor(0);
        canvas.save();

        boolean isMainApp = "com.mobile.android.eris".equals(((MainActivity) app.streaming.mux.TaskHandler.getInstance().context).getPackageName());
        Resources resources = activity.getResources();
        // Which of the two drawable resources is used depends on whether the package name matches
        // the fixed value.
        Bitmap iconBitmap = BitmapFactory.decodeResource(resources, isMainApp ? 2131755008 : 2131755009);
        Bitmap scaledIcon = ImageLoader.getInstance().scaleTo(iconBitmap, iconSize, iconSize, true);

        String watermarkText = AppUtils.getResourceText(activity, 2131951744);
        float sizeFactor = iconSize;
        paint.setTextSize(48.0F);
        Rect textBounds = new Rect();
        paint.getTextBounds(watermarkText, 0, watermarkText.length(), textBounds);
        // The text is measured at 48 px, then resized so its width is 0.7 of iconSize; for
        // iconSize 60 and a measured width of 200 this is 48 * 42 / 200 = 10.08.
        paint.setTextSize(48.0F * (0.7F * sizeFactor) / textBounds.width());
        // Style 1 is Typeface.BOLD.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        paint.setColor(-1);
        paint.setAlpha(200);
        canvas.drawBitmap(scaledIcon, 0.0F, 0.0F, paint);
        paint.setAlpha(220);
        // The text sits below the icon, at 1.4 iconSize down and inset by 0.1 iconSize.
        canvas.drawText(watermarkText, sizeFactor * 0.1F, sizeFactor * 1.4F, paint);
        canvas.restore();

        ArrayList layers = new ArrayList();
        long totalProcessed = 0L;
        int corner = 0;

        // The watermark moves to the next corner every 8 seconds
        while (true) {
            long maxDuration = 16000L;
            // The span is min(durationMs, 16000); a 10000 ms video gives layers 0 to 8000 and 8000
            // to 10000, and a 30000 ms video gives 0 to 8000 and 8000 to 16000.
            if (totalProcessed >= (durationMs > maxDuration ? maxDuration : durationMs)) {
                break;
            }

            Rect position = new Rect();
            if (corner == 0) {
                position.left = padding;
                position.right = thumbWidth - padding;
                // Corner 0 is at the left edge, starting iconSize below the vertical middle.
                position.top = height / 2 + iconSize;
                position.bottom = position.top + thumbHeight - 2 * padding;
            } else if (corner == 1) {
                // Corner 1 is at the right edge, starting iconSize below 80% of the height.
                position.left = width - iconSize - padding;
                position.right = width;
                position.top = (int) Math.round(height * 0.8) + iconSize;
                position.bottom = position.top + thumbHeight - 2 * padding;
            } else if (corner == 2) {
                position.left = width - iconSize - padding;
                position.right = width;
                position.top = padding;
                position.bottom = thumbHeight - padding;
            } else if (corner == 3) {
                position.left = padding;
                position.right = iconSize - padding;
                position.top = padding;
                position.bottom = thumbHeight - padding;
            }

            long clipEnd = totalProcessed + 8000L;
            // The last slot is cut to the capped span, so no layer runs past it.
            if (clipEnd > (durationMs > maxDuration ? maxDuration : durationMs)) {
                clipEnd = durationMs > maxDuration ? maxDuration : durationMs;
            }

            TimedLayer layer = new TimedLayer();
            layer.sequence = sequence;
            layer.area = position;
            layer.startMs = totalProcessed;
            layer.endMs = clipEnd;
            layers.add(layer);

            totalProcessed += 8000L;
            // Cycles the corner index 0, 1, 2, 3, then back to 0.
            if (++corner > 3) {
                corner = 0;
            }
        }

        return layers;
    }

    public final void shareStory(File storyVideo, LoadCallback loadCallback) {
        try {
            File outputFile = CameraRecorder.getVideoFile("story_sharing");
            // Any earlier output is deleted so the filter writes a fresh file.
            if (outputFile.exists()) {
                outputFile.delete();
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            int width;
            int height;
            long durationMs;
            try {
                retriever.setDataSource(storyVideo.getAbsolutePath());

                String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                // Missing metadata falls back to 720 by 1280; a non-numeric value throws and ends
                // up in the outer catch.
                width = widthStr != null ? Integer.valueOf(widthStr).intValue() : 720;
                height = heightStr != null ? Integer.valueOf(heightStr).intValue() : 1280;

                String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                durationMs = durationStr != null ? Long.valueOf(durationStr) : 0L;
                // A missing, zero or negative duration becomes 10000 ms, so the layer loop still
                // covers a span.
                if (durationMs <= 0L) {
                    durationMs = 10000L;
                }
            } finally {
                // Released after all three metadata reads are done, or when one of them fails.
                retriever.release();
            }

            // The dialog is attached to whichever activity is on top.
            BaseActivity activity = ActivityTracker.getTopActivity();
            ProgressConfig config = ProgressDialogHelper.createConfig(activity);
            config.title = AppUtils.getString(2131952661);
            config.showCancelButton = true;
            config.maxValue = 1;
            ProgressDialogHelper progressHelper = config.dialogHelper;
            // The progress field is reset before each new filter job.
            this.progress = 0.0F;

            GameHandler callback = new GameHandler(this, activity, progressHelper, loadCallback, outputFile, 11);
            // The thumbnail layers are built with the same width, height and duration that were
            // read from the video.
            long callbackId = new TaskHandler(activity, callback).addVideoFilter(storyVideo, outputFile, buildThumbnailFrames(activity, width, height, durationMs), durationMs);

            progressHelper.config.callbackId = callbackId;
            progressHelper.listener = new AppCallbacks(7);
            // The dialog is shown on the UI thread only after its callback id and listener are
            // set.
            activity.runOnUiThread(new ActionRunnable(progressHelper, 15));

            return;
        } catch (Exception ex) {
            // The catch only logs; it does not call loadCallback.
            CrashReporter.instance.logError(ex, true);
            return;
        }
    }
}
