package coroutines;

/** A continuation that a ContinuationInterceptor wraps and later releases. */
public interface CanvasTarget {
}
