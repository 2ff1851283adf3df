/*
 * Starts the framework from the application. It stores the application for later lookup, registers
 * the built-in Weex modules, the component and the web module, then loads the plug-in entries
 * listed in resources. Its callback helpers let a web page's JsCallback stand where Weex code
 * expects a JSCallback, with failures logged instead of thrown.
 */
package app.jaltero.framework.ui;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import app.jaltero.framework.R;
import app.jaltero.framework.extend.annotation.ModuleEntry;
import app.jaltero.framework.extend.bean.WebCallBean;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.component.textview.TextViewWeex;
import app.jaltero.framework.ui.module.ErrorModule;
import app.jaltero.framework.ui.module.LogcatViewModule;
import app.jaltero.framework.ui.module.WebviewModule;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXException;

/**
 * The framework's start, and the bridge from web-page callbacks to Weex callbacks.
 */
public class eeui {

    private static final String TAG = "eeui";
    private static Application application;

    /**
     * Registers the framework's modules and components, then runs init(Context) of every
     * {@link ModuleEntry} class named in R.array.module_entries.
     */
    public static void init(Application app) {
        // Stored first, so getApplication already works inside the plug-in entries run below.
        application = app;
        try {
            // All three registrations share one try, so if one throws, the ones after it are
            // skipped.
            WXSDKEngine.registerModule("ErrorModule", ErrorModule.class);
            WXSDKEngine.registerModule("LogcatViewModule", LogcatViewModule.class);
            WXSDKEngine.registerComponent("TextViewWeex", TextViewWeex.class);
        } catch (WXException e) {
            Log.e(TAG, "register", e);
        }
        // Pages reach WebviewModule under this name through WebCallBean.invoke.
        WebCallBean.addClassData("WebviewModule", WebviewModule.class);
        // Entries run in array order, each in its own try, so a missing class, a wrong signature
        // or a failing init is only logged and the next entry still runs. newInstance needs a
        // public no-argument constructor.
        for (String name : app.getResources().getStringArray(R.array.module_entries)) {
            try {
                Class<?> entry = Class.forName(name);
                if (entry.isAnnotationPresent(ModuleEntry.class)) {
                    entry.getMethod("init", Context.class).invoke(entry.newInstance(), app);
                } else {
                    Log.w(TAG, name + " is not a @ModuleEntry");
                }
            } catch (Exception e) {
                Log.e(TAG, "module entry " + name, e);
            }
        }
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * A web page's callback in the form Weex modules answer: invoke calls it once,
     * invokeAndKeepAlive keeps it for later calls.
     */
    public static JSCallback MCallback(final JsCallback callback) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                apply(callback, data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Made permanent before the call, so it can be called any number of times; plain
                // invoke fails from the second call on, and that failure is only logged.
                callback.setPermanent(true);
                apply(callback, data);
            }
        };
    }

    public static void HCallback(JsCallback callback, boolean result) {
        apply(callback, result);
    }

    /**
     * Catches only JsCallbackException, which covers a web view that is gone and a repeated
     * one-time call, and logs it as a warning.
     */
    private static void apply(JsCallback callback, Object data) {
        try {
            callback.apply(data);
        } catch (JsCallback.JsCallbackException e) {
            Log.w(TAG, "callback", e);
        }
    }
}
