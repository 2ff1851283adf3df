/* Stand-in for Apache Weex (not served by any registry): reads an attribute value as a boolean. */
package com.taobao.weex.utils;

public class WXUtils {
    public static boolean getBoolean(Object value, Boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = value.toString().trim();
        return "true".equalsIgnoreCase(text) || (!"false".equalsIgnoreCase(text) && defaultValue);
    }
}
