package net.midezo.yasea;

/**
 * Told how an operation on the running stream (such as switching to audio only) ended.
 */
public interface IStreamOperation {
    void onSuccesfull(Object... data);

    void onFailed(Object... data);
}
