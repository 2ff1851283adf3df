package eeui.android.iflytekHyapp.module.geetest;

import com.taobao.weex.common.WXModule;

/**
 * 极验：registered for pages; it has no methods of its own yet.
 */
public class GeeTestModule extends WXModule {
}
