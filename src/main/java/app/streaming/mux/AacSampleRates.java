package app.streaming.mux;

/**
 * The AAC sampling frequencies in the order of their index in the ADTS header (ISO 14496-3).
 */
public final class AacSampleRates {
    public static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050,
            16000, 12000, 11025, 8000, 7350};

    private AacSampleRates() {
    }
}
