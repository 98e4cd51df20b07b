package net.midezo.yasea;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;

public class SrsPublisherHelper {

    /**
     * Integer BT.601 limited-range RGB to YUV, where +128 rounds before the >>8. For white
     * (255,255,255): (220*255+128)>>8 = 219, +16 = 235.
     */
    private static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int Y, U, V;
        int r, g, b;
        int yIndex = 0;
        // The chroma plane starts right after the width*height luma bytes. One U/V pair is written
        // per 2x2 block, at even rows and even pixel positions.
        int uvIndex = frameSize;
        int index = 0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                r = (argb[index] & 0xff0000) >> 16;
                g = (argb[index] & 0xff00) >> 8;
                b = (argb[index] & 0xff);

                Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;

                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                if (j % 2 == 0 && index % 2 == 0) {
                    yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                }

                index++;
            }
        }
    }

    /**
     * Recycles the bitmap it is given, so the caller must not use it afterwards.
     */
    public static byte[] fromBitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageInByte = baos.toByteArray();
        bitmap.recycle();
        return imageInByte;
    }

    /**
     * Output is width*height*3/2 bytes, so 4x2 gives 12. The source bitmap is recycled.
     */
    public static byte[] getNV21(Bitmap bp, int mWidth, int mHeight) {
        int[] argb = new int[mWidth * mHeight];
        bp.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
        byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
        encodeYUV420SP(yuv, argb, mWidth, mHeight);
        bp.recycle();
        return yuv;
    }

    /**
     * Needs su. Any failure, including a missing su binary, returns null. The shell is told to
     * exit only after its PNG output has been decoded.
     */
    public static Bitmap getScreenshot() {
        Process sh = null;
        try {
            sh = Runtime.getRuntime().exec("su");
            OutputStreamWriter writer = new OutputStreamWriter(sh.getOutputStream());
            writer.write("/system/bin/screencap -p\n");
            writer.flush();

            // convert inputstream to bitmap
            Bitmap bitmap = BitmapFactory.decodeStream(sh.getInputStream());
            writer.write("exit\n");
            writer.flush();
            writer.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (sh != null) sh.destroy();
        }
        return null;
    }

    /**
     * Returns null for null, and returns the source itself when its longer side is at most 1200.
     * Otherwise a new bitmap is returned and the source is not recycled.
     */
    public static Bitmap scaleCenterCrop(Bitmap source) {
        if (source == null) return source;
        int maxSize = 1200;

        int width = source.getWidth();
        int height = source.getHeight();

        // Swap so that width holds the longer side.
        if (width < height) {
            width = source.getHeight();
            height = source.getWidth();
        }

        // The target is portrait: the shorter side scaled down, the longer side set to maxSize.
        if (width > maxSize) {
            // For 1920x1080 this gives 1080*1200/1920 = 675 wide by 1200 high. A landscape source
            // is then scaled to about 2133x1200 and center-cropped.
            width = (height * maxSize / width);
            height = maxSize;
        } else {
            return source;
        }


        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) width / sourceWidth;
        float yScale = (float) height / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Find the upper left coordinates so that the scaled bitmap
        // is centered in the new size
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(width, height, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Raw pixel bytes in the bitmap's own config layout, sized by getByteCount.
     */
    public static byte[] toBitmapBytes(Bitmap scaledBitmap) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(scaledBitmap.getByteCount());
        scaledBitmap.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    /**
     * Packed ARGB ints, one per pixel, with a row stride equal to the width.
     */
    public static int[] toBitmapInts(Bitmap scaledBitmap) {
        int bytes = scaledBitmap.getHeight() * scaledBitmap.getWidth();

        int[] pixels = new int[bytes];
        scaledBitmap.getPixels(pixels, 0, scaledBitmap.getWidth(), 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        return pixels;
    }
}
