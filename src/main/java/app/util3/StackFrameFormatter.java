package app.util3;

import callbacks.Invoker1;

/** Writes one frame of a stack trace as text, for ExecutionTimeoutException's message. */
public final class StackFrameFormatter implements Invoker1 {
    public static final StackFrameFormatter INSTANCE = new StackFrameFormatter();

    private StackFrameFormatter() {
    }

    @Override
    public Object invoke(Object frame) {
        return String.valueOf(frame);
    }
}
