package app.jaltero.framework.extend.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Page caches kept across starts, and names as pages write them.
 */
public class eeuiCommon {

    private static final String CACHES = "eeui_caches";

    /**
     * The cached value as the page set it (a Map for an object), or defaultValue.
     */
    public static Object getCaches(Context context, String key, Object defaultValue) {
        // Each entry is stored as {"value": ...} JSON, so any type survives the round trip in the
        // form fastjson reads back.
        String text = context.getSharedPreferences(CACHES, Context.MODE_PRIVATE).getString(key, null);
        if (text == null) {
            return defaultValue;
        }
        Object value = JSON.parseObject(text).get("value");
        // A stored null also reads back as defaultValue.
        return value == null ? defaultValue : value;
    }

    public static void setCaches(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CACHES, Context.MODE_PRIVATE).edit();
        JSONObject holder = new JSONObject();
        holder.put("value", value);
        // apply writes in the background, but a getCaches right after this already sees the new
        // value in memory.
        editor.putString(key, holder.toJSONString()).apply();
    }

    /**
     * "pen-color" and "pen_color" give "penColor".
     */
    public static String camelCaseName(String name) {
        StringBuilder builder = new StringBuilder();
        boolean upper = false;
        for (char c : name.toCharArray()) {
            if (c == '-' || c == '_') {
                // A leading separator is dropped without uppercasing anything: "-pen" gives "pen"
                // and "pen--color" gives "penColor".
                upper = builder.length() > 0;
            } else {
                builder.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return builder.toString();
    }
}
