package app.error;

import java.nio.charset.CharacterCodingException;

/**
 * Frame fault that carries the close code to use for the connection.
 *
 * <p>Subclasses: {@link ProtocolErrorException} (1002), {@link ProtocolViolationException}
 * and {@link MessageTooLargeException} (1009, with {@link MessageTooLargeException#maxSize}).
 */
public class FrameException extends Exception {

    /** The close code to send to the peer. */
    public final int code;

    public FrameException(int code) {
        this.code = code;
    }

    /**
     * The message is kept as the exception text; the code does not depend on it.
     */
    public FrameException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * A payload that could not be decoded. Keeps the CharacterCodingException as the cause
     * and uses close code 1007 (invalid frame payload data).
     */
    public FrameException(CharacterCodingException cause) {
        // The decoding failure stays reachable through getCause(), and the message comes from the
        // cause's toString().
        super(cause);
        this.code = 1007;
    }
}
