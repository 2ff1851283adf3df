/* Stand-in for Apache Weex (not served by any registry): runs a task so that its failure is logged, not thrown. */
package com.taobao.weex.common;

import com.taobao.weex.utils.WXLogUtils;

public class WXThread {
    public static Runnable secure(final Runnable runnable) {
        return () -> {
            try {
                runnable.run();
            } catch (Throwable e) {
                WXLogUtils.e("WXThread", e);
            }
        };
    }
}
