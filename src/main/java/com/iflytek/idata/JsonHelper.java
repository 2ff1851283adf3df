/*
 * Turns record entities into JSON by reflection and packs the cached records for sending. The four
 * convert methods all delegate to toJson, which copies public instance fields. packageJson reads
 * the boot, close, event and error cache files through DataStorage and adds a header built from
 * FucUtil and CollectorConfig. It then deletes the cache and stores the send time.
 * parseHeaderParams turns JSON object text into a string map.
 */
package com.iflytek.idata;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.BootEntity;
import com.iflytek.idata.entity.CloseEntity;
import com.iflytek.idata.entity.ErrorEntity;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records as JSON, and the stored records packed into one message for sending.
 */
public class JsonHelper {

    private static final String TAG = "Collector";

    public static JSONObject converEventToJson(EventEntity entity) {
        return toJson(entity);
    }

    public static JSONObject converBootToJson(BootEntity entity) {
        return toJson(entity);
    }

    public static JSONObject converCloseToJson(CloseEntity entity) {
        return toJson(entity);
    }

    public static JSONObject convertErrorToJson(ErrorEntity entity) {
        return toJson(entity);
    }

    /**
     * Every public instance field under its own name; null when a value cannot be written.
     */
    private static JSONObject toJson(Object entity) {
        try {
            JSONObject json = new JSONObject();
            // getFields returns public fields including inherited ones, so subclass entities also
            // carry their parent's fields.
            for (Field field : entity.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    Object value = field.get(entity);
                    // Map values are wrapped as JSONObject so they nest as objects, and other
                    // values go in as they are. In org.json, putting a null value removes the key,
                    // so null fields are left out.
                    json.put(field.getName(), value instanceof Map ? new JSONObject((Map<?, ?>) value) : value);
                }
            }
            return json;
        } catch (Exception e) {
            Logging.e(TAG, "record to json error", e);
            return null;
        }
    }

    /**
     * The stored boot, close, event and error records with a header, or null when there are none.
     * The stored records are taken: their files are removed and the send time is noted.
     */
    public static JSONObject packageJson(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("boot", readRecords(context, DataStorage.getBootCacheFileName()));
            json.put("close", readRecords(context, DataStorage.getCloseCacheFileName()));
            json.put("event", readRecords(context, DataStorage.getEventCacheFileName()));
            json.put("error", readRecords(context, DataStorage.getErrorCacheFileName()));
            // An empty cache file yields null, and put with null adds no key, so length 0 means
            // all four caches were empty.
            if (json.length() == 0) {
                return null;
            }
            JSONObject header = new JSONObject();
            header.put("appid", FucUtil.getAppid(context));
            header.put("channel", FucUtil.getChannelId(context));
            header.put("version", FucUtil.getAppVersion(context));
            header.put("uid", CollectorConfig.CurrentUid);
            header.put("source", CollectorConfig.APP_ID_SOURCE);
            json.put("header", header);
            // The cache is deleted and the send time marked only after the whole message is built;
            // if building throws first, the caches stay for the next attempt.
            DataStorage.deleteCache(context);
            DataStorage.getStateSp(context).edit().putLong(DataStorage.LAST_SEND_TIME, System.currentTimeMillis()).apply();
            return json;
        } catch (Exception e) {
            Logging.e(TAG, "package records error", e);
            return null;
        }
    }

    /**
     * A cache file holds ",{..},{..}"; null when it holds nothing.
     */
    private static JSONArray readRecords(Context context, String fileName) throws Exception {
        String content = DataStorage.readFile(context, fileName);
        // Example: ",{"a":1},{"b":2}" loses its leading comma and becomes the array
        // [{"a":1},{"b":2}]. Text shorter than two characters counts as empty.
        if (TextUtils.isEmpty(content) || content.length() < 2) {
            return null;
        }
        // A malformed file throws here, which makes packageJson return null without deleting any
        // cache.
        return new JSONArray("[" + content.substring(1) + "]");
    }

    public static Map<String, String> parseHeaderParams(String json) {
        Map<String, String> params = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-text values go through getString's own conversion. Any parse failure ends
                // the loop and returns the entries gathered so far, which is an empty map when the
                // text is not JSON.
                params.put(key, object.getString(key));
            }
        } catch (Exception e) {
            Logging.e(TAG, "parse header params error", e);
        }
        return params;
    }
}
