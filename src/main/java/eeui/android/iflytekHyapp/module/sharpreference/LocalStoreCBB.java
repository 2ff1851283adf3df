/*
 * Stores string key-value pairs for script callers through a shared helper and reports each
 * outcome to an optional callback. The three store methods first check for the helper and build it
 * from the Context of whichever call comes first, then reuse it.
 */
package eeui.android.iflytekHyapp.module.sharpreference;

import android.content.Context;
import android.util.Log;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.utils.WeexSharePreferenHelper;

/**
 * 本地键值存储，基于 SharedPreferences
 */

public class LocalStoreCBB {

    private static LocalStoreCBB sInstance = null;
    /**
     * Null until the first setValue, getValue or clear; after that it is kept, and the Context
     * passed to later calls is not used to build it.
     */
    WeexSharePreferenHelper weexSharePreferenHelper;

    private static String TAG = LocalStoreCBB.class.getSimpleName();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LocalStoreCBB getInstance(){
        if(sInstance == null){
            sInstance = new LocalStoreCBB();
        }
        return sInstance;
    }


    /**
     * 存储数据
     * @param key
     * @param value
     */
    public void setValue(final String key, final String value , JSCallback callback,Context context){
        Log.d(TAG,"setValue : key = " + key + " , value = " + value);
        if(weexSharePreferenHelper == null)
            weexSharePreferenHelper = new WeexSharePreferenHelper(context);

        // Writes the value under the key without checking either for null; the callback only runs
        // after put returns.
        weexSharePreferenHelper.put(key,value);
        if(callback != null){
            // invokeAndKeepAlive leaves the callback usable for further invocations; the reply
            // uses the same code and message as getValue and clear, with a fixed text as payload.
            callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", "值设置成功"));
        }
    }


    /**
     * 获取保存数据
     * @param key
     * @param callback
     * @param context
     */
    public void getValue(final String key , JSCallback callback,Context context){
        if(weexSharePreferenHelper == null)
            weexSharePreferenHelper = new WeexSharePreferenHelper(context);

        // Passes an empty string as the fallback and casts the result to String before logging and
        // returning it.
        String value = (String) weexSharePreferenHelper.getSharedPreference(key,"");
        Log.d(TAG,"getValue : key = " + key + " , value = " + value);
        if(callback != null){
            // The looked-up value travels back as the message payload.
            callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", value));
        }
    }


    /**
     * 清空数据数据
     * @param callback
     * @param context
     */
    public void clear(JSCallback callback,Context context){
        if(weexSharePreferenHelper == null)
            weexSharePreferenHelper = new WeexSharePreferenHelper(context);

        weexSharePreferenHelper.clear();
        if(callback != null){
            // Replies with an empty payload once the helper's clear has returned.
            callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", ""));
        }
    }
}
