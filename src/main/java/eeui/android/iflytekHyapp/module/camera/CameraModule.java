package eeui.android.iflytekHyapp.module.camera;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.web.prewebmodule.CameraWebModule;

/**
 * 照相机：takes a photo into the given path; the callback gets CameraActivity's answer.
 */
public class CameraModule extends WXModule {

    @JSMethod
    public void startCamera(String path, JSCallback callback) {
        // Uses the page's context. The answer arrives through CameraWebModule once CameraActivity
        // broadcasts it.
        CameraWebModule.getInstance().startCamera(path, callback, mWXSDKInstance.getContext());
    }
}
