package app.coroutine;

/**
 * The video codecs a stream can carry.
 */
public enum VideoCodec {
    H264,
    H265,
    AV1
}
