/* Stand-in for Apache Weex (not served by any registry): the registry of module and component classes by name. */
package com.taobao.weex;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> MODULES = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> COMPONENTS = new ConcurrentHashMap<>();

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("module name and class are required");
        }
        // Registering only stores the class here, whereas the library also announces the module's
        // methods to its JavaScript framework.
        MODULES.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("component type and class are required");
        }
        COMPONENTS.put(type, componentClass);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String name) {
        return MODULES.get(name);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return COMPONENTS.get(type);
    }
}
