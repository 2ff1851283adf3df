/*
 * Weex module that connects JavaScript to the shared key-value provider used for messaging.
 * sendMessage writes an outgoing JSON record under the "sendMessage" key. setMessageListener
 * stores a JS callback, registers a content observer on the message URI and starts a one-second
 * timer; both call manuReadMessage. manuReadMessage reads the "onMessage" record and, if its
 * use_time is empty, delivers the message and writes the record back with use_time set, so later
 * reads skip it. readMessage does the same check on demand for its own callback, and
 * removeMessageListener stops the timer and the observer. All of this state lives in static
 * fields, so every module instance shares one listener.
 */
package eeui.android.iflytekHyapp.module.nativewebsocket;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.ui.eeui;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.logcatView.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Timer;
import java.util.TimerTask;

public class NativeWebSocketModule extends WXModule {
    /**
     * Static, so the observer, the timer thread and the JS methods all use one store accessor.
     */
    public static MessageSharedDBManager mMessageSharedDBManager = new MessageSharedDBManager();

    public static final String NO_NET_STR = "NO_NET_STR";
    public static final String RETRY_STR = "RETRY_STR";
    public static final String LOAD_ERROR_STR = "LOAD_ERROR_STR";

    /**
     * Invoked with invokeAndKeepAlive, so the same callback can fire once for each new message.
     */
    public static JSCallback mMessageListenerJsCallback;
    public static ContentObserver mContentObserver;
    public static Context mApplicationContext;
    /**
     * timer and timerTask are created together and cleared together; setMessageListener rebuilds
     * both when either one is null.
     */
    private static Timer timer;
    private static String TAG = "NativeWebSocketModule";
    private static TimerTask timerTask;


    /**
     * @description 将待发送的消息写入共享数据库
     */
    @JSMethod(uiThread = true)
    public void sendMessage(String cmdName, String msgBody) {
        // Fills the context lazily from the framework application. If that fails, setValue
        // receives a null context and its own catch prints the exception.
        initAplitionContext();
        JSONObject sendMessageJson = new JSONObject();
        sendMessageJson.put("cmdName", cmdName);
        sendMessageJson.put("msgBody", msgBody);
        // The record looks like {"cmdName":..., "msgBody":..., "time": millis}. Each call
        // overwrites the single "sendMessage" row, so a second send made before the first is read
        // replaces it.
        sendMessageJson.put("time", System.currentTimeMillis());
        if (mMessageSharedDBManager != null) {
            mMessageSharedDBManager.setValue(MessageContentData.KEY_PROVIDE_SENDMESSAGE, sendMessageJson.toJSONString(), mApplicationContext);
            AppsLog.d(TAG, "sendMessage" + cmdName + msgBody);
        }
    }

    @JSMethod(uiThread = true)
    public void removeMessageListener() {
        LogUtils.d(TAG, "removeMessageListener method invoke");
        if (mContentObserver != null) {
            unRegisterSendMessageObser();
        }
    }

