package app.error;

/**
 * Protocol violation; uses close code 1002 when created with a reason, otherwise the given code.
 */
public final class ProtocolViolationException extends FrameException {

    /**
     * Creates a new protocol violation exception.
     *
     * @param reason the reason message
     */
    public ProtocolViolationException(String reason) {
        super(1002, reason);
    }

    /**
     * Unlike the reason form, any close code passes through and no message is set.
     */
    public ProtocolViolationException(int code) {
        super(code);
    }
}
