/*
 * Turns bitmaps or raw byte frames into the one shared GraphicFrame and hands it to the publisher
 * of the activity's controller through feedGraphicFilter. Bitmap input may first be scaled toward
 * the output size. Face-mask and galberio types are repacked into an RGBA byte buffer and the
 * bitmap is recycled; other types keep the bitmap on the frame. Every path resets the frame's
 * translated size with zero offset and sets its type before feeding it on. activity, graphicFrame,
 * outputSize and previewSize must be set first, and both entry points return early once the
 * activity is destroyed.
 */
package R;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.mobile.eris.activity.LiveVideoBroadcastActivity;
import com.ixnono.magicfilter.base.GraphicFrame;

import app.callback.ImageLoader;
import app.deviceinfo.CrashReporter;

import java.nio.ByteBuffer;

public final class FrameProcessor {

    public LiveVideoBroadcastActivity activity;
    /**
     * The same frame object is reused and refilled for every call.
     */
    public volatile GraphicFrame graphicFrame;
    public IntPair outputSize;

    public Point previewSize;


    public void processFrame(Bitmap srcBitmap, int type, boolean resize) {
        try {
            if (activity.destroyed){
                return;
            }

            if (resize) {
                // Scales by the output/preview ratio: with outputSize.first 1280, previewSize.y
                // 1920 and a bitmap 960 high, height becomes 960*1280/1920 = 640. Each side is
                // then capped at the output size.
                int height = srcBitmap.getHeight() * this.outputSize.first / this.previewSize.y;
                int width = srcBitmap.getWidth() * this.outputSize.second / this.previewSize.x;
                if (width > this.outputSize.second) {
                    width = this.outputSize.second;
                }
                if (height > this.outputSize.first) {
                    height = this.outputSize.first;
                }
                // The last argument is true for every type except TYPE_PAINT.
                srcBitmap = ImageLoader.getInstance().scaleTo(srcBitmap, width, height,
                        GraphicFrame.TYPE_PAINT != type);
            }

            updateFrameSize(srcBitmap.getWidth(), srcBitmap.getHeight());

            if (GraphicFrame.TYPE_FACEMASK != type && GraphicFrame.TYPE_GALBERIO != type) {
                this.graphicFrame.setBitmap(srcBitmap);
                this.graphicFrame.setRecycle(true);
            } else {
                // The bitmap slot is cleared, so this branch supplies pixels only through the byte
                // buffer.
                this.graphicFrame.setBitmap(null);
                GraphicFrame frame = this.graphicFrame;
                int w = srcBitmap.getWidth();
                int h = srcBitmap.getHeight();
                int[] pixels = new int[w * h];
                srcBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                // Repack ARGB pixels as RGBA bytes
                byte[] raw = new byte[w * h * 4];
                for (int i = 0; i < pixels.length; i++) {
                    int p = pixels[i];
                    raw[i * 4 + 0] = (byte) ((p >> 16) & 0xFF);
                    raw[i * 4 + 1] = (byte) ((p >> 8) & 0xFF);
                    raw[i * 4 + 2] = (byte) ((p >> 0) & 0xFF);
                    raw[i * 4 + 3] = (byte) ((p >> 24) & 0xFF);
                }
                frame.setByteBuffer(ByteBuffer.wrap(raw));
                // Recycled because its pixels are now copied into raw; the bitmap must not be used
                // after this.
                srcBitmap.recycle();
            }

            this.graphicFrame.setType(type);
            activity.getController().publisher.feedGraphicFilter(
                    this.graphicFrame);

        } catch (Exception e) {
            CrashReporter.instance.logError(e, true);
        }
    }

    public void processRawFrame(byte[] data, int width, int height, int type) {
        if (activity.destroyed) {
            return;
        }

        updateFrameSize(width, height);
        // ByteBuffer.wrap shares data without copying it, so later writes to the caller's array
        // show through the frame.
        this.graphicFrame.setBitmap(null);
        this.graphicFrame.setByteBuffer(ByteBuffer.wrap(data));
        this.graphicFrame.setType(type);
        activity.getController().publisher.feedGraphicFilter(
                this.graphicFrame);
    }

    public void updateFrameSize(int width, int height) {
        // The offsets are always zero, so the frame is never translated; only its size changes.
        float offsetX = 0;
        float offsetY = 0;
        this.graphicFrame.setTranslatedHeight(Math.round(height));
        this.graphicFrame.setTranslatedWidth(Math.round(width));
        this.graphicFrame.setTranslatedX(Math.round(offsetX));
        this.graphicFrame.setTranslatedY(Math.round(offsetY));
    }
}
