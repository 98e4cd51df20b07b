/*
 * Process-wide cache of hardware encoder codecs, filled on first use by CodecPrefs.selectCodec.
 */
package app.call;

import org.webrtc.VideoCodecInfo;

public abstract class SupportedCodecs {
    public static VideoCodecInfo[] supportedCodecs;
}
