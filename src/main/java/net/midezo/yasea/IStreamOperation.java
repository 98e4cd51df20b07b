package net.midezo.yasea;

/**
 * Operations on a running stream that the publisher calls back into the app.
 */
public interface IStreamOperation {
}
