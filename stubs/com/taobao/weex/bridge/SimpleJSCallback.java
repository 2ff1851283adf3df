/* Stand-in for Apache Weex (not served by any registry): delivers a callback payload to the page of its instance. */
package com.taobao.weex.bridge;

import com.taobao.weex.WXSDKInstance;

public class SimpleJSCallback implements JSCallback {
    private final WXSDKInstance instance;
    private final String callbackId;

    public SimpleJSCallback(WXSDKInstance instance, String callbackId) {
        this.instance = instance;
        this.callbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        deliver(data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        deliver(data, true);
    }

    private void deliver(Object data, boolean keepAlive) {
        WXSDKInstance.Page page = instance.getPage();
        if (page != null) {
            page.onCallback(callbackId, data, keepAlive);
        }
    }
}
