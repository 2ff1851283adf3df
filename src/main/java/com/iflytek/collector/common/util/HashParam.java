package com.iflytek.collector.common.util;

import java.util.HashMap;

/**
 * Named string values; a value may be kept when it is put again without cover.
 */
public class HashParam extends HashMap<String, String> {

    public void putParam(String key, String value) {
        putParam(key, value, true);
    }

    /**
     * A null or false cover keeps an existing value. A key that is absent is always put.
     */
    public void putParam(String key, String value, Boolean cover) {
        if (Boolean.TRUE.equals(cover) || !containsKey(key)) {
            put(key, value);
        }
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return get(key);
    }
}
