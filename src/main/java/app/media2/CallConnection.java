package app.media2;

/**
 * The peer connection of a one-to-one media call.
 */
public final class CallConnection {
}
