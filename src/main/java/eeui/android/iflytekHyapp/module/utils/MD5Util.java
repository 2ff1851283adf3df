/*
 * Produces lowercase hexadecimal MD5 digests of a string's UTF-8 bytes or of a whole file's
 * contents. toHexString writes two characters for every byte, so each digest is 32 characters
 * long.
 */
package eeui.android.iflytekHyapp.module.utils;

import org.xutils.common.util.IOUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

  private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a',
      'b', 'c', 'd', 'e', 'f' };

  public static String toHexString(byte[] bytes) {
    if (bytes == null) return "";
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      // The mask after the shift undoes sign extension: byte 0xF3 (-13) >> 4 is -1, and & 0x0f
      // gives 15 ('f'); the low nibble is 3, so the output is "f3".
      sb.append(hexDigits[(b >> 4) & 0x0f]);
      sb.append(hexDigits[(b) & 0x0f]);
    }
    return sb.toString();
  }

  public static String md5(File file) throws IOException {
    MessageDigest md;
    FileInputStream fis = null;
    FileChannel fc = null;
    try {
      md = MessageDigest.getInstance("MD5");
      fis = new FileInputStream(file);
      fc = fis.getChannel();
      // The whole file is memory-mapped read-only, from offset 0 to file.length(), and hashed in
      // one update; the stream and the channel are closed quietly in finally.
      md.update(fc.map(FileChannel.MapMode.READ_ONLY, 0, file.length()));
      byte b[] = md.digest();
      return toHexString(b);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } finally {
      IOUtil.closeQuietly(fis);
      IOUtil.closeQuietly(fc);
    }
  }


  public static String md5(String source) {
    try {
      byte[] bytes = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
      return toHexString(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
