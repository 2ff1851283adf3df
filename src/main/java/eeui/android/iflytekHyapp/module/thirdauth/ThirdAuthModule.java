/*
 * Exposes the two install checks to Weex JavaScript as @JSMethod calls. Each delegates to the
 * shared ThirdAuthCBB instance with the module's activity as context and passes the callback
 * through unchanged.
 */
package eeui.android.iflytekHyapp.module.thirdauth;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class ThirdAuthModule extends WXModuleBase {
    @JSMethod
    public void checkInstallWx(JSCallback jsCallback) {
        ThirdAuthCBB.getInstance().checkInstallWx(getActivity(), jsCallback);
    }

    @JSMethod
    public void checkApkExist(final String packageName, JSCallback jsCallback) {
        ThirdAuthCBB.getInstance().checkApkExist(getActivity(), packageName, jsCallback);
    }
}
