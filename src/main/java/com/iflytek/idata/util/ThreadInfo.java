/*
 * Holds a thread's id, name, stack text, state and native flag, and converts it to and from JSON.
 * toJSONObject writes only the id, name and stack, folding a non-empty state into the front of the
 * stack text. fromJson reads back just those three keys, so after a round trip the state survives
 * only as part of the stack text and nativeThread is false.
 */
package com.iflytek.idata.util;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ThreadInfo implements Serializable {

    private static final String TAG = "ThreadInfo";

    /**
     * 线程名
     */
    private String threadName;
    /**
     * 线程id
     */
    private long threadId;
    /**
     * 线程堆栈信息
     */
    private String threadStack;
    /**
     * 线程状态
     */
    private String threadState;
    /**
     * 是否native 线程
     */
    private boolean nativeThread;

    /**
     * State stays null and nativeThread stays false until their setters are called.
     */
    public ThreadInfo(long threadId, String threadName, String threadStack) {
        this.threadId = threadId;
        this.threadName = threadName;
        this.threadStack = threadStack;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public String getThreadStack() {
        return threadStack;
    }

    public void setThreadStack(String threadStack) {
        this.threadStack = threadStack;
    }

    public String getThreadState() {
        return threadState;
    }

    public void setThreadState(String threadState) {
        this.threadState = threadState;
    }

    public boolean isNativeThread() {
        return nativeThread;
    }

    public void setNativeThread(boolean nativeThread) {
        this.nativeThread = nativeThread;
    }

    @Override
    public String toString() {
        // The string form is the JSON text from toJson.
        return toJson();
    }

    public JSONObject toJSONObject(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // putOpt skips null values, so a null threadName or threadStack leaves that key out
            // instead of failing.
            jsonObject.putOpt("threadId", threadId);
            jsonObject.putOpt("threadName", threadName);
            // With a state of "RUNNABLE" and a stack of "at a.b()", the stored stack becomes
            // "RUNNABLE at a.b()".
            if(TextUtils.isEmpty(threadState)){
                jsonObject.putOpt("threadStack", threadStack);
            } else {
                jsonObject.putOpt("threadStack", (threadState + " " + threadStack));
            }
        } catch(Exception e){
            // The error is logged and whatever was put before the failure is still returned.
            Logging.e(TAG, "toJSONObject error", e);
        }
        return jsonObject;
    }

    public String toJson(){
        String threadInfoJson = "";
        try {
            // Any exception here, including one from a null result, leaves the empty string as the
            // result.
            threadInfoJson = toJSONObject().toString();
        } catch (Exception e){
            Logging.e(TAG, "toJson error", e);
        }
        return threadInfoJson;
    }

    public static ThreadInfo fromJson(String json){
        // Null or empty input returns null without logging.
        if(TextUtils.isEmpty(json)){
            return null;
        }
        ThreadInfo threadInfo = null;
        try {
            // Malformed JSON is logged and yields null.
            threadInfo = fromJson(new JSONObject(json));
        } catch (Exception e){
            Logging.e(TAG, "toJson error", e);
        }
        return threadInfo;
    }

    public static ThreadInfo fromJson(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        ThreadInfo threadInfo = null;
        try {
            // optLong and optString give 0 and "" for missing keys, so partial JSON still builds
            // an object.
            long threadId = jsonObject.optLong("threadId");
            String threadName = jsonObject.optString("threadName");
            String  threadStack = jsonObject.optString("threadStack");
            threadInfo = new ThreadInfo(threadId, threadName, threadStack);
        } catch (Exception e){
            Logging.e(TAG, "toJson error", e);
        }
        return threadInfo;
    }
}
