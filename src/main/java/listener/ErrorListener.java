package listener;

/**
 * Told when a background request (a GIF search, a media or file callback) fails, with the
 * exception that ended it.
 */
public interface ErrorListener {
    void onError(Exception exc);
}
