package app.coroutine;

/**
 * The audio codecs a stream can carry; the RTMP sender handles the first two.
 */
public enum AudioCodec {
    AAC,
    G711,
    OPUS
}
