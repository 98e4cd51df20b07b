package coroutines;

/** One element of a CoroutineContext, itself a context that holds only that element. */
public interface CoroutineElement extends CoroutineContext {
}
