package app.error;

/**
 * Unchecked exception that carries a close code; the no-argument form uses 0.
 */
public final class CodedRuntimeException extends RuntimeException {

    /** The close code. */
    public final int code;

    public CodedRuntimeException(int code) {
        this.code = code;
    }

    /**
     * Without an argument the code field is fixed at 0.
     */
    public CodedRuntimeException() {
        this.code = 0;
    }
}
