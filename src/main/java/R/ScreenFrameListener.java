/*
 * Turns screen-capture frames from an ImageReader into bitmaps for the sharing service while it is
 * sharing. All work holds the service lock; the latest image is stored on the service, converted
 * to an ARGB_8888 bitmap and passed to sharePhoto with the capturing flag, which is then cleared.
 * After a broadcast has started, a frame is closed and skipped while the activity is neither
 * destroyed nor paused. The image is closed after processing and before any failure is passed on,
 * and Exceptions are logged at the end.
 */
package R;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import app.deviceinfo.CrashReporter;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.mobile.eris.broadcast.BroadcastScreenSharingService;

import java.nio.ByteBuffer;

public final class ScreenFrameListener implements ImageReader.OnImageAvailableListener {

    public final BroadcastScreenSharingService service;
    public final int width;
    public final int height;

    public ScreenFrameListener(BroadcastScreenSharingService service, int width, int height) {
        this.service = service;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        try {
            try {
                synchronized (this.service.lock) {
                    BroadcastScreenSharingService service = this.service;
                    if (service.sharing) {
                        // acquireLatestImage skips older queued frames and may return null, which
                        // the null check below handles.
                        service.latestImage = imageReader.acquireLatestImage();
                        if (this.service.activity.getController().broadcastStarted) {
                            LiveVideoBroadcastActivity activity = this.service.activity;
                            // The frame is dropped while the activity is neither stopped nor paused
                            if (!activity.destroyed && !activity.isPaused()) {
                                try {
                                    Image image = this.service.latestImage;
                                    if (image != null) {
                                        image.close();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                                return;
                            }
                        }

                        service = this.service;
                        Image image = service.latestImage;
                        // No bitmap is built once the virtual display is gone.
                        if (image != null && service.virtualDisplay != null) {
                            Image.Plane plane = image.getPlanes()[0];
                            ByteBuffer buffer = plane.getBuffer();
                            int pixelStride = plane.getPixelStride();
                            int rowStride = plane.getRowStride();
                            int width = this.width;
                            int height = this.height;
                            // Row padding widens the bitmap up to the row stride
                            this.service.latestBitmap = Bitmap.createBitmap(width + (int) ((float) (rowStride - pixelStride * width) / (float) pixelStride), height, Bitmap.Config.ARGB_8888);
                            // copyPixelsFromBuffer needs a bitmap as large as the padded buffer,
                            // which is why the width above includes the padding.
                            this.service.latestBitmap.copyPixelsFromBuffer(buffer);
                            BroadcastScreenSharingService sharingService = this.service;
                            sharingService.sharePhoto(sharingService.latestBitmap, true, sharingService.capturing);
                            // Clearing capturing lets the flag reach sharePhoto for one frame
                            // only.
                            this.service.capturing = false;
                        }

                    }
                }
            } catch (Throwable t) {
                try {
                    Image image = this.service.latestImage;
                    if (image != null) {
                        image.close();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }

                // The image is closed before the throwable is passed on; Exceptions reach the
                // outer log, other Throwables leave the method.
                throw t;
            }

            try {
                Image image = this.service.latestImage;
                if (image != null) {
                    image.close();
                }

            } catch (Exception e4) {
                e4.printStackTrace();
            }

        } catch (Exception e1) {
            CrashReporter.instance.logError(e1, true);
        }
    }
}
