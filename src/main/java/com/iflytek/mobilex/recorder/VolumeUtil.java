package com.iflytek.mobilex.recorder;

/**
 * The loudness of 16-bit PCM.
 */
public class VolumeUtil {

    /**
     * The level of the first length bytes, from 0 (silence) to 30 (full scale): a third of the
     * decibels of their mean square amplitude.
     */
    public static int computeVolume(byte[] pcm, int length) {
        short[] samples = AudioUtil.bytesToShort(pcm);
        // length may be shorter than the buffer, and only those bytes count.
        int count = Math.min(samples.length, length / 2);
        if (count == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double mean = sum / count;
        // A mean below 1 avoids log10 of 0. A full-scale 32767 gives a mean near 1.07e9, which is
        // about 90 dB, so the level is 30.
        return mean < 1 ? 0 : (int) (10 * Math.log10(mean) / 3);
    }
}
