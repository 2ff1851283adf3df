package com.iflytek.idata;

import android.content.Context;

import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.Logging;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Records waiting for their end: open pages, and begun events by id. Used only on
 * DataProcessor's single worker thread.
 */
public class MessageTemp {

    public static final Stack<EventEntity> pageStack = new Stack<>();
    private static final Map<String, EventEntity> beginEvents = new HashMap<>();

    public static void addEventBegin(EventEntity entity) {
        // A second begin with the same id replaces the first, so only the latest begin is
        // measured.
        beginEvents.put(entity.idString, entity);
    }

    /**
     * Stores the begun event with the same id, its duration running to the end's time.
     */
    public static void addEventEnd(Context context, EventEntity end) {
        // Removing the begin means each one ends at most once; a repeated end finds nothing and is
        // only logged.
        EventEntity begin = beginEvents.remove(end.idString);
        if (begin == null) {
            Logging.w("Collector", "onEventEnd called without onEventBegin for " + end.idString);
            return;
        }
        // For example, a begin at 1000 and an end at 4500 give 3500.
        begin.durationLong = end.startTp - begin.startTp;
        DataStorage.addEvent(context, begin);
    }
}
