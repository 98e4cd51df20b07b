package R;

/**
 * A video frame size in pixels, as the camera offers it and the encoder is set to.
 */
public final class FrameSize {
    public int width;
    public int height;

    public FrameSize() {
    }

    public FrameSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
