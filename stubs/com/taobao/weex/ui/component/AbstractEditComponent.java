/* Stand-in for Apache Weex (not served by any registry): base of input components, with "change" sent to the page. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.text.TextWatcher;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.view.WXEditText;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractEditComponent extends WXComponent<WXEditText> {
    public AbstractEditComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        super(instance, parent, isLazy, basicComponentData);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        return new WXEditText(context);
    }

    /**
     * The type is ignored in this stub, unlike Weex, which sets the edit text's input type from
     * it.
     */
    @WXComponentProp(name = "type")
    public void setType(String type) {
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        getHostView().setText(value);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        getHostView().addTextChangedListener(watcher);
    }

    public void performOnChange(String value) {
        if (getEvents().contains("change")) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("value", value);
            params.put("timeStamp", System.currentTimeMillis());
            fireEvent("change", params);
        }
    }
}
