package coroutines;

/** Key of a CoroutineElement in a CoroutineContext. */
public interface ContextKey {
}
