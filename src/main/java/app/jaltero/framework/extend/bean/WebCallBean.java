/*
 * Maps module names to classes and turns a page's call into a reflective static call. invoke looks
 * up the class, picks a static method by name and argument count, builds each parameter from the
 * view, a callback id or a converted JSON argument, and runs the method. A name must be
 * registered, as eeui.init does for WebviewModule, before pages call it; otherwise invoke throws
 * for that name.
 */
package app.jaltero.framework.extend.bean;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.bridge.JSCallback;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Web modules: a name a page calls, and the class whose static methods answer it.
 */
public class WebCallBean {

    /**
     * Because this is a ConcurrentHashMap, neither the name nor the class may be null; registering
     * a second class under the same name replaces the first.
     */
    private static final Map<String, Class<?>> classData = new ConcurrentHashMap<>();

    public static void addClassData(String name, Class<?> clazz) {
        classData.put(name, clazz);
    }

    public static Class<?> getClassData(String name) {
        return classData.get(name);
    }

    /**
     * Calls name.method with the page's arguments: an ExtendWebView parameter gets the view, a
     * JsCallback (or Weex JSCallback) parameter the callback whose id the page passed, any other
     * the next argument converted to its type.
     */
    public static Object invoke(ExtendWebView webView, String name, String method, JSONArray args) throws Exception {
        Class<?> clazz = classData.get(name);
        if (clazz == null) {
            throw new IllegalArgumentException("no web module registered as " + name);
        }
        if (args == null) {
            args = new JSONArray();
        }
        Method target = null;
        // Scans in getMethods order, which is unspecified. The first static method with that name
        // is kept, but any later one taking exactly as many page arguments replaces it, so among
        // overloads one whose count fits wins and the first found is the fallback.
        for (Method candidate : clazz.getMethods()) {
            if (candidate.getName().equals(method) && Modifier.isStatic(candidate.getModifiers())
                    && (target == null || pageArgumentCount(candidate) == args.size())) {
                target = candidate;
            }
        }
        if (target == null) {
            throw new NoSuchMethodException(name + "." + method);
        }
        Class<?>[] types = target.getParameterTypes();
        Type[] genericTypes = target.getGenericParameterTypes();
        Object[] values = new Object[types.length];
        // next walks args and skips ExtendWebView parameters, which take no page argument. For
        // example, f(ExtendWebView, String, JsCallback) called with ["a","7"] gets the view, "a",
        // and a callback for id "7".
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == ExtendWebView.class) {
                values[i] = webView;
                continue;
            }
            Object value = next < args.size() ? args.get(next) : null;
            next++;
            if (types[i] == JsCallback.class || types[i] == JSCallback.class) {
                JsCallback callback = value == null ? null : new JsCallback(webView, value.toString());
                // A JSCallback parameter gets the page callback wrapped by eeui.MCallback; when no
                // id was passed, either kind of parameter stays null.
                values[i] = types[i] == JsCallback.class || callback == null ? callback : eeui.MCallback(callback);
            } else if (value == null) {
                // A missing argument gives false for boolean, 0 converted to the type for other
                // primitives, and null for object types.
                values[i] = types[i] == boolean.class ? Boolean.FALSE : types[i].isPrimitive() ? TypeUtils.cast(0, types[i], ParserConfig.getGlobalInstance()) : null;
            } else {
                // Text meant for a bean, map or list is parsed as JSON first, e.g. "{\"a\":1}" for
                // a JSONObject parameter. String, Object, number and Boolean parameters keep the
                // text as it is.
                if (value instanceof String && !types[i].isPrimitive() && !types[i].isAssignableFrom(String.class)
                        && !Number.class.isAssignableFrom(types[i]) && types[i] != Boolean.class) {
                    value = JSON.parse((String) value);
                }
                values[i] = TypeUtils.cast(value, genericTypes[i], ParserConfig.getGlobalInstance());
            }
        }
        // Static call with a null receiver; an exception thrown by the module method comes out
        // wrapped in an InvocationTargetException.
        return target.invoke(null, values);
    }

    /**
     * Counts callback parameters too, since each of them uses up one page argument.
     */
    private static int pageArgumentCount(Method method) {
        int count = 0;
        for (Class<?> type : method.getParameterTypes()) {
            if (type != ExtendWebView.class) {
                count++;
            }
        }
        return count;
    }
}
