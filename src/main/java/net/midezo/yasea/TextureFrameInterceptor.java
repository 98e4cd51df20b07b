package net.midezo.yasea;

import android.graphics.Bitmap;

import com.ixnono.magicfilter.base.GraphicFilter;
import com.ixnono.magicfilter.base.gpuimage.GPUImageFilter;

import java.nio.ByteBuffer;

/**
 * Connects a texture source to a GPUImageFilter. Every path ends with exactly one
 * doAfterInterceptor call, so the filter never waits forever.
 */
public class TextureFrameInterceptor {
    GPUImageFilter gpuImageFilter;
    ITextureInterceptor iTextureInterceptor;

    int mInputHeight, mInputWidth;

    public TextureFrameInterceptor(GPUImageFilter gpuImageFilter, ITextureInterceptor iTextureInterceptor, int mInputWidth, int mInputHeight) {
        this.mInputWidth = mInputWidth;
        this.mInputHeight = mInputHeight;
        this.gpuImageFilter = gpuImageFilter;
        this.iTextureInterceptor = iTextureInterceptor;
        // Registers itself so the interceptor can call back into applyFrame.
        iTextureInterceptor.setTextureFrameInterceptor(this);
    }

    public void applyFrame(Bitmap bitmap, int x, int y) {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (gpuImageFilter instanceof GraphicFilter) {
                // The bitmap is compared with the input size rotated, height by width. A zero x or
                // y means "center on that axis", so an explicit 0 cannot pin the frame to the
                // edge.
                if (!(bitmapWidth == mInputHeight && bitmapHeight == mInputWidth)) {
                    if (x == 0) {
                        x = (mInputHeight - bitmapWidth) / 2;
                    }
                    if (y == 0) {
                        y = (mInputWidth - bitmapHeight) / 2;
                    }
                    // For a 720x1280 input and a 600x1000 bitmap, x = (1280-600)/2 = 340 and y =
                    // (720-1000)/2 = -140, clamped to 0.
                    if (x < 0) x = 0;
                    if (y < 0) y = 0;
                }
                ((GraphicFilter) gpuImageFilter).drawInterceptedFrame(bitmap, x, y);
                // false only after a frame was actually drawn.
                gpuImageFilter.doAfterInterceptor(false);
            } else {
                gpuImageFilter.doAfterInterceptor(true);
            }
        } else {
            gpuImageFilter.doAfterInterceptor(true);
        }
    }

    public void interceptFrame(ByteBuffer buffer, int width, int height) {
        // When the filter cannot take data, finish right away instead of waiting for
        // onTextureData.
        if (gpuImageFilter.isGraphicFilterCanFeed()) {
            iTextureInterceptor.onTextureData(buffer, width, height);
        } else {
            gpuImageFilter.doAfterInterceptor(true);
        }
    }
}
