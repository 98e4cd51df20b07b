package app.net2;

/**
 * Told of bytes a task produced (an encoded picture or recording).
 */
public interface BytesCallback {
    void accept(byte[] bytes);
}
