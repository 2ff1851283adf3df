package app.jaltero.framework.message.bridge;

import android.util.SparseIntArray;

/**
 * Error codes and the string resources that describe them; features add their own codes.
 */
public class ErrorMessage {

    private static final SparseIntArray messages = new SparseIntArray();

    public static void add(int code, int stringResId) {
        synchronized (messages) {
            messages.put(code, stringResId);
        }
    }

    /**
     * The string resource of the code, or 0 when nobody added it.
     */
    public static int get(int code) {
        synchronized (messages) {
            return messages.get(code);
        }
    }
}
