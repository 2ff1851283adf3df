/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent; not served by any public registry). Nothing
 * is sent anywhere: each event is logged and kept in memory, in the order given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + " " + label);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        record(eventId + " " + map);
    }

    /** The events given so far, as "eventId label-or-attributes". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    private static synchronized void record(String event) {
        Log.i("MobclickAgent", event);
        events.add(event);
    }
}
