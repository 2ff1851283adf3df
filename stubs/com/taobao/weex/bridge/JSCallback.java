/* Stand-in for Apache Weex (not served by any registry): a page callback handed to a module method. */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
