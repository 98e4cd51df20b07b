package net.midezo.yasea;

/**
 * The yasea publisher: joins the camera view, the microphone and the encoder, and starts and stops
 * the stream.
 */
public class SrsPublisher {
}
