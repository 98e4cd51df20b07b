package app.call2;

/**
 * A remote participant's call session, kept by the renderer registry.
 */
public interface Channel {
}
