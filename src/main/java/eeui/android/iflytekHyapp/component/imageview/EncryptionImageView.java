/*
 * Weex component that shows a picture from a local file path inside a view inflated from a layout.
 * The host view must be built first, because that step finds the ImageView and fires an optional
 * "ready" event. Property updates are routed through initProperty. The "src" or "url" value, given
 * directly or inside an "eeui" JSON object, is passed to loadImage, which asks GlideApp to load
 * that path as a File and center-crop it into the ImageView.
 */
package eeui.android.iflytekHyapp.component.imageview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.jaltero.framework.extend.module.eeuiJson;
import app.jaltero.framework.extend.module.eeuiParse;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import eeui.android.iflytekHyapp.R;

import java.io.File;
import java.util.Map;

/**
 * 图片加密组件
 */
public class EncryptionImageView extends WXComponent<ViewGroup> {

    private static final String TAG = "EncryptionImageView";
    private View mView;
    private Context mContext;
    private JSCallback mJsCallback;
    /**
     * Set by initPagerView during host view creation; loadImage draws into it.
     */
    private ImageView imageView;

    public EncryptionImageView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    public EncryptionImageView(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
    }

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context mContext) {
        this.mContext = mContext;
        // The context is cast to Activity to reach its inflater, so a non-Activity context throws
        // ClassCastException. The layout root must be a ViewGroup because of the cast on return.
        mView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.layout_qrcode_view, null);
        initPagerView();
        // The event fires only when the JS side has registered a "ready" listener.
        if (getEvents().contains("ready")) {
            fireEvent("ready");
        }
        return (ViewGroup) mView;
    }

    private void initPagerView() {
        imageView = (ImageView)mView.findViewById(R.id.image_view);
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Keys that initProperty handles return true and short-circuit, so the base class never
        // sees them; any other key falls through to WXComponent.
        return initProperty(key, param) || super.setProperty(key, param);
    }

    private boolean initProperty(String key, Object param) {
        switch (key) {
            case "eeui":
                // The parameter is read as a JSON object string and each entry is re-dispatched,
                // so {"src":"/a.jpg"} loads /a.jpg. Entries with keys not handled here are
                // dropped, since they are not forwarded to super, and the key still counts as
                // handled.
                JSONObject json = eeuiJson.parseObject(eeuiParse.parseStr(param, ""));
                if (json.size() > 0) {
                    for (Map.Entry<String, Object> entry : json.entrySet()) {
                        initProperty(entry.getKey(), entry.getValue());
                    }
                }
                return true;
            case "src":
            case "url":
                // Both aliases go to the same loader, with an empty string as the fallback passed
                // to eeuiParse.parseStr.
                loadImage(eeuiParse.parseStr(param, ""));
                return true;
        }
        return false;
    }

    @JSMethod()
    public void loadImage(String url) {
        File file = new File(url);
        GlideApp.with(this.getContext()).load(file).centerCrop().into(imageView);
    }

}
