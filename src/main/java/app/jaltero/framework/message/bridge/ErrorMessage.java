package app.jaltero.framework.message.bridge;

import android.util.SparseIntArray;

import app.jaltero.framework.R;

/**
 * Error codes and the string resources that describe them; features add their own codes.
 */
public class ErrorMessage {

    /**
     * Shared by all features. add and get lock on it, because SparseIntArray is not thread-safe.
     */
    private static final SparseIntArray messages = new SparseIntArray();

    /** The framework's own codes: a permission the user denied, a required parameter left empty. */
    public static final int PERMISSION_DENIED = 60001;
    public static final int EMPTY_PARAMETER = 20004;

    static {
        messages.put(PERMISSION_DENIED, R.string.error_permission_denied);
        messages.put(EMPTY_PARAMETER, R.string.error_empty_parameter);
    }

    public static void add(int code, int stringResId) {
        synchronized (messages) {
            // Adding an existing code replaces its message, the framework's own codes included.
            messages.put(code, stringResId);
        }
    }

    /**
     * The string resource of the code, or 0 when nobody added it.
     */
    public static int get(int code) {
        synchronized (messages) {
            // SparseIntArray gives 0 for an unknown code, and 0 is never a valid resource id.
            return messages.get(code);
        }
    }
}
