/*
 * Converts loosely typed page values, returning a default instead of throwing.
 */
package app.jaltero.framework.extend.module;

import android.graphics.Color;

/**
 * Reads page values that may come as any type.
 */
public class eeuiParse {

    public static String parseStr(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static String parseStr(Object value) {
        return parseStr(value, "");
    }

    public static int parseInt(Object value, int defaultValue) {
        try {
            // Parses through double, so "3.9" gives 3, "-3.9" gives -3, and "1e10" clamps to
            // 2147483647. A null reads as "null" and gives the default.
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int parseInt(String value) {
        return parseInt(value, 0);
    }

    /**
     * "#RGB", "#RRGGBB", "#AARRGGBB" or a colour name; anything else is black.
     */
    public static int parseColor(String value) {
        try {
            if (value.length() == 4 && value.charAt(0) == '#') {
                // Expands the short form by doubling each digit, so "#f0a" becomes "#ff00aa". A
                // null value throws and gives black.
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
            }
            return Color.parseColor(value);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }
}
