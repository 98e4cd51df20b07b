/*
 * Declares an object that can intercept texture frames, receiving their pixels as a ByteBuffer
 * with width and height.
 */
package net.midezo.yasea;

import java.nio.ByteBuffer;

public interface ITextureInterceptor {

    boolean canIntercept();
    void onTextureData(ByteBuffer byteBuffer, int width, int height);
    void setTextureFrameInterceptor(TextureFrameInterceptor textureFrameInterceptor);


    boolean hasPhotoOrScreenSharing();
}
