/*
 * Wraps fastjson so bad input never throws. Parse failures give an empty object or array, and each
 * getter returns its default when the key is missing or its value does not read as the wanted
 * type.
 */
package app.jaltero.framework.extend.module;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Lenient JSON reading: what cannot be parsed gives an empty object or array, a missing or
 * unreadable value its default.
 */
public class eeuiJson {

    public static JSONObject parseObject(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            return object == null ? new JSONObject() : object;
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * A JSONObject is returned as the same object, not copied. Other values are written to JSON
     * and parsed back, so null, arrays and non-JSON text all end as an empty object.
     */
    public static JSONObject parseObject(Object object) {
        if (object instanceof JSONObject) {
            return (JSONObject) object;
        }
        return parseObject(object instanceof String ? (String) object : JSON.toJSONString(object));
    }

    public static JSONArray parseArray(String json) {
        try {
            JSONArray array = JSON.parseArray(json);
            return array == null ? new JSONArray() : array;
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        Object value = json == null ? null : json.get(key);
        return value == null ? defaultValue : value.toString();
    }

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return eeuiParse.parseInt(json == null ? null : json.get(key), defaultValue);
    }

    /**
     * A null json throws and is caught; a missing key becomes the text "null", which fails to
     * parse. Both cases give the default.
     */
    public static float getFloat(JSONObject json, String key, float defaultValue) {
        try {
            return Float.parseFloat(String.valueOf(json.get(key)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        Object value = json == null ? null : json.get(key);
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString();
        // "true" or "1" give true, and "false" or "0" give false. Any other text gives the
        // default, so "yes" with a default of true returns true.
        return "true".equalsIgnoreCase(text) || "1".equals(text) || (!"false".equalsIgnoreCase(text) && !"0".equals(text) && defaultValue);
    }
}
