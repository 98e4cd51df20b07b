/*
 * Holds one overlay update handed to GraphicFilter: either a bitmap, or a raw RGBA ByteBuffer
 * together with the rectangle it fills. The filter uses the bitmap when one is present, and then
 * reads only translatedX/Y; the width and height are used only on the buffer path. The recycle
 * flag asks the filter to recycle the bitmap after uploading it.
 */
package com.ixnono.magicfilter.base;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class GraphicFrame {
    public static int TYPE_CLEARFACES = 10;
    public static int TYPE_EFFECT = 3;
    public static int TYPE_FACEMASK = 2;
    public static int TYPE_GALBERIO = 1;
    public static int TYPE_PAINT = 0;

    Bitmap bitmap;

    /**
     * Read only when bitmap is null. It must hold translatedWidth by translatedHeight RGBA pixels
     * at 4 bytes each.
     */
    ByteBuffer byteBuffer;

    boolean recycle;
    /**
     * Meant to hold one of the TYPE_ constants; GraphicFilter never reads it.
     */
    int type;
    int translatedHeight;
    int translatedWidth;
    int translatedX;
    int translatedY;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public ByteBuffer getByteBuffer() {
        return this.byteBuffer;
    }

    public int getTranslatedHeight() {
        return this.translatedHeight;
    }

    public int getTranslatedWidth() {
        return this.translatedWidth;
    }

    public int getTranslatedX() {
        return this.translatedX;
    }

    public int getTranslatedY() {
        return this.translatedY;
    }

    public int getType() {
        return this.type;
    }

    public boolean isRecycle() {
        return this.recycle;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setByteBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public void setRecycle(boolean recycle) {
        this.recycle = recycle;
    }

    public void setTranslatedHeight(int translatedHeight) {
        this.translatedHeight = translatedHeight;
    }

    public void setTranslatedWidth(int translatedWidth) {
        this.translatedWidth = translatedWidth;
    }

    public void setTranslatedX(int translatedX) {
        this.translatedX = translatedX;
    }

    public void setTranslatedY(int translatedY) {
        this.translatedY = translatedY;
    }

    public void setType(int type) {
        this.type = type;
    }
}
