package R;

/**
 * The callback R.PlaybackStateListener hands the stats dispatcher with each paused change.
 */
public final class PlaybackStateCallback {
}
