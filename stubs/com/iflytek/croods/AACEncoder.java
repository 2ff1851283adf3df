/*
 * Stand-in for the croods SDK's AACEncoder (a native encoder, not served; no served Java AAC
 * encoder exists). Same handle-based calls; each block of PCM comes back in an ADTS frame with the
 * PCM itself as payload, uncompressed, so the file has the frame layout of an AAC stream.
 */
package com.iflytek.croods;

public class AACEncoder {
    private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /** PCM samples per encode call. */
    public int inputSamples = 1024;
    private int rateIndex;
    private int channels;

    public long open(int sampleRate, int channels) {
        rateIndex = 8;
        for (int i = 0; i < RATES.length; i++) {
            if (RATES[i] == sampleRate) {
                rateIndex = i;
            }
        }
        this.channels = channels;
        return System.nanoTime();
    }

    public byte[] encode(long handle, byte[] pcm, int length) {
        int frameLength = length + 7;
        byte[] frame = new byte[frameLength];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2));
        frame[3] = (byte) (((channels & 3) << 6) | (frameLength >> 11));
        frame[4] = (byte) ((frameLength >> 3) & 0xFF);
        frame[5] = (byte) (((frameLength & 7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        System.arraycopy(pcm, 0, frame, 7, length);
        return frame;
    }

    public void close(long handle) {
    }
}
