/*
 * Tunes a video encoder's bitrate from measured bitrates. With checkLimits on, each measurement is
 * folded into a running average; every fifth call, the average is pushed 20% down or up depending
 * on how it compares with the current bitrate, then clamped to the min–max range. With checkLimits
 * off, the raw measurement is used, but it is applied only when a video frame was dropped. In both
 * modes, a new bitrate reaches the MediaCodec only if it differs from the current one by more than
 * a sixteenth.
 */
package net.midezo.yasea;

import android.media.MediaCodec;
import android.os.Bundle;

public class AdaptiveBitrate {

    /**
     * The bitrate last applied to the encoder. It changes only after setParameters succeeds.
     */
    int currentVBitrate;
    int minVBitrate;
    int maxVBitrate;
    int currentABitrate = 128000;

    boolean checkLimits;
    /**
     * Running average of the measured bitrates, seeded with the starting video bitrate.
     */
    int averageBitrate;
    /**
     * Counts calls in limit mode; it is reset to 0 on every fifth call.
     */
    int count;
    public int getCurrentVBitrate() {
        return currentVBitrate;
    }

    public int getMaxVBitrate() {
        return maxVBitrate;
    }

    public boolean isCheckLimits() {
        return checkLimits;
    }

    public void setCheckLimits(boolean checkLimits) {
        this.checkLimits = checkLimits;
    }

    public AdaptiveBitrate(int currentVBitrate, int minVBitrate, int maxVBitrate) {
        this.currentVBitrate = currentVBitrate;
        this.minVBitrate = minVBitrate;
        this.maxVBitrate = maxVBitrate;
        checkLimits = true;
        // Seeding with the current bitrate keeps the first averages from being pulled toward zero.
        averageBitrate = currentVBitrate;
    }

    private int getNewAudioBitrate(int videoBitrate) {
        if (videoBitrate < 200 * 1024) {
            return 16 * 1000;
        } else if (videoBitrate < 300 * 1024) {
            return 24 * 1000;
        } else if (videoBitrate < 400 * 1024) {
            return 32 * 1000;
        } else if (videoBitrate < 500 * 1024) {
            return 48 * 1000;
        } else if (videoBitrate < 600 * 1024) {
            return 64 * 1000;
        } else if (videoBitrate < 700 * 1024) {
            return 96 * 1000;
        } else if (videoBitrate < 800 * 1024) {
            return 112 * 1000;
        } else if (videoBitrate < 1024 * 1024) {
            return 128 * 1000;
        } else {
            return 160 * 1000;
        }
    }

    private int getVideoBitrateStep() {
        // Example: at 1,600,000 bps the step is 100,000, so smaller changes are ignored.
        return currentVBitrate/16;
    }

    private void modifyBitrate(MediaCodec vencoder, SrsEncoder sender, int newVBitrate) {

        try {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, newVBitrate);
            vencoder.setParameters(params);
            // If setParameters throws IllegalStateException, currentVBitrate keeps its old value,
            // so the next call compares against what the encoder still uses.
            currentVBitrate = newVBitrate;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    public void adaptBitrate(MediaCodec vencoder, SrsEncoder sender, int bitrate, boolean isVFrameDropped) {

        try {


                if (checkLimits) {
                    // Each new sample gets half the weight. Example: 1,000,000 and 600,000 give
                    // 800,000.
                    averageBitrate = (averageBitrate + bitrate) / 2;

                    count = count + 1;
                    // The first four calls only feed the average; adjustment happens on every
                    // fifth.
                    if (count < 5) {
                        return;
                    } else {
                        count = 0;
                    }
                    // Example with current 1,000,000: an average of 850,000 (at most 90%) drops to
                    // 680,000, while 950,000 rises to 1,140,000 before clamping.
                    if (averageBitrate <= currentVBitrate * 0.90f) {
                        averageBitrate = (int) (averageBitrate * 0.80f);
                    } else {
                        averageBitrate = (int) (averageBitrate * 1.2f);
                    }
                    if (averageBitrate < minVBitrate) {
                        averageBitrate = minVBitrate;
                    } else if (averageBitrate > maxVBitrate) {
                        averageBitrate = maxVBitrate;
                    }
                } else {
                    // Without limits, the raw measurement is taken as is and no clamping applies.
                    averageBitrate = bitrate;
                }

                // Example: current 1,600,000 and target 1,650,000 differ by 50,000, which is under
                // the 100,000 step, so nothing changes.
                if ((checkLimits || isVFrameDropped) && (Math.abs(averageBitrate - currentVBitrate) > getVideoBitrateStep())) {

                    modifyBitrate(vencoder, sender, averageBitrate);

                }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
