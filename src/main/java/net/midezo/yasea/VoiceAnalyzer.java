package net.midezo.yasea;

public class VoiceAnalyzer {

    private static VoiceAnalyzer ourInstance = new VoiceAnalyzer();

    private static int N_SHORTS = 65535;
    /**
     * 65535 entries, indexed by sample + 32768, so the top index 65535 must be clamped.
     */
    private static final short[] VOLUME_NORM_LUT = new short[N_SHORTS];
    private static int MAX_NEGATIVE_AMPLITUDE = 32768;
    int MAX_SAMPLES = 50;
    int MAX_DECIBEL = 34;

    static {//One time instantiation
        precomputeVolumeNormLUT();
    }

    int sampleCount = 0;

    double allSamples = 0;

    public static VoiceAnalyzer getInstance() {
        return ourInstance;
    }

    /**
     * value = sign * (c2 + c3*(1 - exp(-c4*|in|))), a soft curve that boosts quiet samples. 1000
     * maps to about 4346, and 32767 maps to about 32767, so it does not overflow a short.
     */
    private static void precomputeVolumeNormLUT() {
        try {
            for (int i = 0; i < N_SHORTS; i++) {
                int in = i - MAX_NEGATIVE_AMPLITUDE; //convert index to short value.
                double const_2 = 1.240769e-22;
                double const_3 = 33095.02724529572;
                double const_4 = 0.0001408133;
                double sign = Math.signum(in);
                double x = in * -const_4 * sign;
                double offs = 1.0 - Math.exp(x); //0.0-1.0
                double den = -const_3 * offs;
                Double value = const_2 - den;
                VOLUME_NORM_LUT[i] = (short) (sign * value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works in place on little-endian 16-bit PCM, stepping two bytes per sample.
     */
    public void addFixedGainToVolume(byte input[], int finalLen) {
        for (int i = 0; i < finalLen; i++) {
            try {
                //change raw bytes to a proper sample (short)
                short sample = (short) (((input[i + 1] & 0xFF) << 8) | (input[i] & 0xFF));
                //shift the sample into the non-negative lookup table range
                int index = sample + MAX_NEGATIVE_AMPLITUDE;
                //we need to protect from overflow:
                index = Math.min(index, N_SHORTS - 1);
                //volume normalization
                short volumeNormedSample = VOLUME_NORM_LUT[index];
                //replace raw bytes with an updated values
                input[i] = (byte) (volumeNormedSample);//byte1
                // Sample 32767 would index 65535, so it is clamped to entry 65534.
                input[i + 1] = (byte) (volumeNormedSample >> 8);//byte2
                // With the loop's own i++, this advances one whole sample. An odd trailing byte
                // throws out of bounds and ends the loop unchanged.
                i++;//skip one
            } catch (Exception ex) {
                break;
            }
        }
    }

    /**
     * A gain of 1 or less leaves the data untouched. The high byte is shifted with its sign kept,
     * so byte3|byte4 is the signed sample.
     */
    public void addGainToVolume(byte[] data, int offset, int len, int gain) {
        float f;
        if (gain > 1) {
            for (int i = 0; i < len; i += 2) {
                try {
                    int index = offset + i;
                    int byte3 = data[index] & 255;
                    int byte4 = data[(index + 1)] << 8;
                    f = ((float) gain) * ((float) (byte3 | byte4));
                    // Clip to the 16-bit range. Gain 3 on 12000 gives 36000, which is written as
                    // 32767 (0xFF, 0x7F).
                    if (f >= 32767.0f) {
                        data[index] = (byte) -1;
                        data[index + 1] = (byte) 127;
                    } else if (f <= -32768.0f) {
                        data[index] = (byte) 0;
                        data[index + 1] = (byte) -128;
                    } else {
                        byte4 = (int) (0.5f + f);
                        data[index] = (byte) (byte4 & 255);
                        data[index + 1] = (byte) ((byte4 >> 8) & 255);
                    }
                } catch (Exception e) {
                    break;
                }
            }
        }
    }

    /**
     * Returns -1 until more than 50 non-silent buffers are averaged, then returns 34 minus the
     * average dB, capped at 12, and starts over. An average of 28 dB gives 6. Silent buffers are
     * neither counted nor reset.
     */
    public int calculateGain(byte[] data, int length) {
        try {
            double volume = getDataVolume(data, length);
            if (volume > 0.0) {
                // there is some signal, average the volume over several samples to avoid flashes
                allSamples += volume;
                sampleCount++;
                if (sampleCount > MAX_SAMPLES) {
                    volume = (double) allSamples / (double) sampleCount;
                    //the lower the volume, the higher the gain
                    int newVolume = MAX_DECIBEL - (int) Math.round(volume);
                    if (newVolume < 0)
                        newVolume = 0;
                    if (newVolume > 12)
                        newVolume = 12;
                    sampleCount = 0;
                    allSamples = 0;
                    return newVolume;
                }
            }
        } catch (Exception ex) {
        }
        return -1;
    }

    /**
     * Mean of squared signed byte values, in dB. A mean square of 100 gives 20 dB. Pure zeros
     * return 0.
     */
    public double getDataVolume(byte[] buffer, int length) {
        long sum = 0;
        for (int i = 0; i < length; i++) {
            sum = sum + buffer[i] * buffer[i];
        }
        double amplitude = sum / (double) length;
        double dB = 0;
        if (amplitude != 0)
            dB = 10 * Math.log10(amplitude);
        return dB;
    }
}
