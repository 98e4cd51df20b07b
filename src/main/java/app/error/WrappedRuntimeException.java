package app.error;

/**
 * Unchecked exception with an optional message or cause.
 */
public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException() {
    }

    public WrappedRuntimeException(String message) {
        super(message);
    }

    /**
     * The message is taken from the cause's toString() when the cause is non-null.
     */
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
