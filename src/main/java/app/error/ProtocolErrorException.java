package app.error;

/**
 * Protocol error, sent with close code 1002.
 */
public final class ProtocolErrorException extends FrameException {

    /**
     * Creates a new protocol error exception.
     *
     * @param reason the reason message
     */
    public ProtocolErrorException(String reason) {
        // The close code is always 1002; only the reason text varies.
        super(1002, reason);
    }
}
