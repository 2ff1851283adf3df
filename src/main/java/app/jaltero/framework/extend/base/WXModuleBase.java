package app.jaltero.framework.extend.base;

import android.content.Context;

import app.jaltero.framework.activity.PageActivity;

import com.taobao.weex.common.WXModule;

/**
 * Weex module with access to the page that holds it.
 */
public abstract class WXModuleBase extends WXModule {

    public Context getContext() {
        return mWXSDKInstance.getContext();
    }

    public PageActivity getActivity() {
        // Throws ClassCastException when the instance's context is not a PageActivity.
        return (PageActivity) mWXSDKInstance.getContext();
    }
}
