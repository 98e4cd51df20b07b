package app.coroutine;

/**
 * Continuation for a suspended LoadStats.load call; result and label carry its state between
 * resumptions.
 */
public final class ResumeContinuation extends d2.c {
    public LoadStats delegate;
    public Object result;
    public int label;
    public final LoadStats dispatcher;

    public ResumeContinuation(LoadStats loadStats, d2.c continuation) {
        super(continuation);
        this.dispatcher = loadStats;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // load reads result on re-entry, so it is stored first.
        this.result = obj;
        // Sets the sign bit to mark this continuation as resumed before re-entering load.
        this.label |= Integer.MIN_VALUE;
        return this.dispatcher.load(0L, false, this);
    }
}
