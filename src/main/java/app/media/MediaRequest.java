package app.media;

/**
 * A media request handed out for a call; completed once its connection result has arrived.
 */
public final class MediaRequest {
    public boolean completed;
}
