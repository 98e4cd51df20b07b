package pipeline;

/**
 * One of the two sources a type-26 mux TaskHandler is built with (its target and source). The
 * app calls no member of it and builds no type-26 handler, so it names only the type.
 */
public interface FrameSource {
}
