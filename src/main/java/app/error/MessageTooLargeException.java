package app.error;

/** The endpoint received a frame or message that is too large to be processed. */
public final class MessageTooLargeException extends FrameException {

    /** The maximum allowed size. */
    public final int maxSize;

    /** Creates a new message too large exception. */
    public MessageTooLargeException(int maxSize) {
        // No reason message is set; the caller must supply the limit that was exceeded.
        super(1009);
        this.maxSize = maxSize;
    }

    /**
     * Creates a new message too large exception.
     *
     * @param reason the reason message
     * @param maxSize the maximum allowed size
     */
    public MessageTooLargeException(String reason, int maxSize) {
        super(1009, reason);
        this.maxSize = maxSize;
    }

    /**
     * Creates a new message too large exception.
     *
     * @param reason the reason message
     */
    public MessageTooLargeException(String reason) {
        // Without an explicit limit, maxSize is Integer.MAX_VALUE rather than a real limit.
        this(reason, Integer.MAX_VALUE);
    }
}
