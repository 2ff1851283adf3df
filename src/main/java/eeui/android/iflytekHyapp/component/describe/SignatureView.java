/*
 * Builds a Weex container whose host view is inflated from a layout holding a SignaturePad and a
 * LinearLayout, and exposes a JS `clear()` that empties the pad. Property updates go through
 * `setProperty`, which tries `initProperty` first and passes unhandled keys to the Weex base
 * class. The `eeui` property carries a JSON object whose entries are fed back through the same
 * switch. Pen color and stroke widths go to the pad only after `initComponentHostView` has created
 * it.
 */
package eeui.android.iflytekHyapp.component.describe;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.jaltero.framework.extend.module.eeuiCommon;
import app.jaltero.framework.extend.module.eeuiJson;
import app.jaltero.framework.extend.module.eeuiParse;
import app.jaltero.framework.extend.module.eeuiScreenUtils;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXVContainer;

import eeui.android.iflytekHyapp.R;

import java.util.Map;

public class SignatureView extends WXVContainer<ViewGroup> {

    private Context context;
    private View mView;
    private SignaturePad signaturePad;
    private LinearLayout linearLayout;


    public SignatureView(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, instanceId, isLazy, basicComponentData);
    }

    public SignatureView(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    public SignatureView(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {
        this.context = context;
        // The context is cast to Activity, so this component only works when created with an
        // Activity context. Inflating with a null root means the layout's own root layout params
        // are not applied here.
        this.mView = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_signature_view, null);
        initPagerView();
        // `ready` is sent only if the JS side registered a listener for it, and it fires before
        // the host view is returned.
        if (getEvents().contains("ready")) {
            fireEvent("ready", null);
        }
        return (ViewGroup) mView;
    }

    private void initPagerView() {
        signaturePad = (SignaturePad) mView.findViewById(R.id.signature_pad);
        linearLayout = (LinearLayout) mView.findViewById(R.id.ll_img);

        // 父布局拦截所有触摸事件
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @JSMethod
    public void clear() {
        signaturePad.clear();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // This short-circuits, so a key handled by `initProperty` never reaches the base class,
        // while unknown keys still get the default Weex handling.
        return initProperty(key, param) || super.setProperty(key, param);
    }

    /**
     * 设置属性
     */
    private boolean initProperty(String key, Object param) {
        switch (eeuiCommon.camelCaseName(key)) {
            case "eeui":
                // A missing param becomes "" before parsing. Each entry of the object is replayed
                // through this switch, so `{"penColor":..., "maxWidth":...}` sets both at once.
                // `true` is returned even when the object is empty.
                JSONObject objs = eeuiJson.parseObject(eeuiParse.parseStr(param, ""));
                if(objs.size() > 0){
                    for (Map.Entry<String, Object> stringObjectEntry : objs.entrySet()) {
                        initProperty(stringObjectEntry.getKey(), stringObjectEntry.getValue());
                    }
                }
                return true;
            // "backgroundImage" is left to the container, which shows it behind the pad.
            case "backgroundImage":
                return false;
            case "penColor":
                signaturePad.setPenColor(eeuiParse.parseColor(eeuiParse.parseStr(param)));
                return true;
            case "minWidth":
                // The Weex px value is converted through `weexPx2dp` for this instance before the
                // pad receives it, and `maxWidth` below is handled the same way.
                signaturePad.setMinWidth(eeuiScreenUtils.weexPx2dp(getInstance(), param, 24));
                return true;
            case "maxWidth":
                signaturePad.setMaxWidth(eeuiScreenUtils.weexPx2dp(getInstance(), param, 24));
                return true;
        }
        return false;
    }

}
