package dispatch;

/**
 * The shape of the frame that CropImageView lets the user move: the whole image, a free
 * rectangle, a square or a circle (cropped as its bounding square).
 */
public enum CanvasTarget {
    FIT_IMAGE,
    FREE,
    SQUARE,
    CIRCLE
}
