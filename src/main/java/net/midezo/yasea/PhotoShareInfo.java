package net.midezo.yasea;

import android.graphics.Bitmap;

/**
 * Caches one bitmap converted by the encoder and hands it out as frames. Width and height are kept
 * separately from the bitmap's own size.
 */
public class PhotoShareInfo {
    Bitmap bitmap;
    byte[] data;
    boolean screenShare;
    boolean screenTransferred = false;
    boolean firstObject;
    boolean dataAvailable = false;
    int width, height, frameCount = 0;

    /**
     * Converts only once. Call setDataAvailable(false) to force a new conversion. The bitmap must
     * be non-null at that point, and the conversion uses the bitmap's own dimensions, not the
     * width and height fields.
     */
    private void fillData(SrsEncoder srsEncoder) {
        if (!dataAvailable) {
            setData(srsEncoder.hwArgbFrame(SrsPublisherHelper.toBitmapInts(getBitmap()), bitmap.getWidth(), bitmap.getHeight()));
            dataAvailable = true;
            frameCount = 0;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public byte[] getData() {
        return data;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFirstObject() {
        return firstObject;
    }

    public boolean isScreenShare() {
        return screenShare;
    }

    /**
     * Without screen share, every call returns the same cached buffer and counts it. With screen
     * share, only the first call returns data, and later calls return null while screenTransferred
     * stays true.
     */
    public byte[] nextFrame(SrsEncoder srsEncoder) {
        byte[] data = null;
        fillData(srsEncoder);
        if (!screenShare) {
            frameCount++;
            data = getData();
        } else {
            if (!screenTransferred) {
                screenTransferred = true;
                data = getData();
            }
        }
        return data;
    }

    /**
     * The reference is kept, so getBitmap still returns the recycled bitmap afterwards.
     */
    public void recycLastBitmap() {
        try {
            if (getBitmap() != null) {
                getBitmap().recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDataAvailable(boolean dataAvailable) {
        this.dataAvailable = dataAvailable;
    }

    public void setFirstObject(boolean firstObject) {
        this.firstObject = firstObject;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setScreenShare(boolean screenShare) {
        this.screenShare = screenShare;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
