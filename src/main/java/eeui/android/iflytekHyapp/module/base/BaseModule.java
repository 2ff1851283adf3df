package eeui.android.iflytekHyapp.module.base;

import com.taobao.weex.common.WXModule;

/**
 * 基础操作：registered for pages; it has no methods of its own yet.
 */
public class BaseModule extends WXModule {
}
