/*
 * Stand-in for Apache Weex (not served by any registry): one page. No script engine runs: the page
 * side (a test or the example) calls modules and components by registered name with page values,
 * and receives callbacks, global events and component events through its Page.
 */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.SimpleJSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class WXSDKInstance {
    /** The page's side: what the engine hands back to the script. */
    public interface Page {
        void onCallback(String callbackId, Object data, boolean keepAlive);

        void onEvent(String ref, String type, Map<String, Object> params, Map<String, Object> domChanges);
    }

    private static final AtomicInteger IDS = new AtomicInteger();
    private final Context context;
    private final String instanceId = String.valueOf(IDS.incrementAndGet());
    private final Map<String, WXModule> modules = new HashMap<>();
    private final Map<String, WXComponent> components = new HashMap<>();
    private final Map<String, List<JSCallback>> globalEvents = new HashMap<>();
    private volatile Page page;

    public WXSDKInstance(Context context) {
        this.context = context;
        WXSDKManager.getInstance().add(this);
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /** Calls a {@link JSMethod} of the module registered under that name; returns what it returns. */
    public Object callModuleMethod(String moduleName, String methodName, JSONArray args) throws Exception {
        WXModule module;
        synchronized (modules) {
            module = modules.get(moduleName);
            if (module == null) {
                Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
                if (moduleClass == null) {
                    throw new IllegalArgumentException("no module registered as " + moduleName);
                }
                module = moduleClass.newInstance();
                module.mWXSDKInstance = this;
                modules.put(moduleName, module);
            }
        }
        return invoke(module, methodName, args);
    }

    /** Creates a component of a registered type with its host view, events and attributes. */
    public WXComponent createComponent(String type, String ref, Map<String, Object> attrs, Collection<String> events) throws Exception {
        Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
        if (componentClass == null) {
            throw new IllegalArgumentException("no component registered as " + type);
        }
        BasicComponentData data = new BasicComponentData(ref, type, null);
        if (events != null) {
            data.getEvents().addAll(events);
        }
        WXComponent component;
        try {
            Constructor<? extends WXComponent> constructor = componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
            // Components get a null parent here, whereas in the library each is built by the
            // render pipeline under its parent container.
            component = constructor.newInstance(this, null, data);
        } catch (NoSuchMethodException e) {
            Constructor<? extends WXComponent> constructor = componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class, boolean.class, BasicComponentData.class);
            component = constructor.newInstance(this, null, false, data);
        }
        component.createView();
        for (String event : new ArrayList<>(data.getEvents())) {
            component.addEvent(event);
        }
        if (attrs != null) {
            component.updateProperties(attrs);
        }
        components.put(ref, component);
        return component;
    }

    public Object callComponentMethod(String ref, String methodName, JSONArray args) throws Exception {
        WXComponent component = components.get(ref);
        if (component == null) {
            throw new IllegalArgumentException("no component " + ref);
        }
        return invoke(component, methodName, args);
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<JSCallback> callbacks;
        synchronized (globalEvents) {
            callbacks = globalEvents.get(eventName);
        }
        if (callbacks != null) {
            for (JSCallback callback : callbacks) {
                callback.invokeAndKeepAlive(params);
            }
        }
    }

    void addGlobalEventListener(String eventName, JSCallback callback) {
        synchronized (globalEvents) {
            List<JSCallback> callbacks = globalEvents.get(eventName);
            if (callbacks == null) {
                callbacks = new CopyOnWriteArrayList<>();
                globalEvents.put(eventName, callbacks);
            }
            callbacks.add(callback);
        }
    }

    void removeGlobalEventListener(String eventName) {
        synchronized (globalEvents) {
            globalEvents.remove(eventName);
        }
    }

    public void onActivityCreate() {
        each(WXModule::onActivityCreate);
    }

    public void onActivityStart() {
        each(WXModule::onActivityStart);
    }

    public void onActivityResume() {
        each(WXModule::onActivityResume);
    }

    public void onActivityPause() {
        each(WXModule::onActivityPause);
    }

    public void onActivityStop() {
        each(WXModule::onActivityStop);
    }

    public void onActivityDestroy() {
        each(WXModule::onActivityDestroy);
        WXSDKManager.getInstance().remove(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        each(module -> module.onActivityResult(requestCode, resultCode, data));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        each(module -> module.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }

    /**
     * Only modules this page has already created receive lifecycle and result calls, and
     * components get none, whereas the library also passes these calls down its component tree.
     */
    private void each(Consumer<WXModule> call) {
        List<WXModule> all;
        synchronized (modules) {
            all = new ArrayList<>(modules.values());
        }
        for (WXModule module : all) {
            call.accept(module);
        }
    }

    private Object invoke(Object target, String methodName, JSONArray args) throws Exception {
        if (args == null) {
            args = new JSONArray();
        }
        Method method = null;
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(methodName) && candidate.isAnnotationPresent(JSMethod.class)
                    && (method == null || candidate.getParameterTypes().length == args.size())) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
        }
        Type[] types = method.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = toParameter(i < args.size() ? args.get(i) : null, types[i]);
        }
        // The method runs synchronously on the caller's thread, whereas the library schedules
        // module calls on its JS or UI thread.
        return method.invoke(target, values);
    }

    private Object toParameter(Object value, Type type) {
        if (type == JSCallback.class) {
            return value == null ? null : new SimpleJSCallback(this, value.toString());
        }
        if (value == null) {
            return type == boolean.class ? Boolean.FALSE : type instanceof Class && ((Class<?>) type).isPrimitive() ? TypeUtils.cast(0, type, ParserConfig.getGlobalInstance()) : null;
        }
        if (value instanceof String && type != String.class && type != Object.class
                && !(type instanceof Class && (((Class<?>) type).isPrimitive() || Number.class.isAssignableFrom((Class<?>) type) || type == Boolean.class))) {
            value = JSON.parse((String) value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }
}
