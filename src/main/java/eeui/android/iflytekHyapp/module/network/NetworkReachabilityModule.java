/*
 * Weex module that answers script queries about connectivity. Each answer is a single invoke with
 * code "10001" and the value wrapped by createNormalJson. setNoNetStr saves custom texts for
 * no-network, retry and load-error states in shared preferences under the three key constants.
 */
package eeui.android.iflytekHyapp.module.network;

import android.content.Context;
import android.text.TextUtils;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.utils.NetWorkUtils;
import eeui.android.iflytekHyapp.module.utils.WeexSharePreferenHelper;

public class NetworkReachabilityModule extends WXModule {
    /**
     * These are the preference keys under which setNoNetStr stores its three texts.
     */
    public static final String NO_NET_STR = "NO_NET_STR";
    public static final String RETRY_STR = "RETRY_STR";
    public static final String LOAD_ERROR_STR = "LOAD_ERROR_STR";

    /**
     * uiThread = false runs the check on the calling thread instead of the UI thread.
     */
    @JSMethod(uiThread = false)
    public void isOnline(JSCallback mCallback){
        boolean online = NetWorkUtils.isOnline();
        mCallback.invoke(MessageCreater.createInvokeMessage("10001","查询成功",MessageCreater.createNormalJson(online + "")));
    }
    @JSMethod
    public void isNetworkConnected(JSCallback jsCallback){
        Context context = mWXSDKInstance.getContext();
        boolean networkConnected = NetWorkUtils.isNetworkConnected(context);
        jsCallback.invoke(MessageCreater.createInvokeMessage("10001","查询成功",MessageCreater.createNormalJson(networkConnected + "")));
    }
    /**
     * 将 APN 类型转换为状态值：0 -> 3，1 -> 1，2/3/4 -> 2，其它或异常 -> 4
     */
    @JSMethod
    public void getNetworkStatus(JSCallback jsCallback){

        // Starting at 4 means that an unmatched type, or an exception from getAPNType, still
        // reaches the callback with 4.
        int status = 4;
        try {
            int aPNType = NetWorkUtils.getAPNType(mWXSDKInstance.getContext());
            if (aPNType == 0) {
                status = 3;
            }else  if (aPNType == 1) {
                status = 1;
            }else  if (aPNType == 2||aPNType == 3||aPNType == 4) {
                status = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsCallback.invoke(MessageCreater.createInvokeMessage("10001","查询成功",MessageCreater.createNormalJson(status + "")));

    }
    @JSMethod
    public void setNoNetStr(String noNet,String retry,String loadError){
        WeexSharePreferenHelper preferenHelper = new WeexSharePreferenHelper(mWXSDKInstance.getContext());
        // A null or empty argument leaves the previously stored text in place, and each text is
        // saved on its own.
        if(!TextUtils.isEmpty(noNet)){
            preferenHelper.put(NO_NET_STR,noNet);
        }
        if(!TextUtils.isEmpty(retry)){
            preferenHelper.put(RETRY_STR,retry);
        }
        if(!TextUtils.isEmpty(loadError)){
            preferenHelper.put(LOAD_ERROR_STR,loadError);
        }
    }
}
