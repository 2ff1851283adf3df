package eeui.android.iflytekHyapp.module.monitor;

import com.taobao.weex.common.WXModule;

/**
 * "IFNotiModule"：registered for pages; it has no methods of its own yet.
 */
public class MonitorModule extends WXModule {
}
