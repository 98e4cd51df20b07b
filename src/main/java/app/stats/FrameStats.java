package app.stats;

/**
 * The face filter engine's frame statistics holder; FaceFilterController gives each new engine
 * one. No member of it is read yet.
 */
public final class FrameStats {
}
