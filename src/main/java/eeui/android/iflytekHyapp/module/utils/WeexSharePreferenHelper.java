/*
 * Stores string values in one private SharedPreferences file and reads values back typed by the
 * default passed in; clear empties the whole file.
 */
package eeui.android.iflytekHyapp.module.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pages' key/value store, over SharedPreferences.
 */
public class WeexSharePreferenHelper {

    private static final String NAME = "weex_share_preference";
    private final SharedPreferences preferences;

    public WeexSharePreferenHelper(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background; later reads in this process see the value at
        // once.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * The stored value as the default value's type, or the default value when none is stored.
     */
    public Object getSharedPreference(String key, Object defaultValue) {
        // The default's runtime type picks the getter. If the stored value has another type, the
        // getter throws ClassCastException: put("n", "5") followed by getSharedPreference("n", 0)
        // calls getInt on a String.
        if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        // Any other default, such as a Double, is read with getString using its toString; a null
        // default yields null when the key is absent.
        return preferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
