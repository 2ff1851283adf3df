/*
 * Answers network-status queries from the web layer through JS callbacks, and stores custom
 * error-page text. Each query method gets a value from NetWorkUtils and turns it into a string.
 * MessageCreater wraps that string in a message carrying the fixed code "10001" and text "查询成功",
 * and the callback is invoked once with it. getInstance creates one shared instance on first use,
 * and the module keeps no other state. setNoNetStr writes the error-page text to preferences under
 * the three key constants.
 */
package eeui.android.iflytekHyapp.module.web.prewebmodule;

import android.content.Context;
import android.text.TextUtils;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.utils.NetWorkUtils;
import eeui.android.iflytekHyapp.module.utils.WeexSharePreferenHelper;

/**
 * NetworkReachability 用来探测网络可达性。
 */
public class NetworkReachabilityWebModule {
    /**
     * Filled on the first getInstance call and returned unchanged afterwards.
     */
    private static NetworkReachabilityWebModule sInstance;

    // 各种错误页面提示类型文字
    public static final String NO_NET_STR= "NO_NET_STR";
    /**
     * These constants are also the preference keys setNoNetStr writes under, and each value equals
     * its own name.
     */
    public static final String LOAD_ERROR_STR= "LOAD_ERROR_STR";
    public static final String RETRY_STR= "RETRY_STR";

    private NetworkReachabilityWebModule() {
    }

    public static NetworkReachabilityWebModule getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkReachabilityWebModule();
        }
        return sInstance;
    }

    public void isOnline(JSCallback callback) {
        // The boolean is turned into "true" or "false" by string concatenation before it is
        // wrapped.
        callback.invoke(MessageCreater.createInvokeMessage("10001","查询成功",MessageCreater.createNormalJson(NetWorkUtils.isOnline()+"")));

    }

    public void isNetworkConnected(JSCallback callback, Context context) {
        callback.invoke(MessageCreater.createInvokeMessage("10001","查询成功",MessageCreater.createNormalJson(NetWorkUtils.isNetworkConnected(context)+"")));
    }

    public void getNetworkStatus(JSCallback callback, Context context) {
        // 1: wi-fi, 2: 移动网络, 3: 无网络, 4: 其他
        int netWorkStatus = 4;
        try {
            // If this call throws, the catch leaves netWorkStatus at its starting value 4; for
            // example, APN type 3 maps to 2 and an unlisted type such as 5 maps to 4.
            int APNTYPE = NetWorkUtils.getAPNType(context);
            if (APNTYPE == 0) {
                netWorkStatus = 3;
            } else if (APNTYPE == 1) {
                netWorkStatus = 1;
            } else if (APNTYPE == 2 || APNTYPE == 3 || APNTYPE == 4) {
                netWorkStatus = 2;
            } else {
                netWorkStatus = 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.invoke(MessageCreater.createInvokeMessage("10001","查询成功",MessageCreater.createNormalJson(netWorkStatus+"")));
    }
    /**
     * Null or empty arguments are skipped, so earlier stored text survives; passing ("无网络", "",
     * null) updates only NO_NET_STR.
     */
    public void setNoNetStr(String noNetStr,String retryStr,String loadErrorStr, Context context) {
        WeexSharePreferenHelper helper = new WeexSharePreferenHelper(context);
        if(!TextUtils.isEmpty(noNetStr)){
            helper.put(NO_NET_STR, noNetStr);
        }
        if(!TextUtils.isEmpty(retryStr)){
            helper.put(RETRY_STR, retryStr);
        }
        if(!TextUtils.isEmpty(loadErrorStr)){
            helper.put(LOAD_ERROR_STR, loadErrorStr);
        }

    }
}