    /**
     * 1.监听数据库变化
     * 2.还需要定时处理数据。
     *
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public static void setMessageListener(JSCallback jsCallback) {
        AppsLog.d(TAG, "setMessageListener method invoke");
        // The callback is replaced on every call, even when the observer and timer already exist,
        // so the most recent caller receives the messages.
        mMessageListenerJsCallback = jsCallback;
        initAplitionContext();
        if (NativeWebSocketModule.mContentObserver == null) {
            AppsLog.d(TAG, "mContentObserver == null");
            // The Handler binds to the calling thread's looper. With uiThread = true that is the
            // main thread, so onChange runs there.
            mContentObserver = new ContentObserver(new Handler()) {
                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    AppsLog.d(TAG, "mContentObserver onChange ： onChange(selfChange, uri) method invoke 监听到变化");
                    // Only the two-argument onChange triggers a read.
                    manuReadMessage(mApplicationContext);
                }
            };

            // Passing true also delivers changes to URIs below ".../message" to this observer.
            mApplicationContext.getContentResolver().registerContentObserver(Uri.parse("content://" + MessageContentData.getAUTHORITY() + "/message"), true, mContentObserver);
        }

        if (timer == null || timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    manuReadMessage(mApplicationContext);
                }
            };
            // Polls every 1000 ms, starting at once, on the Timer's own thread, so a new message
            // is picked up within about a second even without a change notification.
            timer.schedule(timerTask, 0, 1000);
        }

        if (NativeWebSocketModule.mMessageSharedDBManager != null) {
            AppsLog.d(TAG, " mMessageSharedDBManager != null ：notifyChange ");
            // Writes a "message_init" row, then notifies the message URI, so the observer just
            // registered runs a first read straight away.
            NativeWebSocketModule.mMessageSharedDBManager.setValue("message_init", "true", mApplicationContext);
            mApplicationContext.getContentResolver().notifyChange(MessageContentData.getCONTENT_URI(), null);
        }

    }

    private static void initAplitionContext() {
        if (mApplicationContext == null) {
            try {
                // On failure the field stays null and only the trace is printed; the next call
                // tries again.
                mApplicationContext = eeui.getApplication();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param jsCallback
     * @description 主动获取所有未读消息
     */
    @JSMethod(uiThread = true)
    public void readMessage(JSCallback jsCallback) {
        initAplitionContext();
        if (mMessageSharedDBManager != null) {
            String messageStr = mMessageSharedDBManager.getValue(MessageContentData.KEY_PROVIDE_ONMESSAGE, mApplicationContext);
            AppsLog.d(TAG, "readMessage ：method invoke message " + messageStr);
            if (!TextUtils.isEmpty(messageStr)) {
                // There is no try here, so malformed stored text makes parseObject throw to the
                // caller.
                JSONObject messageJSONObject = JSONObject.parseObject(messageStr);
                String message = messageJSONObject.getString(MessageContentData.KEY_JSON_MESSAGE);
                String usetime = messageJSONObject.getString(MessageContentData.KEY_JSON_USE_TIME);
                //如果isEmpty(usetime)==true 则消息未被使用
                if (TextUtils.isEmpty(usetime)) {
                    AppsLog.d(TAG, "readMessage ：TextUtils.isEmpty(usetime) 为 true " + message);
                    messageJSONObject.put(MessageContentData.KEY_JSON_USE_TIME, System.currentTimeMillis() + "");
                    if (jsCallback != null) {
                        // The record is written back only after the callback has run. When
                        // jsCallback is null the message stays unmarked, so a later reader still
                        // gets it.
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", message));
                        NativeWebSocketModule.mMessageSharedDBManager.setValue(MessageContentData.KEY_PROVIDE_ONMESSAGE, messageJSONObject.toJSONString(), mApplicationContext);
                        AppsLog.d(TAG, "readMessage ：jsCallback ！= null 成功回调" + message);
                    } else {
                        AppsLog.d(TAG, "readMessage ：jsCallback == null 失败" + message);
                    }
                }
            }
        } else {
            if (jsCallback != null) {
                // Failure uses the same code "10001" as success, so callers must read the status
                // text to tell them apart.
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用失败", "mMessageSharedDBManager =null"));
            }
            AppsLog.d(TAG, "readMessage ：NativeWebSocketModule.mMessageSharedDBManager =null ");
        }
    }

    /**
     * Called from both the observer (main thread) and the timer thread. The class-level lock makes
     * each read-check-mark sequence finish before the next starts, so these two paths do not both
     * deliver the same record.
     */
    public static synchronized void manuReadMessage(Context context) {
        try {
            if (mMessageSharedDBManager != null) {
                String messageStr = mMessageSharedDBManager.getValue(MessageContentData.KEY_PROVIDE_ONMESSAGE, context);
                if (!TextUtils.isEmpty(messageStr)) {
                    JSONObject messageJSONObject = JSONObject.parseObject(messageStr);
                    String message = messageJSONObject.getString(MessageContentData.KEY_JSON_MESSAGE);
                    String usetime = messageJSONObject.getString(MessageContentData.KEY_JSON_USE_TIME);
                    //如果isEmpty(usetime)==true 则消息未被使用
                    if (TextUtils.isEmpty(usetime)) {
                        AppsLog.d(TAG, "manuReadMessage：TextUtils.isEmpty(usetime)" + message);
                        messageJSONObject.put(MessageContentData.KEY_JSON_USE_TIME, System.currentTimeMillis() + "");
                        if (mMessageListenerJsCallback != null) {
                            mMessageListenerJsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", message));
                            mMessageSharedDBManager.setValue(MessageContentData.KEY_PROVIDE_ONMESSAGE, messageJSONObject.toJSONString(), context);
                            AppsLog.d(TAG, " manuReadMessage ：mMessageListenerJsCallback != null 成功回调" + message);
                        } else {
                            AppsLog.d(TAG, "manuReadMessage ：mMessageListenerJsCallback == null 失败" + message);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors, including malformed records, are only logged, and only when AppsLog debug is
            // on; the next poll reads the same record again.
            AppsLog.e(TAG, e.getMessage());
        }

    }

    /**
     * Nulls the timer and task so the next setMessageListener rebuilds them. The observer is
     * unregistered only when a context is known, but the field is cleared either way. The JS
     * callback is left in place.
     */
    private void unRegisterSendMessageObser() {
        AppsLog.d(TAG, "unRegisterSendMessageObser method invoke");
        if (timer != null) {
            timer.cancel();
            NativeWebSocketModule.timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            NativeWebSocketModule.timerTask = null;
        }

        if (mContentObserver != null) {
            if (mApplicationContext != null)
                mApplicationContext.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
            AppsLog.d(TAG, "unRegisterSendMessageObser method mContentObserver =null");
        }
    }


    /**
     * The lifecycle hooks only log. Stopping or destroying the activity does not remove the
     * listener, so polling continues until removeMessageListener runs.
     */
    @Override
    public void onActivityStop() {
        super.onActivityStop();
        AppsLog.d(TAG, "onActivityStop method invoke");
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        AppsLog.d(TAG, "onActivityDestroy method invoke ");
    }

}
