/*
 * Stand-in for AndroidMP3Recorder's LameUtil (JNI over libmp3lame, not served): the same calls,
 * handed on to jump3r, the served Java port of LAME, so recordings are real MP3.
 */
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameUtil {
    private static LameEncoder encoder;

    public static void init(int inSampleRate, int inChannels, int outSampleRate, int outBitrate, int quality) {
        // This stub ignores outSampleRate. The native LAME library resamples the output to it.
        encoder = new LameEncoder(new AudioFormat(inSampleRate, 16, inChannels, true, false), outBitrate,
                inChannels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO, quality, false);
    }

    /** Encodes samples of the left channel (mono); answers the MP3 bytes written to mp3buf. */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) left[i];
            pcm[2 * i + 1] = (byte) (left[i] >> 8);
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
