/*
 * Answers device queries for script callers and forwards activity events to a web view. It reports
 * the wlan0 hardware address and whether the screen counts as large, each through a keep-alive
 * callback message. It also registers a broadcast receiver that passes activity resume and pause
 * events to a web-view callback. Callers share one lazily created instance. registerStatus stores
 * the receiver in that instance so that unRegisterStatus can remove it later, so the two calls
 * must go to the same instance and registration must come first.
 */
package eeui.android.iflytekHyapp.module.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceCBB {

    private static DeviceCBB sInstance;
    Context context;

    /**
     * Creates the shared instance on the first call and returns the same one on every later call.
     */
    public static DeviceCBB getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceCBB();
        }
        return sInstance;
    }

    public void getMacAddress(JSCallback callback) {
        if (callback != null) {
            // Sends code 10001 with the address from the private helper as data; the data is an
            // empty string when no wlan0 address was found or reading failed.
            callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "mac地址", getMacAddress()));
        }
    }

    public void isPad(Context context, JSCallback jsCallback) {
        // Masks screenLayout down to its size bits and compares them to LARGE, so large and xlarge
        // screens both count; a normal-size phone falls below LARGE and gives false. The data is
        // the string "true" or "false", with a tablet or phone label as the message.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE);
        String result = xlarge ? "平板" : "手机";
        if (jsCallback != null) {
            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", result, String.valueOf(xlarge)));
        }
    }

    private String getMacAddress() {
        String macAddress = "";
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Walks every interface but keeps only the address of the one named wlan0; the others
            // are formatted and then dropped.
            while (interfaces.hasMoreElements()) {
                NetworkInterface nif = interfaces.nextElement();
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two upper-case hex digits plus a colon, so bytes 0x0A,
                    // 0x1B give "0A:1B:" before the trailing colon is removed.
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String address = buf.toString();
                if (nif.getName().equals("wlan0")) {
                    macAddress = address;
                }
            }
            // Colons are stripped, so a six-byte address reaches the caller as twelve hex digits,
            // or as an empty string if wlan0 was not found.
            macAddress = macAddress.replaceAll(":", "");
        } catch (Exception e) {
        }
        // Any exception during enumeration is swallowed, and the value assigned up to that point
        // is returned; it is empty if the failure came before wlan0 was read.
        return macAddress;
    }

    /**
     * Holds the receiver from the latest registerStatus call; a second registration replaces this
     * reference, so only the newest receiver can be unregistered through it.
     */
    private StatusBroadCast statusBroadCast;

    public void registerStatus(Context context, JsCallback callback) {
        // The new receiver wraps the given callback, and both actions added below are delivered to
        // it.
        statusBroadCast = new StatusBroadCast(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("eeui.activity.resume");
        filter.addAction("eeui.activity.pause");
        try {
            //注册广播
            context.registerReceiver(statusBroadCast, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unRegisterStatus(Context context) {
        try {
            // If no matching receiver is registered with this context, the exception thrown is
            // caught and only printed.
            context.unregisterReceiver(statusBroadCast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class StatusBroadCast extends BroadcastReceiver {
        private JsCallback jsCallback;

        public StatusBroadCast(JsCallback jsCallback) {
            this.jsCallback = jsCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than the two registered ones would send a single space.
            String result = " ";
            if ("eeui.activity.resume".equals(action)) {
                result = "resume";
            } else if ("eeui.activity.pause".equals(action)) {
                result = "pause";
            }
            try {
                jsCallback.setPermanent(true);
                jsCallback.apply(result);
            } catch (JsCallback.JsCallbackException e) {
                e.printStackTrace();
            }
        }
    }



}
