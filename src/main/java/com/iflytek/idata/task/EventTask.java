/*
 * Runnable that captures an event when constructed and files it when run. The constructor copies
 * the current SID, a timestamp and, if a user is bound, the uid from CollectorConfig, and clears
 * the binding on a logout account event. run() validates the id and duration, requires a non-empty
 * SID, then dispatches by type: plain events go to DataStorage, begin and end events to
 * MessageTemp.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.MessageTemp;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.DataUtil;
import com.iflytek.idata.util.Logging;

import java.util.Map;

public class EventTask implements Runnable {
    private static final String TAG = "Collector";
    public final static int TYPE_EVENT = 0;
    public final static int TYPE_EVENT_BEGIN = 1;
    public final static int TYPE_EVENT_END = 2;

    private EventEntity mEvent;
    private Context mContext;
    private int mType = 0;

    public EventTask(Context context, int type, String id, String extString,
                     Map<String, String> ud, long durationLong, String mid,
                     String oid, String type1) {
        mContext = context;
        mType = type;
        EventEntity event = new EventEntity();
        // SID and timestamp are taken at construction, so they reflect when the event was created
        // rather than when run() executes.
        event.sid = CollectorConfig.SID;
        event.idString = id;
        event.extString = extString;
        event.udMap = ud;
        event.durationLong = durationLong;
        event.type = type1;
        event.mid = mid;
        event.oid = oid;
        event.startTp = System.currentTimeMillis();
        // Both conditions must hold; otherwise the event's uid stays null.
        if (CollectorConfig.BIND && !TextUtils.isEmpty(CollectorConfig.CurrentUid)) {
            event.uid = CollectorConfig.CurrentUid;
            if (EventEntity.TYPE_ACCOUNT.equals(type1)) {
                // The logout event itself still carries the old uid set above; only events built
                // afterwards are unbound.
                if (EventEntity.TYPE_UNBIND_USER_ID.equals(event.idString)) {
                    CollectorConfig.CurrentUid = null;
                    CollectorConfig.BIND = false;
                }
            }
        }
        this.mEvent = event;
    }

    @Override
    public void run() {
        try {
            if (!checkEvent(mEvent.idString,
                    mEvent.durationLong)) {
                return;
            }

            // This reads the live SID, not event.sid, so an event built while SID was empty still
            // runs if a session began before execution.
            if (TextUtils.isEmpty(CollectorConfig.SID)) {
                Logging.w(TAG, "Can't call onEvent before onResume");
                return;
            }
            switch (mType) {
                case TYPE_EVENT:
                    appEvent();
                    break;
                case TYPE_EVENT_BEGIN:
                    addBeginEvent();
                    break;
                case TYPE_EVENT_END:
                    addEndEvent();
                    break;
                // Unknown type values are dropped without logging.
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions from storage are logged here, not rethrown.
            Logging.e(TAG,
                    "call onEvent error:" + e);
        }
    }


    private void appEvent() {
        DataStorage.addEvent(mContext, mEvent);
    }

    private void addBeginEvent() {
        MessageTemp.addEventBegin(mEvent);
    }

    private void addEndEvent() {
        MessageTemp.addEventEnd(mContext, mEvent);
    }

    /**
     * Returns false for an empty id, an id that DataUtil.isLegal rejects against LENGTH_MAX (2048
     * by default), or a negative duration; a zero duration passes.
     */
    private Boolean checkEvent(String key, long durationLong) {
        try {
            if (TextUtils.isEmpty(key)) {
                Logging.w(TAG, "invalid event id");
                return false;
            }

            if (!DataUtil.isLegal(key, CollectorConfig.LENGTH_MAX)) {
                Logging.w(TAG, "event id length is too large");
                return false;
            }

            if (durationLong < 0) {
                Logging
                        .w(TAG, "event duration cannot be negative");
                return false;
            }
        } catch (Exception e) {
            Logging.w(TAG, "invalid event param " + e.toString());
            return false;
        }
        return true;
    }
}
