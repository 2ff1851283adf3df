/*
 * Builds a 44-byte WAV header for raw PCM and turns little-endian 16-bit PCM bytes into samples;
 * both write or read the least significant byte first.
 */
package com.iflytek.mobilex.recorder;

/**
 * PCM helpers for the recorder.
 */
public class AudioUtil {

    /**
     * The 44-byte RIFF/WAVE header of dataLen bytes of PCM.
     */
    public static byte[] getWaveFileHeader(int dataLen, int sampleRate, int channels, int bitsPerSample) {
        // At 16000 Hz, 1 channel and 16 bits, 16000 * 1 * 16 / 8 gives 32000 bytes per second.
        int byteRate = sampleRate * channels * bitsPerSample / 8;
        byte[] header = new byte[44];
        put(header, 0, "RIFF");
        // The RIFF size counts everything after this field: 36 more header bytes plus the data.
        putInt(header, 4, dataLen + 36);
        put(header, 8, "WAVEfmt ");
        putInt(header, 16, 16);
        // Audio format 1 is PCM; only the low byte is set here and for channels, block align and
        // bits, because a new array starts as all zero bytes.
        header[20] = 1;
        header[22] = (byte) channels;
        putInt(header, 24, sampleRate);
        putInt(header, 28, byteRate);
        // Block align is bytes per frame, 2 for mono 16-bit.
        header[32] = (byte) (channels * bitsPerSample / 8);
        header[34] = (byte) bitsPerSample;
        put(header, 36, "data");
        putInt(header, 40, dataLen);
        return header;
    }

    /**
     * 16-bit little-endian samples.
     */
    public static short[] bytesToShort(byte[] bytes) {
        short[] samples = new short[bytes.length / 2];
        for (int i = 0; i < samples.length; i++) {
            // The low byte is masked to stay unsigned while the high byte keeps its sign: 0x34,
            // 0x12 give 0x1234, and 0x00, 0xFF give -256. An odd last byte is ignored.
            samples[i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        }
        return samples;
    }

    private static void put(byte[] header, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            header[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] header, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            header[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
