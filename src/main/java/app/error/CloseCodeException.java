package app.error;

/**
 * Checked exception that carries a close code.
 */
public final class CloseCodeException extends Exception {

    /** The close code. */
    public final int code;

    /**
     * Stores the code as given; no range check is made.
     */
    public CloseCodeException(int code) {
        this.code = code;
    }
}
