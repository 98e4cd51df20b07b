package app.lazy;

/**
 * Marks a function object; the callbacks.Invoker interfaces, one for each number of arguments,
 * extend it.
 */
public interface Callback {
}
