/*
 * Answers network-status queries from the web bridge through a lazily created shared instance.
 * Each reply uses invokeAndKeepAlive so the same callback can be reused, and it carries the result
 * as the string "true" or "false".
 */
package eeui.android.iflytekHyapp.module.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.utils.NetWorkUtils;

public class NetWorkCBB {
    private static NetWorkCBB sInstance;
    /**
     * The instance is created on the first call and reused after that.
     */
    public static NetWorkCBB getInstance(){
        if(sInstance == null){
            sInstance = new NetWorkCBB();
        }
        return sInstance;
    }

    public void  isOnline(JSCallback mCallback){
        boolean online = NetWorkUtils.isOnline();
        if(mCallback != null) {
            // A null callback makes the check run with no reply.
            mCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001","网络状态获取成功",online+""));

        }
    }
    public void isNetworkConnected(JSCallback jsCallback,Context context){
        if(context != null){
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network it reports "false" with a failure message; a null context
            // sends no reply at all.
            if (activeNetworkInfo != null) {
                if(jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001","网络状态获取成功",activeNetworkInfo.isAvailable()+""));
                }
            }else {
                if(jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001","网络状态获取失败","false"));
                }
            }
        }

    }
}
