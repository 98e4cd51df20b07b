/*
 * Glide bitmap transformation that blurs an image with a fixed radius of 20 after shrinking it to
 * one third of its size. transform draws the source into a pooled bitmap one third as wide and
 * tall, using bitmap filtering. It then blurs that bitmap with app.json.AppUtils.blurBitmap, or,
 * if that throws RSRuntimeException, with a two-pass stack blur in Java. The Java blur runs a
 * horizontal pass per row into separate red, green and blue arrays, then a vertical pass per
 * column that writes back into the pixel array. equals, hashCode and the disk cache key carry no
 * per-instance state, so every instance is interchangeable for caching.
 */
package blur;


import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

import java.lang.reflect.Array;
import java.security.MessageDigest;

public final class BlurTransformation implements Transformation {
    @Override
    public final boolean equals(Object o) {
        // Any two instances are equal, which agrees with the constant hashCode, since radius and
        // sampling are fixed.
        if (!(o instanceof BlurTransformation)) {
            return false;
        }
        ((BlurTransformation) o).getClass();
        return true;
    }

    @Override
    public final int hashCode() {
        return 737533640;
    }

    @Override
    public final String toString() {
        // Names the fixed parameters used in transform: radius 20 and a downsampling factor of 3.
        return "BlurTransformation(radius=20, sampling=3)";
    }

    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        // isValidDimensions accepts positive sizes or Target.SIZE_ORIGINAL; anything else throws
        // before a bitmap is taken from the pool.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException("Cannot apply transformation on width: " + outWidth + " or height: " + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }
        BitmapPool bitmapPool = Glide.get(context).getBitmapPool();
        Bitmap bitmap = (Bitmap) resource.get();
        // The target size does not affect the result; the source is always downsampled by 3.
        int targetWidth = outWidth == Integer.MIN_VALUE ? bitmap.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? bitmap.getHeight() : outHeight;
        Context applicationContext = context.getApplicationContext();
        // Integer division: a 300x200 source gives a 100x66 bitmap.
        int scaledWidth = bitmap.getWidth() / 3;
        int scaledHeight = bitmap.getHeight() / 3;
        Bitmap blurred = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        // Copying the density keeps the smaller bitmap reported at the source's density.
        blurred.setDensity(bitmap.getDensity());
        Canvas canvas = new Canvas(blurred);
        float scale = 1.0f / 3;
        // Scaling the canvas by one third maps the whole source onto the smaller bitmap, and
        // FILTER_BITMAP_FLAG filters the pixels instead of picking the nearest one.
        canvas.scale(scale, scale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        try {
            // Any return value is unused; blurred is the bitmap returned on both paths.
            app.json.AppUtils.blurBitmap(applicationContext, blurred);
        } catch (RSRuntimeException e) {
            // Software stack blur with radius 20 when RenderScript is unavailable.
            int blurWidth = blurred.getWidth();
            int blurHeight = blurred.getHeight();
            int pixelCount = blurWidth * blurHeight;
            int[] pixels = new int[pixelCount];
            blurred.getPixels(pixels, 0, blurWidth, 0, 0, blurWidth, blurHeight);
            int maxX = blurWidth - 1;
            int maxY = blurHeight - 1;
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            // Holds clamped indices of the pixel entering the window. It is filled on the first
            // row and reused for every row, then refilled on the first column for the vertical
            // pass; it is sized to the longer side so both passes fit.
            int[] edgeOffsets = new int[Math.max(blurWidth, blurHeight)];
            // 441 is the total kernel weight, 21 + 2*(1+...+20), and entry s holds s/441, so
            // looking up a weighted sum gives its average. The largest possible sum, 255*441 =
            // 112455, stays below 256*441 = 112896.
            int[] divideTable = new int[256 * 441];
            for (int index = 0; index < 112896; index++) {
                divideTable[index] = index / 441;
            }
            int[] stackDimensions = new int[2];
            stackDimensions[1] = 3;
            stackDimensions[0] = 41;
            // A ring buffer of 41 slots, one per position in the 2*20+1 window, each holding red,
            // green and blue.
            int[][] stack = (int[][]) Array.newInstance(int.class, stackDimensions);
            int pixelIndex = 0;
            int rowStart = 0;
            // Horizontal pass; at the start of each row pixelIndex equals rowStart.
            for (int y = 0; y < blurHeight; y++) {
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                int redOutSum = 0;
                int greenOutSum = 0;
                int blueOutSum = 0;
                int redInSum = 0;
                int greenInSum = 0;
                int blueInSum = 0;
                int offset = -20;
                while (offset <= 20) {
                    // Fills the window centred on x=0. Positions left of the row clamp to its
                    // first pixel, and positions past maxX clamp to its last.
                    int pixel = pixels[Math.min(maxX, Math.max(offset, 0)) + pixelIndex];
                    int[] entry = stack[offset + 20];
                    // Masks 0xFF0000, 0xFF00 and 0xFF extract red, green and blue; alpha is not
                    // blurred.
                    entry[0] = (pixel & 16711680) >> 16;
                    entry[1] = (pixel & 65280) >> 8;
                    entry[2] = pixel & 255;
                    // Triangular weight: 21 at the centre, falling by one per step to 1 at offset
                    // ±20.
                    int weight = 21 - Math.abs(offset);
                    int red = entry[0];
                    redSum += red * weight;
                    int green = entry[1];
                    greenSum += green * weight;
                    int blue = entry[2];
                    blueSum += weight * blue;
                    // outSum covers the centre and the left half, and inSum covers the right half;
                    // each one-pixel slide subtracts outSum from the weighted sum and adds inSum.
                    if (offset > 0) {
                        redInSum += red;
                        greenInSum += green;
                        blueInSum += blue;
                    } else {
                        redOutSum += red;
                        greenOutSum += green;
                        blueOutSum += blue;
                    }
                    offset++;
                }
                int stackPointer = 20;
                for (int x = 0; x < blurWidth; x++) {
                    reds[pixelIndex] = divideTable[redSum];
                    greens[pixelIndex] = divideTable[greenSum];
                    blues[pixelIndex] = divideTable[blueSum];
                    // Sliding right lowers the weight of every pixel in the left half and centre
                    // by one step, so outSum is subtracted.
                    int nextRedSum = redSum - redOutSum;
                    int nextGreenSum = greenSum - greenOutSum;
                    int nextBlueSum = blueSum - blueOutSum;
                    // With stackPointer at the centre slot, (stackPointer+1+20)%41 is the slot 20
                    // behind it, the leftmost pixel, which leaves the window and is reused for the
                    // incoming pixel. At the start this is 41%41 = 0, the offset -20 slot.
                    int[] outgoing = stack[((stackPointer + 1) + 20) % 41];
                    int nextRedOutSum = redOutSum - outgoing[0];
                    int nextGreenOutSum = greenOutSum - outgoing[1];
                    int nextBlueOutSum = blueOutSum - outgoing[2];
                    if (y == 0) {
                        // The incoming pixel is 21 to the right of x, clamped to maxX; for width
                        // 30, x=5 reads 26 and x=10 reads 29.
                        edgeOffsets[x] = Math.min(x + 21, maxX);
                    }
                    int pixel = pixels[edgeOffsets[x] + rowStart];
                    int incomingRed = (pixel & 16711680) >> 16;
                    outgoing[0] = incomingRed;
                    int incomingGreen = (pixel & 65280) >> 8;
                    outgoing[1] = incomingGreen;
                    int incomingBlue = pixel & 255;
                    outgoing[2] = incomingBlue;
                    // The new pixel enters the in-sum with weight 1, and adding the whole in-sum
                    // raises each right-half pixel by one step.
                    int nextRedInSum = redInSum + incomingRed;
                    int nextGreenInSum = greenInSum + incomingGreen;
                    int nextBlueInSum = blueInSum + incomingBlue;
                    greenSum = nextGreenSum + nextGreenInSum;
                    redSum = nextRedSum + nextRedInSum;
                    blueSum = nextBlueSum + nextBlueInSum;
                    // The slot right of the old centre becomes the new centre, so its channels
                    // move from the in-sums to the out-sums.
                    stackPointer = (stackPointer + 1) % 41;
                    int[] center = stack[stackPointer % 41];
                    int centerRed = center[0];
                    redOutSum = nextRedOutSum + centerRed;
                    int centerGreen = center[1];
                    greenOutSum = nextGreenOutSum + centerGreen;
                    int centerBlue = center[2];
                    blueOutSum = nextBlueOutSum + centerBlue;
                    redInSum = nextRedInSum - centerRed;
                    greenInSum = nextGreenInSum - centerGreen;
                    blueInSum = nextBlueInSum - centerBlue;
                    pixelIndex++;
                }
                rowStart += blurWidth;
            }
            // Vertical pass over the horizontally blurred channel arrays, one column at a time;
            // indices step by blurWidth.
            for (int x = 0; x < blurWidth; x++) {
                // rowOffset starts 20 rows above the top and is clamped to row 0 when read,
                // matching the left-edge clamp of the horizontal pass.
                int rowOffset = -20 * blurWidth;
                int redOutSum = 0;
                int greenOutSum = 0;
                int blueOutSum = 0;
                int redInSum = 0;
                int greenInSum = 0;
                int blueInSum = 0;
                int redSum = 0;
                int greenSum = 0;
                int blueSum = 0;
                for (int offset = -20; offset <= 20; offset++) {
                    int index = Math.max(0, rowOffset) + x;
                    int[] entry = stack[offset + 20];
                    entry[0] = reds[index];
                    entry[1] = greens[index];
                    entry[2] = blues[index];
                    int weight = 21 - Math.abs(offset);
                    redSum += reds[index] * weight;
                    greenSum += greens[index] * weight;
                    blueSum += blues[index] * weight;
                    if (offset > 0) {
                        redInSum += entry[0];
                        greenInSum += entry[1];
                        blueInSum += entry[2];
                    } else {
                        redOutSum += entry[0];
                        greenOutSum += entry[1];
                        blueOutSum += entry[2];
                    }
                    // rowOffset stops advancing once offset reaches maxY, so on images shorter
                    // than 21 rows the lower taps repeat the last row instead of reading past the
                    // arrays.
                    if (offset < maxY) {
                        rowOffset += blurWidth;
                    }
                }
                int stackPointer = 20;
                int target = x;
                for (int y = 0; y < blurHeight; y++) {
                    // The alpha byte comes from pixels, which the horizontal pass left unchanged,
                    // and the averaged channels are packed back in around it.
                    pixels[target] = (pixels[target] & 0xff000000) | (divideTable[redSum] << 16) | (divideTable[greenSum] << 8) | divideTable[blueSum];
                    int nextRedSum = redSum - redOutSum;
                    int nextGreenSum = greenSum - greenOutSum;
                    int nextBlueSum = blueSum - blueOutSum;
                    int[] outgoing = stack[((stackPointer + 1) + 20) % 41];
                    int nextRedOutSum = redOutSum - outgoing[0];
                    int nextGreenOutSum = greenOutSum - outgoing[1];
                    int nextBlueOutSum = blueOutSum - outgoing[2];
                    if (x == 0) {
                        // The incoming row is 21 below y, clamped to maxY and multiplied by
                        // blurWidth so that adding x gives the pixel index; it is filled during
                        // the first column and reused for the rest.
                        edgeOffsets[y] = Math.min(y + 21, maxY) * blurWidth;
                    }
                    int index = edgeOffsets[y] + x;
                    int incomingRed = reds[index];
                    outgoing[0] = incomingRed;
                    int incomingGreen = greens[index];
                    outgoing[1] = incomingGreen;
                    int incomingBlue = blues[index];
                    outgoing[2] = incomingBlue;
                    int nextRedInSum = redInSum + incomingRed;
                    int nextGreenInSum = greenInSum + incomingGreen;
                    int nextBlueInSum = blueInSum + incomingBlue;
                    redSum = nextRedSum + nextRedInSum;
                    greenSum = nextGreenSum + nextGreenInSum;
                    blueSum = nextBlueSum + nextBlueInSum;
                    stackPointer = (stackPointer + 1) % 41;
                    int[] center = stack[stackPointer];
                    int centerRed = center[0];
                    redOutSum = nextRedOutSum + centerRed;
                    int centerGreen = center[1];
                    greenOutSum = nextGreenOutSum + centerGreen;
                    int centerBlue = center[2];
                    blueOutSum = nextBlueOutSum + centerBlue;
                    redInSum = nextRedInSum - centerRed;
                    greenInSum = nextGreenInSum - centerGreen;
                    blueInSum = nextBlueInSum - centerBlue;
                    target += blurWidth;
                }
            }
            // Writes the blurred pixels back into the pooled bitmap; only the Java path needs this
            // step.
            blurred.setPixels(pixels, 0, blurWidth, 0, 0, blurWidth, blurHeight);
        }
        // The original resource is returned only when the pool handed back the source bitmap
        // itself; otherwise blurred is wrapped so the pool can reclaim it.
        return bitmap.equals(blurred) ? resource : BitmapResource.obtain(blurred, bitmapPool);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        // This fixed string identifies the transformation in Glide's disk cache, so changing it
        // stops earlier cached blurs from matching.
        messageDigest.update("jp.wasabeef.glide.transformations.BlurTransformation.1203".getBytes(Key.CHARSET));
    }
}
