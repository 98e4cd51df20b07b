/*
 * Runs one face detection for FaceDetector.detectBitmap and holds detector.lock for the whole
 * call, so it never overlaps the locked path of detectFrame or releaseNative. The native detector
 * runs several times, and the landmark floats of the last run become FaceInfo objects through
 * FaceDetector.toFaces. That list goes, with the bitmap from callback.primary, to the
 * VideoFrameDecoder in callback.secondary.
 */
package app.face;

import app.deviceinfo.CrashReporter;
import app.galberio.FaceInfo;
import app.galberio.VideoFrameDecoder;
import app.gifts.ActionDispatcher;

import android.graphics.Bitmap;

import com.evnenex.gpupixel.FaceNative.DetectionSource;
import com.evnenex.gpupixel.FaceNative.FaceData;

import java.util.ArrayList;

public final class FaceDetectTask implements Runnable
{
    public final FaceDetector detector;
    public final boolean video;
    public final byte[] frame;
    public final Bitmap bitmap;
    public final DetectionSource source;
    public final ActionDispatcher callback;

    public FaceDetectTask(FaceDetector detector, boolean video, byte[] frame, Bitmap bitmap, DetectionSource source, ActionDispatcher callback)
    {
        this.detector = detector;
        this.video = video;
        this.frame = frame;
        this.bitmap = bitmap;
        this.source = source;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        try
        {
            FaceData fd = null;
            synchronized(detector.lock)
            {
                // For still images busy is raised so that detectFrame and the end-of-stream path
                // of detectBitmap skip work meanwhile. The finally block drops it even if
                // detection throws.
                detector.busy = !video;
                try
                {
                // Video gets up to 4 runs and stops at the first with any face. A still image gets
                // up to 8, and a face stops the loop only from i = 5 on (i > 4), so at least 6
                // runs take place. If nothing is found, all 8 run and fd holds the last, empty,
                // result.
                final int trys = video ? 4 : 8;
                for(int i = 0; i < trys; i++)
                {
                    fd = detector.getFaceNative().detectFaceRgba(frame, bitmap.getWidth(), bitmap.getHeight(), video, source);
                    if(fd.getResult().length > 0)
                    {
                        if(video || (i > trys / 2)) break;
                    }
                }
                } finally {
                    detector.busy = false;
                }

                if(fd != null && callback != null)
                {
                    final float[] result = fd.getResult();

                    final ArrayList<FaceInfo> arr = FaceDetector.toFaces(bitmap.getWidth(), bitmap.getHeight(), result);

                    try
                    {
                        // Delivery errors are logged here rather than reaching the outer catch;
                        // delivery still runs while the lock is held.
                        VideoFrameDecoder.pushFrame((VideoFrameDecoder) callback.secondary, arr, (Bitmap) callback.primary);
                    } catch(Exception ex) {
                        CrashReporter.instance.logError(ex, true);
                    }
                }
            }

        } catch(Exception ex) {
            CrashReporter.instance.logError(ex, true);
        }
    }
}
