/*
 * Exposes the key-value store to Weex scripts: each script-callable method forwards its arguments
 * plus the Context of the current Weex instance to the shared LocalStoreCBB, which answers through
 * the given callback.
 */
package eeui.android.iflytekHyapp.module.sharpreference;

import com.iflytek.logcatView.LogUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class LocalStoreModule extends WXModule
{
    private static String TAG = LocalStoreModule.class.getSimpleName();


    /**
     * 设置数据
     * @param key
     * @param value
     * @param callback
     */
    @JSMethod()
    public void setValue(String key,String value,JSCallback callback){
        LogUtils.d(TAG, "setValue : key = " + key + " , value = " + value);
        // This Context is used only if no store call has yet built the helper.
        LocalStoreCBB.getInstance().setValue(key,value,callback,mWXSDKInstance.getContext());
    }


    /**
     * 获取数据
     * @param key
     * @param callback
     */
    @JSMethod()
    public void getValue(String key,JSCallback callback){
        // No log line here; LocalStoreCBB logs the key and the value it read.
        LocalStoreCBB.getInstance().getValue(key,callback,mWXSDKInstance.getContext());
    }


    /**
     * 清空数据
     * @param callback
     */
    @JSMethod()
    public void clear(JSCallback callback ){
        LocalStoreCBB.getInstance().clear(callback,mWXSDKInstance.getContext());
    }


}
