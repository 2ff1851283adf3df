package eeui.android.iflytekHyapp.module.nativewebsocket;

import android.net.Uri;

/**
 * Column names and row keys for the shared key/value content provider.
 */
public final class MessageContentData {
    public final static String KEY = "key";
    public final static String VALUE = "value";
    public final static String KEY_PROVIDE_ONSTATE_INFO = "onStateInfo";
    public final static String KEY_PROVIDE_ONMESSAGE = "onMessage";
    public final static String KEY_PROVIDE_SENDMESSAGE = "sendMessage";

    public final static String KEY_JSON_MESSAGE = "message";
    public final static String KEY_JSON_USE_TIME = "use_time";
    public final static String KEY_JSON_STATE = "state";
    public final static String KEY_JSON_TIME = "time";

    public static String getAUTHORITY() {
        return "com.iflytek.qiming.edu.message";
    }

    public static Uri getCONTENT_URI() {
        return Uri.parse("content://" + getAUTHORITY() + "/message");
    }
}
