/* Stand-in for Apache Weex (not served by any registry): the "globalEvent" module through which a page listens for global events. */
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXGlobalEventModule extends WXModule {
    @JSMethod
    public void addEventListener(String eventName, JSCallback callback) {
        mWXSDKInstance.addGlobalEventListener(eventName, callback);
    }

    @JSMethod
    public void removeEventListener(String eventName) {
        mWXSDKInstance.removeGlobalEventListener(eventName);
    }
}
