/*
 * Reads an image file from a local path and returns its bytes as a Base64 string, synchronously on
 * the calling thread.
 */
package eeui.android.iflytekHyapp.module.web;

import android.text.TextUtils;
import android.util.Base64;

import app.jaltero.framework.extend.view.ExtendWebView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WebImageModule {

    /**
     * 图片转base64字符串
     * @param webView ExtendWebView
     * @param imgPath String
     * @return String
     */
    public static Object imgToBase64(ExtendWebView webView, String imgPath) {
        // A null or empty path gives an empty string, while a failed read gives null, so callers
        // can tell the two cases apart.
        if (TextUtils.isEmpty(imgPath)) {
            return "";
        }
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(imgPath);
            // The buffer is sized from available(), the number of bytes the file stream reports as
            // readable without blocking; one read call then fills it.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            // NO_WRAP keeps the output on a single line with no line breaks.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on both the success path and the failure path; an error on
            // close is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
