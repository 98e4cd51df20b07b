package conversion;

/**
 * A camera frame converted to NV21 for face detection: the full-size bytes and a smaller copy with
 * their sizes (a target width of 0 means no smaller copy was made).
 */
public final class ConvertedFrame {
    public byte[] data;
    public byte[] scaledData;
    public int width;
    public int height;
    public int scaledWidth;
    public int scaledHeight;
}
