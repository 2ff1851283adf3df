/*
 * Stand-in for Apache Weex (not served by any registry): base of native components. It makes the
 * host view, feeds attributes to setProperty or the WXComponentProp setters, and sends events to
 * the page.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class WXComponent<T extends View> {
    public interface OnClickListener {
        void onHostViewClick();
    }

    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private final List<OnClickListener> mClickListeners = new ArrayList<>();
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mData = basicComponentData;
    }

    /**
     * The type argument is dropped in this stub, whereas Weex keeps it on the component.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    /**
     * The lazy flag is dropped in this stub, whereas Weex records it on the component.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    protected void onHostViewInitialized(T host) {
    }

    public void createView() {
        mHost = initComponentHostView(getContext());
        onHostViewInitialized(mHost);
    }

    public T getHostView() {
        return mHost;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public String getRef() {
        return mData.getRef();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public Set<String> getEvents() {
        return mData.getEvents();
    }

    public void addEvent(String type) {
        getEvents().add(type);
        if ("click".equals(type)) {
            addClickListener(() -> fireEvent("click"));
        }
    }

    public void fireEvent(String type) {
        fireEvent(type, null);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), type, params, null);
    }

    public void addClickListener(OnClickListener listener) {
        mClickListeners.add(listener);
        if (mHost != null) {
            mHost.setOnClickListener(v -> {
                for (OnClickListener l : new ArrayList<>(mClickListeners)) {
                    l.onHostViewClick();
                }
            });
        }
    }

    /** Weex's own attributes go here first; this stand-in has none, so every key falls to the setters. */
    protected boolean setProperty(String key, Object param) {
        return false;
    }

    public void updateProperties(Map<String, Object> props) {
        for (Map.Entry<String, Object> entry : props.entrySet()) {
            if (setProperty(entry.getKey(), entry.getValue())) {
                continue;
            }
            for (Method method : getClass().getMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(entry.getKey()) && method.getParameterTypes().length == 1) {
                    try {
                        Object value = entry.getValue();
                        Class<?> type = method.getParameterTypes()[0];
                        if (type == String.class && value != null && !(value instanceof String)) {
                            value = value instanceof Number || value instanceof Boolean ? value.toString() : JSON.toJSONString(value);
                        }
                        method.invoke(this, TypeUtils.cast(value, type, ParserConfig.getGlobalInstance()));
                    } catch (Exception e) {
                        throw new IllegalArgumentException("attribute " + entry.getKey(), e);
                    }
                    break;
                }
            }
        }
    }
}
