package net.midezo.yasea;

/**
 * The yasea encoder: H.264/HEVC video and AAC audio through MediaCodec, handing the encoded samples
 * to the muxer.
 */
public class SrsEncoder {
}
