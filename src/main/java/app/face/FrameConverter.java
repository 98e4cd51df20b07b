package app.face;

import app.callback.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import app.broadcast.VideoRendererRegistry;

import conversion.ConvertedFrame;

import app.ui3.IndexUtils;

import com.common.nativecall.YuvNative;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.midezo.yasea.SrsEncoder;

import org.webrtc.VideoFrame;

/**
 * Converts a FrameHolder between the format codes its branches use: 1 bitmap, 2 NV21, 3 I420
 * buffer and 4 RGBA. An instance keeps work buffers between calls.
 */
public final class FrameConverter {
    
    /**
     * Work buffers reused by convertFrame. They are allocated on first use, and results are cloned
     * out of them, so callers never receive these arrays.
     */
    public byte[] nv21Buffer, rgbaBuffer;
    public byte[] scaledNv21Buffer, rgbaPadding;

    /**
     * Renders a bitmap overlay onto a background frame.
     * @param frame     The background frame container.
     * @param overlay   The bitmap to draw on top of the frame.
     * @return          The combined result as a byte array (RGBA).
     */
    public static byte[] overlayBitmapOnFrame(FrameHolder frame, Bitmap overlay) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        byte[] rawFrameData = frame.data;
        int frameWidth = frame.width;
        int frameHeight = frame.height;

