/*
 * Exposes the two status-bar calls to Weex JavaScript and applies them to this module's Activity
 * through the shared StatusBarCBB.
 */
package eeui.android.iflytekHyapp.module.statusbar;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;

public class StatusBarModule extends WXModuleBase {

    @JSMethod
    public void setStatusBarColor(String color) {
        StatusBarCBB.getInstance().setStatusBarColor(color, getActivity());
    }
    
    @JSMethod
    public void setStatusBarLight(String isLight) {
        // Only "true", in any letter case, gives true; null or any other text gives false.
        StatusBarCBB.getInstance().setStatusBarLight(Boolean.parseBoolean(isLight), getActivity());
    }

}
