package video;

/**
 * A local or remote video session that the renderer registry keeps by user id.
 */
public interface CaptureCallbacks {
}
