/*
 * Builds the encrypted upload packet. encrypt draws a random 32-byte key-and-IV and writes it as
 * the first section. It then writes the optional heart section and the data section, each
 * gzip-compressed and then AES/CBC encrypted. All sections go through section() in that fixed
 * order, and the whole result is null when any step throws.
 */
package com.iflytek.collector.common.util;

import com.iflytek.collector.common.net.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.security.SecureRandom;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The upload wire format: sections of [type byte][int length][bytes]. A TYPE_KEY section holds a
 * fresh AES key and IV (16 bytes each); the TYPE_HEART (when given) and TYPE_DATA sections hold
 * the gzip-compressed JSON, AES/CBC encrypted with that key.
 */
public class Encrypter {

    public static byte[] encrypt(byte[] body, byte[] heart) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] keyAndIv = new byte[32];
            random.nextBytes(keyAndIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the AES-128 key and the last 16 the IV. One cipher serves
            // both sections, because doFinal resets it to its initialised state, so both use the
            // same key and IV.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 16, "AES"), new IvParameterSpec(keyAndIv, 16, 16));
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(packet);
            // Written first, so a reader has the key before the sections it decrypts.
            section(out, UploadTask.TYPE_KEY, keyAndIv);
            if (heart != null) {
                section(out, UploadTask.TYPE_HEART, cipher.doFinal(gzip(heart)));
            }
            section(out, UploadTask.TYPE_DATA, cipher.doFinal(gzip(body)));
            return packet.toByteArray();
        } catch (Exception e) {
            Logger.e("Collector", "encrypt error", e);
            return null;
        }
    }

    private static void section(DataOutputStream out, byte type, byte[] bytes) throws Exception {
        out.writeByte(type);
        // The length is a 4-byte big-endian int, so a section takes 5 + length bytes; the key
        // section is 37 bytes.
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static byte[] gzip(byte[] bytes) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the buffer is read only after the try
        // block.
        try (GZIPOutputStream gzip = new GZIPOutputStream(buffer)) {
            gzip.write(bytes);
        }
        return buffer.toByteArray();
    }
}
