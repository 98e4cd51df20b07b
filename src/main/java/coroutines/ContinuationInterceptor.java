/*
 * Context element that wraps a continuation and later releases the wrapped one.
 */
package coroutines;

public interface ContinuationInterceptor extends CoroutineElement {
    CanvasTarget interceptContinuation(CanvasTarget continuation);

    void releaseInterceptedContinuation(CanvasTarget continuation);
}
