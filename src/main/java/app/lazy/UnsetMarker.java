package app.lazy;

/**
 * A failed result held as a value: app.json.AppUtils.createFailure makes one and throwOnFailure
 * throws its exception again.
 */
public final class UnsetMarker {
    public final Throwable exception;

    public UnsetMarker(Throwable exception) {
        this.exception = exception;
    }
}