        Bitmap baseBitmap = imageLoader.toBitmap(rawFrameData, frameWidth, frameHeight);
        // Returns null when either bitmap is recycled; nothing is drawn in that case.
        if (!baseBitmap.isRecycled() && !overlay.isRecycled()) {

            Canvas canvas = new Canvas(baseBitmap);
            Rect drawRect = new Rect();

            // Horizontal offset
            if (frame.offsetX == 0) {
                // An offset of 0 means centred, so an explicit zero offset cannot be requested.
                // Example: a base 640 wide and an overlay 200 wide give left 220. An overlay wider
                // than the base gives a negative left and is clipped.
                drawRect.left = (baseBitmap.getWidth() - overlay.getWidth()) / 2;
            } else {
                drawRect.left = frame.offsetX;
            }

            // Vertical offset
            if (frame.offsetY == 0) {
                drawRect.top = (baseBitmap.getHeight() - overlay.getHeight()) / 2;
            } else {
                drawRect.top = frame.offsetY;
            }

            // Define overlay size
            drawRect.right = drawRect.left + overlay.getWidth();
            drawRect.bottom = drawRect.top + overlay.getHeight();

            // A null source rect with a destination the size of the overlay draws the whole
            // overlay without scaling.
            canvas.drawBitmap(overlay, null, drawRect, null);

            return bitmapToBytes(baseBitmap);
        }
        return null;
    }

    /**
     * Converts a bitmap into a byte array.
     * @param bitmap The bitmap to convert.
     * @return       RGBA data as a byte array.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        if (bitmap.isRecycled()) {
            return null;
        }

        int bytesPerRow = bitmap.getRowBytes();
        // Rows times getRowBytes can exceed width*4 when rows are padded, and the returned array
        // then carries that padding at the end of each row.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getHeight() * bytesPerRow);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Converts the current frame into NV21 or RGBA format.
     * @param frame  The current frame holder.
     * @param toNV21 If true: convert to NV21, otherwise RGBA.
     */
    public final void convertFrame(FrameHolder frame, boolean toNV21) {
        // Acts only on format 3; any other format leaves the holder untouched.
        if (!IndexUtils.matches(3, frame.format)) return;

        ConvertedFrame result;

        if (toNV21) {
            // === Convert to NV21 format ===
            VideoFrame frameObj = frame.frame;
            VideoFrame.I420Buffer i420Buffer = frame.i420;

            int originalWidth = frameObj.getRotatedWidth();
            int originalHeight = frameObj.getRotatedHeight();
            float aspectRatio = (float) originalHeight / (float) originalWidth;

            int targetWidth = toNV21 ? SrsEncoder.FACE_DETECT_WIDTH : 0;
            // Keeps the rotated aspect ratio. Example: a rotated 1280x720 frame gives a ratio of
            // 0.5625, so a target width of 320 would give 180.
            int targetHeight = toNV21 ? Math.round(targetWidth * aspectRatio) : 0;

            result = new ConvertedFrame();

            int srcWidth = frameObj.getRotatedWidth();
            int srcHeight = frameObj.getRotatedHeight();
            int rotation = frameObj.getRotation();

            // Allocated on the first NV21 conversion, and again whenever the rotated or scaled
            // size needs a different buffer length.
            if (nv21Buffer == null
                    || nv21Buffer.length != (int) Math.round(originalWidth * originalHeight * 1.5d)
                    || scaledNv21Buffer.length != (int) Math.round(targetWidth * targetHeight * 1.5d)) {
                // NV21 uses 1.5 bytes per pixel: a full Y plane plus interleaved VU at quarter
                // resolution. Example: 1280x720 gives 1,382,400 bytes.
                nv21Buffer = new byte[(int) Math.round(originalWidth * originalHeight * 1.5d)];
                scaledNv21Buffer = new byte[(int) Math.round(targetWidth * targetHeight * 1.5d)];
            }

            YuvNative nativeYuv = YuvNative.a();
            nativeYuv.yuvlib_I420toNV21(
                i420Buffer.getDataY(),
                i420Buffer.getDataU(),
                i420Buffer.getDataV(),
                srcWidth,
                srcHeight,
                originalWidth,
                originalHeight,
                targetWidth,
                targetHeight,
                false,
                rotation,
                nv21Buffer,
                scaledNv21Buffer
            );

            // Cloned because the work buffers are overwritten by the next call, which would
            // otherwise change data already handed out.
            result.data = (byte[]) nv21Buffer.clone();
            result.scaledData = (byte[]) scaledNv21Buffer.clone();
            result.width = originalWidth;
            result.height = originalHeight;
            result.scaledWidth = targetWidth;
            result.scaledHeight = targetHeight;
            // Format 2 stops a repeated call at the guard above.
            frame.format = 2;
        } 
        else {
            // === Convert to RGBA format ===
            VideoFrame frameObj = frame.frame;
            VideoFrame.I420Buffer i420Buffer = frame.i420;

            int width = frameObj.getRotatedWidth();
            int height = frameObj.getRotatedHeight();

            result = new ConvertedFrame();

            int srcWidth = frameObj.getRotatedWidth();
            int srcHeight = frameObj.getRotatedHeight();
            int rotation = frameObj.getRotation();

            // Sized on the first RGBA conversion, and again whenever the frame's size changes.
            if (rgbaBuffer == null || rgbaBuffer.length != width * height * 4) {
                rgbaBuffer = new byte[width * height * 4];
                // The zero-length second output and the 0,0 target size mean no scaled copy is
                // produced.
                rgbaPadding = new byte[0]; // No padding for RGBA
            }

            YuvNative nativeYuv = YuvNative.a();
            nativeYuv.yuvlib_I420toRGBA(
                i420Buffer.getDataY(),
                i420Buffer.getDataU(),
                i420Buffer.getDataV(),
                srcWidth,
                srcHeight,
                width,
                height,
                0, 0, // no scaling
                false,
                rotation,
                rgbaBuffer,
                rgbaPadding
            );

            result.data = (byte[]) rgbaBuffer.clone();
            result.scaledData = (byte[]) rgbaPadding.clone();
            result.width = width;
            result.height = height;
            result.scaledWidth = 0;
            result.scaledHeight = 0;
            frame.format = 4;
        }

        // Copy converted data back into frame holder
        frame.data = (byte[]) result.data;
        frame.scaledData = (byte[]) result.scaledData;
        // From here on, width and height are the rotated dimensions.
        frame.width = result.width;
        frame.height = result.height;
        frame.scaledWidth = result.scaledWidth;
        frame.scaledHeight = result.scaledHeight;
    }

    /**
     * Converts any supported frame format to a Bitmap.
     */
    public final void convertToBitmap(FrameHolder frame) {
        // Locks the holder so conversions on the same holder through this method and convertToNv21
        // run one at a time.
        synchronized (frame) {  // Make conversion thread-safe
            // If already in Bitmap format, skip
            if (!IndexUtils.matches(1, frame.format)) {
                byte[] rgbaBytes = null;

                // Convert I420 → RGBA first
                if (IndexUtils.matches(3, frame.format)) {
                    // Turns format 3 into 4, so the RGBA branch below builds the bitmap in this
                    // same call.
                    convertFrame(frame, false);
                }

                // Convert NV21 → RGBA → Bitmap
                if (IndexUtils.matches(2, frame.format)) {
                    VideoRendererRegistry s2VideoRenderer = VideoRendererRegistry.getLiveInstance();
                    if (frame.data != null) {
                        rgbaBytes = s2VideoRenderer.nv21_To_RGBA(frame.data, frame.width, frame.height);
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        frame.bitmap = imageLoader.toBitmap(rgbaBytes, frame.width, frame.height);
                    } else {
                        // With null NV21 data the bitmap is cleared, yet the format still becomes
                        // 1.
                        frame.bitmap = null;
                    }
                }

                // Convert RGBA → Bitmap
                if (IndexUtils.matches(4, frame.format)) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    frame.bitmap = imageLoader.toBitmap(frame.data, frame.width, frame.height);
                }

            }

            // Set on every path, including when no branch produced a bitmap.
            frame.format = 1; // Update format type
        }
    }

    /**
     * Converts other formats to NV21 (commonly used by Android cameras).
     */
    public final void convertToNv21(FrameHolder frame) {
        synchronized (frame) {  // Make conversion thread-safe
            // Convert I420 → NV21 first
            if (IndexUtils.matches(3, frame.format)) {
                // Leaves format 2, so neither branch below runs afterwards.
                convertFrame(frame, true);
            }

            // Convert Bitmap → NV21
            if (IndexUtils.matches(1, frame.format)) {
                VideoRendererRegistry s2VideoRenderer = VideoRendererRegistry.getLiveInstance();

                // Get Bitmap from frame
                Bitmap bitmap = frame.bitmap;

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Copy pixels into an int buffer
                IntBuffer buffer = IntBuffer.allocate(width * height);
                bitmap.copyPixelsToBuffer(buffer);
                int[] argbPixels = buffer.array();

                // Convert to NV21 using native library
                byte[] nv21Bytes = s2VideoRenderer.argb_To_NV21(
                    argbPixels,
                    width,
                    height,
                    false,
                    0,
                    true
                );

                // Store results into frame
                frame.data = nv21Bytes;
                frame.width = frame.bitmap.getWidth();
                frame.height = frame.bitmap.getHeight();

                // Scaled data is the same as the full data
                frame.scaledData = nv21Bytes;
                frame.scaledWidth = frame.width;
                frame.scaledHeight = frame.height;

                frame.format = 1;
            }

            // Convert RGBA → NV21
            if (IndexUtils.matches(4, frame.format)) {
                VideoRendererRegistry s2VideoRenderer = VideoRendererRegistry.getLiveInstance();

                // Pack the RGBA bytes into ints
                byte[] rgbaBytes = frame.data;
                // frame.data must hold at least width*height*4 tightly packed bytes, or the loop
                // indexes past its end.
                int[] argbPixels = new int[frame.width * frame.height];

                for (int i = 0; i < argbPixels.length; i++) {
                    int r = rgbaBytes[i * 4] & 0xFF;       // Red
                    int g = rgbaBytes[i * 4 + 1] & 0xFF;   // Green
                    int b = rgbaBytes[i * 4 + 2] & 0xFF;   // Blue
                    int a = rgbaBytes[i * 4 + 3] & 0xFF;   // Alpha

                    // R goes to the low byte and A to the high byte. Example: R 0x10, G 0x20, B
                    // 0x30, A 0xFF gives 0xFF302010.
                    argbPixels[i] = (a << 24) | (b << 16) | (g << 8) | r;
                }

                // Convert to NV21 using native library
                byte[] nv21Bytes = s2VideoRenderer.argb_To_NV21(
                    argbPixels,
                    frame.width,
                    frame.height,
                    false,
                    0,
                    true
                );

                // Store NV21 result in both main and scaled buffers
                frame.data = frame.scaledData = nv21Bytes;
                frame.scaledWidth = frame.width;
                frame.scaledHeight = frame.height;
            }

            // Overwrites the 1 set in the bitmap branch; applied on every path.
            frame.format = 2; // Update format type
        }
    }

    /**
     * Converts other formats into RGBA.
     */
    public final void convertToRgba(FrameHolder frame) {
        byte[] rgbaBytes = null;

        if (IndexUtils.matches(3, frame.format)) {
            convertFrame(frame, false);
        }

        if (IndexUtils.matches(1, frame.format)) {
            rgbaBytes = bitmapToBytes(frame.bitmap);
            if (rgbaBytes != null) {
                frame.data = rgbaBytes;
                frame.width = frame.bitmap.getWidth();
                frame.height = frame.bitmap.getHeight();
            } else {
                // A recycled bitmap returns here with the format still 1, not 4.
                return;
            }
        }

        if (IndexUtils.matches(2, frame.format)) {
            VideoRendererRegistry s2VideoRenderer = VideoRendererRegistry.getLiveInstance();
            // scaledData and the scaled sizes keep their NV21 values.
            rgbaBytes = s2VideoRenderer.nv21_To_RGBA(frame.data, frame.width, frame.height);
            frame.data = rgbaBytes;
        }

        frame.format = 4;
    }

}
