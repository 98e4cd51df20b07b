package app.call2;

/**
 * A remote participant's call session, kept by the renderer registry under the participant's id.
 */
public interface Channel {
}
