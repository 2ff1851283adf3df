/*
 * Decrypts AES content read from an InputStream with a key taken from the aes_key string resource.
 * It returns either a UTF-8 string or an in-memory stream. Both decrypt methods get a new Cipher
 * from generateCipher and read the whole input through a CipherInputStream in 1024-byte chunks
 * into a byte buffer. On error, the string version returns whatever was decrypted so far, and the
 * stream version returns null.
 */
package eeui.android.iflytekHyapp.module.utils;

import android.content.Context;

import eeui.android.iflytekHyapp.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * 解密文件，返回String
     */
    public static String aesDecryptToString(Context context, InputStream is) {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            // A fresh Cipher per call keeps each decryption independent, since a Cipher holds
            // state between updates.
            Cipher cipher = generateCipher(context, Cipher.DECRYPT_MODE);
            // 使用新的cipher对象创建cis
            CipherInputStream cis = new CipherInputStream(is, cipher);
            // 解密
            byte[] b = new byte[1024];
            int i;
            // The final padded block is only released when the underlying stream reaches its end,
            // so the loop must read until -1.
            while ((i = cis.read(b)) != -1) {
                result.write(b, 0, i);
            }
            result.flush();
            result.close();
            // Closing the CipherInputStream also closes the caller's stream.
            cis.close();
        } catch (Exception e) {
            // Any exception is swallowed, so a failed decrypt yields a partial or empty string,
            // never null.
            e.printStackTrace();
        }
        // Decoded once at the end, so a character split across two reads stays whole.
        return new String(result.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * 解密文件，返回流
     */
    public static InputStream aesDecryptToStream(Context context, InputStream is) throws FileNotFoundException {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream(1024);
            Cipher cipher = generateCipher(context, Cipher.DECRYPT_MODE);
            // 使用新的cipher对象创建cis
            CipherInputStream cis = new CipherInputStream(is, cipher);
            // 解密
            byte[] b = new byte[1024];
            int i;
            while ((i = cis.read(b)) != -1) {
                result.write(b, 0, i);
            }
            result.flush();
            result.close();
            cis.close();
            // The whole plaintext is held in memory before being returned as a new stream.
            return new ByteArrayInputStream(result.toByteArray());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Reached only after one of the four caught exceptions; other runtime exceptions
        // propagate.
        return null;
    }

    public static Cipher generateCipher(Context context, int mode) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidKeyException {
        // getBytes() uses the platform default charset, and the resulting key must be 16, 24 or 32
        // bytes, otherwise cipher.init throws InvalidKeyException.
        SecretKeySpec key = new SecretKeySpec(context.getString(R.string.aes_key).getBytes(), "AES");
        // ECB with PKCS5 padding uses no IV, so init takes only the key, and the data must have
        // been encrypted with the same mode and key.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher;
    }
}
