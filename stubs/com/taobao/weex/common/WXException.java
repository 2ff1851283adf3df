/* Stand-in for Apache Weex (not served by any registry): a failed registration. */
package com.taobao.weex.common;

public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
