/*
 * A checked exception that carries a TimeoutException as its cause, plus a list of stack frames
 * from the execution thread, which getMessage renders into the message text.
 */
package app.util3;

import app.collections.CollectionUtils;
import app.util2.StringMathUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

/**
 * Wraps a {@link TimeoutException} together with the stack trace of the execution thread.
 */
public final class ExecutionTimeoutException extends Exception {

    public final ArrayList stackTrace;

    public ExecutionTimeoutException(final TimeoutException cause, final ArrayList stackTrace) {
        super(cause);
        this.stackTrace = stackTrace;
    }

    @Override
    public final String getMessage() {
        StringBuilder builder = new StringBuilder("The execution took too long to complete. Original exception: ")
                .append(getCause())
                .append(", execution thread stacktrace: ");
        // Each frame is formatted by StackFrameFormatter.INSTANCE when the list is joined. A null
        // list passes null instead, and StringMathUtils appends the final '.'.
        return StringMathUtils.appendStringAndChar(builder,
                stackTrace != null
                        ? CollectionUtils.joinToString(stackTrace, null, null, null, StackFrameFormatter.INSTANCE, 31)
                        : null,
                '.');
    }
}
