package app.audio;

/**
 * The sample layouts of raw audio.
 */
public enum SampleFormat {
    SND_8_BIT(1),
    SND_16_BIT(2),
    SND_FLOAT(4);

    public final int bytesPerSample;

    SampleFormat(int bytesPerSample) {
        this.bytesPerSample = bytesPerSample;
    }
}
